package com.peltatia.recordbackground.service.v0

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.os.Messenger

class CameraServiceV0 : Service() {
    enum class RecordingStatus {
        ENABLE_START,
        ENABLE_STOP
    }

    private val messenger = Messenger(android.os.Handler(Looper.getMainLooper()))

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    companion object {
        fun stopCameraService(activity: Activity) {
            activity.stopService(Intent(activity, CameraServiceV0::class.java))
        }
    }
}
