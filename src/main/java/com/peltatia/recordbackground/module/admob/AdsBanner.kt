/*
 * All the work happens in the constructor, so a banner starts loading as soon as the object is
 * made. Nothing here loads it again later.
 */
package com.peltatia.recordbackground.module.admob

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.peltatia.recordbackground.common.AppLog

/**
 * Loads a banner into the given AdView; the view is hidden while no ad has loaded.
 */
class AdsBanner(private val adView: AdView) {
    init {
        // The listener is set before loadAd so that it cannot miss the first result.
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AppLog.e(TAG, "banner: ${error.message}")
                // GONE rather than INVISIBLE, so an empty banner takes no room in the layout.
                adView.visibility = View.GONE
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    companion object {
        const val TAG = "AdsBanner"
    }
}
