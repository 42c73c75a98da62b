package com.peltatia.recordbackground.service.v2

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.os.Messenger

class CameraServiceV2 : Service() {

    private val messenger = Messenger(android.os.Handler(Looper.getMainLooper()))

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    companion object {
        fun stopCameraService(activity: Activity) {
            activity.stopService(Intent(activity, CameraServiceV2::class.java))
        }
    }
}
