/*
 * Turns single taps on RecyclerView rows into onItemClick calls that pass the tapped child view
 * and its adapter position. onInterceptTouchEvent finds the child under each event and feeds the
 * event to a gesture detector that reports only single-tap-up. It returns false, so the
 * RecyclerView keeps handling scrolling normally.
 */
package com.talsavel.rtoinfo.utils

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class RecyclerTouchListener(context: Context, private val mListener: OnItemClickListener) : RecyclerView.OnItemTouchListener {

    private var mGestureDetector: GestureDetector

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
        val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
        if (childView != null && mGestureDetector.onTouchEvent(motionEvent)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that is
            // being removed.
            mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView))
        }
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        TODO("not implemented")
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
