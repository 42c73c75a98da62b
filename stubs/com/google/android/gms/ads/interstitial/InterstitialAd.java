// Stand-in for the Google Mobile Ads SDK's interstitial (not served here): no ad is ever served,
// so load() always reports a failure and no InterstitialAd instance exists.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad served by the stand-in"));
    }

    public abstract void show(android.app.Activity activity);
}
