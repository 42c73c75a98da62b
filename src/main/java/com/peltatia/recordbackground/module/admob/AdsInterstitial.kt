/*
 * Holds at most one loaded interstitial. Construction starts a load, show() takes the held ad and
 * starts the next load, and isLoadFail reports whether the latest load failed. The load callbacks
 * set the two fields that show and isLoadFail read.
 */
package com.peltatia.recordbackground.module.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.peltatia.recordbackground.common.AppLog

/**
 * One interstitial ad, loaded at once. show() runs onDone after the ad, or at once when none has
 * loaded, so what the caller does next always happens.
 */
class AdsInterstitial(private val context: Context, private val adUnitId: String) {
    private var interstitialAd: InterstitialAd? = null
    private var loadFail = false

    init {
        load()
    }

    fun load() {
        // Reset at each attempt, so isLoadFail reflects only the newest load and stays false while
        // that load is pending.
        loadFail = false
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AppLog.e(TAG, "interstitial: ${error.message}")
                interstitialAd = null
                loadFail = true
            }
        })
    }

    fun isLoadFail(): Boolean = loadFail

    fun show(activity: Activity, onDone: () -> Unit) {
        val ad = interstitialAd
        // The field is cleared before showing, so the same ad object is handed out only once.
        interstitialAd = null
        ad?.show(activity)
        onDone()
        // A new load follows only a shown ad. After a failed load, nothing loads again until a
        // caller calls load().
        if (ad != null) {
            load()
        }
    }

    companion object {
        const val TAG = "AdsInterstitial"
    }
}
