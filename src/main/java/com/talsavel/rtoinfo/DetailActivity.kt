/*
 * Shows a list of strings, passed in as the "InfoArray" intent extra, in a RecyclerView, with a
 * banner ad and a preloaded interstitial ad. onCreate reads the list, sets up both ads, fills the
 * adapter and joins the same strings into shareContent, which the share menu item later sends as
 * plain text. Up navigation and the back key each check connectivity and show the interstitial if
 * it has loaded; otherwise they leave as usual. Dismissing the interstitial starts loading a new
 * one, and onDestroy releases both ads.
 */
package com.talsavel.rtoinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout

import com.talsavel.rtoinfo.adapters.RecyclerAdapter
import com.talsavel.rtoinfo.utils.ConnectionDetector
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class DetailActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var dataModel: java.util.ArrayList<String>? = null
    /**
     * Built once in onCreate from dataModel and read only by the share action.
     */
    private var shareContent: StringBuilder? = null
    private var fbAdView: AdView? = null
    private var fbInterstitialAd: InterstitialAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // The caller must put this extra, or dataModel stays null and the dataModel!! in the
        // adapter line throws.
        dataModel = intent.getStringArrayListExtra("InfoArray")
        fbAdView = AdView(this, resources.getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        // The banner is attached to its container before loading, so it fills in place when the ad
        // arrives.
        adContainer.addView(fbAdView)
        fbAdView!!.loadAd()

        fbInterstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_full_screen))
        // Set listeners for the Interstitial Ad
        fbInterstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e("FBADTAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                Log.e("FBADTAG", "Interstitial ad dismissed.")
                // Loading again after dismissal gives the next back or up press a ready ad to
                // show.
                fbInterstitialAd!!.loadAd()
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                Log.d("FBADTAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d("FBADTAG", "Interstitial ad impression logged!")
            }
        })

        // Loading starts at creation so isAdLoaded has a chance to be true by the time the user
        // tries to leave.
        fbInterstitialAd!!.loadAd()

        recyclerView = findViewById(R.id.recycleView)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.isNestedScrollingEnabled = false
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        val recyclerAdapter = RecyclerAdapter(dataModel!!, this)
        recyclerView!!.adapter = recyclerAdapter

        shareContent = StringBuilder()
        // Each entry is followed by a newline, so ["A", "B"] becomes "A\nB\n", including a
        // trailing newline.
        for (shareText in dataModel!!) {
            shareContent!!.append(shareText)
            shareContent!!.append("\n")
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        when (id) {
            R.id.shareBTN -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                // The joined list text becomes the message body, and the app name becomes the
                // subject.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent.toString())
                startActivity(Intent.createChooser(sendIntent, "Share via"))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (ConnectionDetector.checkInternetConnection(this)) {
            // When online with a loaded ad, the ad is shown instead of calling finish; the super
            // call below still runs in every branch.
            if (fbInterstitialAd!!.isAdLoaded) {
                // Show the ad
                fbInterstitialAd!!.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {

        if (ConnectionDetector.checkInternetConnection(this)) {
            // When the ad is shown here, super.onBackPressed is not called, so the activity stays
            // open behind the ad.
            if (fbInterstitialAd!!.isAdLoaded) {
                // Show the ad
                fbInterstitialAd!!.show()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Safe calls skip any ad that was never created; both are released before super.onDestroy.
        fbAdView?.destroy()
        fbInterstitialAd?.destroy()
        super.onDestroy()
    }
}
