/*
 * Sends one Firebase Analytics select-content event per call, putting the caller's id, name and
 * type into the standard item-id, item-name and content-type parameters of a Bundle.
 */
package com.peltatia.recordbackground.module.firebase.Analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics — logs select-content events to Firebase Analytics.
 */
public class Analytics {

    /**
     * The annotation only silences the lint check for a missing permission; getInstance returns
     * the app's shared FirebaseAnalytics object.
     */
    @SuppressLint("MissingPermission")
    public static void LogEvent(Context context, String id, String name, String type) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
