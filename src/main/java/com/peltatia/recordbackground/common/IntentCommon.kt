/*
 * Launches screens outside the app: openUrl hands a link to whatever app can view it, and share
 * offers plain text through the system chooser.
 */
package com.peltatia.recordbackground.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentCommon {
    const val TAG = "IntentCommon"

    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context that is not an activity has no task to start into, so it needs the new-task
        // flag.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // A failed start, such as no app able to view the link, is only logged.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLog.e(TAG, "openUrl: ${e.message}")
        }
    }

    fun share(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
