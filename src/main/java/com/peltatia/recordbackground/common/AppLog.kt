/*
 * Logs an error message under a tag, and writes "null" when the message is null.
 */
package com.peltatia.recordbackground.common

import android.util.Log

object AppLog {
    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
