package com.peltatia.recordbackground.module.admob

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.peltatia.recordbackground.common.AppLog

/**
 * Asks the consent service for the user's GDPR consent state, and shows its form when it needs one.
 */
class GDPR(activity: Activity) {
    init {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                    error?.let { AppLog.e(TAG, "consent form: ${it.message}") }
                }
            },
            { error -> AppLog.e(TAG, "consent: ${error.message}") }
        )
    }

    companion object {
        const val TAG = "GDPR"
    }
}
