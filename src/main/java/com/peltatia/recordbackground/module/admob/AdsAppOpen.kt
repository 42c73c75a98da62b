package com.peltatia.recordbackground.module.admob

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.peltatia.recordbackground.common.AppLog

/**
 * The app-open ad: fetchAd loads it and shows it over the activity; onDone runs when it is over,
 * or at once when none loads.
 */
class AdsAppOpen(private val onDone: () -> Unit) {
    fun fetchAd(activity: Activity) {
        AppOpenAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                ad.show(activity)
                onDone()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AppLog.e(TAG, "app open: ${error.message}")
                onDone()
            }
        })
    }

    companion object {
        const val TAG = "AdsAppOpen"
        const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
}
