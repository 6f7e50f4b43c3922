/*
 * Binds a list of strings into rows inflated from list_items and alternates two row styles by
 * position parity. onCreateViewHolder inflates a row, and the holder caches that row's title and
 * divider views. onBindViewHolder fills in the text and applies the even or odd style.
 * getItemCount reports the list size.
 */
package com.talsavel.rtoinfo.adapters

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import com.talsavel.rtoinfo.R

/**
 * items is read by position on every bind, so changes to the list need a matching notify call
 * before the RecyclerView shows them.
 */
class RecyclerAdapter(private val items : ArrayList<String>, private val context: Context) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

    /**
     * Read only by setScaleAnimation.
     */
    private val FADE_DURATION = 1000 //FADE_DURATION in milliseconds

    /**
     * Looks up the views once per inflated row, so binding does not search the layout again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView : TextView
        var divider:View
        init {
            textView = view.findViewById(R.id.titleText)
            divider = view.findViewById(R.id.divider)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // With attachToRoot false, the RecyclerView attaches the row itself, while parent still
        // supplies its layout params.
        val view = layoutInflater.inflate(R.layout.list_items, parent, false)
        return MyViewHolder(view)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val strName = items[position]
        Log.d("YYYRTYTRtt",""+strName)
        holder.textView.text = strName
        // Example: positions 0 and 2 get 24sp text and no divider; positions 1 and 3 get 14sp text,
        // a divider and bottom padding. Both branches set divider visibility, text size and
        // padding, so a recycled holder drops the other row type's values.
        val id = position % 2

        if (id == 0) {
            holder.divider.visibility =View.GONE
            holder.textView.textSize = 24f
            // setPadding takes raw pixels, so these gaps look different across screen densities.
            holder.textView.setPadding(15,20,0,0)
        } else if (id == 1) {
            holder.divider.visibility =View.VISIBLE
            holder.textView.textSize = 14f
            holder.textView.setPadding(15, 0, 0, 20)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun setScaleAnimation(view: View) {
        // Scales the view from 0 to full size around its own centre, using pivots of 0.5 of its
        // width and height.
        val anim = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = FADE_DURATION.toLong()
        view.startAnimation(anim)
    }
}
