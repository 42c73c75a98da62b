package com.peltatia.recordbackground.service.alarm

import android.app.Activity

class AlarmWorkCommon(
    private val activity: Activity,
    private val tag: String,
    private val delayMs: Long,
    private val callback: () -> Unit
) {
    fun enqueueWork() {}

    fun cancelAll() {}
}
