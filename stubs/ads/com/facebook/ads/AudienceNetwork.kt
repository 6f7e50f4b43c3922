// Stand-in for the Facebook Audience Network classes that the activities call (the real SDK does
// not resolve here, and this is an ad service). It serves no ads: no ad is ever loaded, and an
// interstitial's loadAd tells its listener that there is no fill.
package com.facebook.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface Ad

class AdError(val errorMessage: String)

enum class AdSize(val height: Int) { BANNER_HEIGHT_50(50), BANNER_HEIGHT_90(90) }

/** An empty banner of the size's height in dp. */
class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (adSize.height * resources.displayMetrics.density).toInt())
    }

    fun loadAd() {}

    fun destroy() {}
}

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    val isAdLoaded = false

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onError(this, AdError("No fill"))
    }

    fun show() {}

    fun destroy() {
        listener = null
    }
}
