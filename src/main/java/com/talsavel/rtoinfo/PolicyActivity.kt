/*
 * Shows a privacy policy page from a bundled HTML asset in a WebView, under a banner ad, and
 * offers a full-screen interstitial ad on exit. onCreate builds both ads and starts loading them,
 * and the interstitial's listener reloads it after each dismissal so one can be ready for the next
 * exit. The up and back handlers share the interstitial field and show it only if it has loaded
 * before leaving. onDestroy releases both ads. The exit handlers dereference the interstitial with
 * !!, so they rely on onCreate having run first.
 */
package com.talsavel.rtoinfo

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import android.support.v7.app.AppCompatActivity

class PolicyActivity : AppCompatActivity() {

    /**
     * Created in onCreate and released in onDestroy.
     */
    private var fbAdView: AdView? = null
    /**
     * Shared by the ad listener, both exit handlers and onDestroy.
     */
    private var fbInterstitialAd: InterstitialAd? = null
    private var webView: WebView? = null


    /**
     * JavaScript is turned on for the policy WebView below, and this suppresses the lint warning
     * about that.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        /*
            FB BANNER ADS SHOW
         */
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // supportActionBar!! throws if the activity's theme provides no action bar.
        supportActionBar!!.title = "Privacy Policy"

        // Instantiate an AdView view
        fbAdView = AdView(
            this,
            resources.getString(R.string.banner_ad_unit_id),
            AdSize.BANNER_HEIGHT_50
        )

        // Find the Ad Container
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)

        // Add the ad view to your activity layout
        adContainer.addView(fbAdView)

        // Request an ad
        fbAdView!!.loadAd()

        // INTERSTITIONAL AD
        fbInterstitialAd = InterstitialAd(
            this,
            resources.getString(R.string.interstitial_full_screen)
        )

        // The listener is attached before the first loadAd call, so that load's success or error
        // reaches it.
        fbInterstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
                Log.e("FBADTAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e("FBADTAG", "Interstitial ad dismissed.")
                // Loading again after a dismissal lets isAdLoaded become true again for the user's
                // next exit.
                fbInterstitialAd!!.loadAd()
            }

            // Only logs the error and never retries, so after a failed load both exit handlers
            // find isAdLoaded false and close without an ad.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d("FBADTAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d("FBADTAG", "Interstitial ad impression logged!")
            }
        })
        fbInterstitialAd!!.loadAd()

        webView = findViewById(R.id.webView)
        webView!!.settings.javaScriptEnabled = true

        // Returning true consumes every long press, so the WebView's own long-press behaviour does
        // not run.
        webView!!.setOnLongClickListener { true }

        webView!!.loadUrl("file:///android_asset/policy.html")

    }

    override fun onSupportNavigateUp(): Boolean {
        // If no ad has finished loading, the activity just closes without showing one.
        if (fbInterstitialAd!!.isAdLoaded) {
            fbInterstitialAd!!.show()
        }
        // finish() runs right after show(), so the activity closes behind the interstitial.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // This works the same as up navigation: the ad is shown only when loaded, then the default
        // back handling closes the activity.
        if (fbInterstitialAd!!.isAdLoaded) {
            fbInterstitialAd!!.show()
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        // The ?. calls skip any ad field that is still null.
        fbAdView?.destroy()
        fbInterstitialAd?.destroy()
        super.onDestroy()
    }
}
