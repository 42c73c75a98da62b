package com.peltatia.recordbackground.service.v0

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import androidx.core.app.NotificationCompat
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.ConstantsKt
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.service.HardKeyManager
import com.peltatia.recordbackground.service.MessageListener
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The old recorder. The record tab binds it and talks to it over a Messenger; a recording is a
 * CameraOverlay (floating window with CameraPreview) and runs with the service in the foreground.
 */
class CameraServiceV0 : Service() {
    enum class RecordingStatus {
        ENABLE_START,
        ENABLE_STOP
    }

    private val handler = Handler(Looper.getMainLooper())
    private var cameraOverlay: CameraOverlay? = null
    private var recording = false

    // Videos recorded while this service runs; the record tab shows it as the video count.
    private var videoCount = 0

    private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            ConstantsKt.START_RECORD -> startRecording()
            ConstantsKt.STOP_RECORD -> stopRecording()
            // The record tab stops recording before this, so the torch is used from the next start.
            ConstantsKt.SEND_SELECTED_FLASH -> Pref.putBoolean(this, "KEY_IS_USING_FLASH_V0", msg.obj as Boolean)
            ConstantsKt.SEND_SELECTED_HARD_BUTTON -> useHardButton(msg.obj as Boolean)
        }
        true
    })

    private val messageListener = MessageListener { code, msg -> onRecordMessage(code, msg) }

    override fun onCreate() {
        super.onCreate()
        Pref.putInt(this, "V0_KEY_PREF_RECODING_STATUS", RecordingStatus.ENABLE_START.ordinal)
        // The record tab restores its switch without sending message 4.
        useHardButton(Pref.getBoolean(this, "KEY_IS_USING_BUTTON_HARD", false))
        EventBus.getDefault().register(this)
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    override fun onDestroy() {
        stopRecording()
        HardKeyManager.releaseMediaSession()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A re-recording keeps the first start time, so the duration limit counts from the user's
     * start.
     */
    private fun startRecording(durationStart: Long = System.currentTimeMillis()) {
        if (recording) return
        AppLog.e(TAG, "startRecording")
        recording = true
        // CameraPreview reads the start time when the overlay builds it.
        Pref.putLong(this, "PREF_DURATION_START", durationStart)
        Pref.putInt(this, "V0_KEY_PREF_RECODING_STATUS", RecordingStatus.ENABLE_STOP.ordinal)
        startForegroundNotification()
        val overlay = CameraOverlay(this, messageListener)
        // A camera that fails to open ends the recording inside the constructor; that overlay never
        // reaches the window.
        if (recording) cameraOverlay = overlay
    }

    private fun stopRecording() {
        if (!recording) return
        AppLog.e(TAG, "stopRecording")
        recording = false
        val overlay = cameraOverlay
        cameraOverlay = null
        overlay?.stopPreviewRecording()
        overlay?.removePreview()
        Pref.putInt(this, "V0_KEY_PREF_RECODING_STATUS", RecordingStatus.ENABLE_START.ordinal)
        @Suppress("DEPRECATION")
        stopForeground(true)
    }

    private fun onRecordMessage(code: Int, msg: String?) {
        if (code == RecordEventType.RECORDING_VIDEO.ordinal) videoCount++
        // CameraPreview sends the output path on completion; the record tab prints "<count>video".
        val message = if (code == RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal) videoCount.toString() else msg
        EventBus.getDefault().post(RecordEvent(code, message))
        when (code) {
            // This one comes from inside CameraOverlay's constructor, before the overlay is kept.
            RecordEventType.ERROR_CAMERA_OPEN_ERROR.ordinal -> stopRecording()
            // The others come from inside CameraPreview's callbacks, which go on after sending, so
            // the stop runs once they return.
            RecordEventType.FORCED_STOP_RECORD.ordinal,
            RecordEventType.LOW_STORAGE.ordinal,
            RecordEventType.ERROR_CAMERA_EVICTED.ordinal,
            RecordEventType.ERROR_CAMERA_RECORD.ordinal,
            RecordEventType.ERROR_CONFIGURE_FAILED.ordinal,
            RecordEventType.ERROR_CREATE_PATH.ordinal -> handler.post { stopRecording() }
            // The file is near its size limit: go on in a new file.
            RecordEventType.RE_RECORDING_VIDEO.ordinal -> handler.post {
                stopRecording()
                startRecording(Pref.getLong(this, "PREF_DURATION_START", 0))
            }
        }
    }

    // The alarm asks the running recorder to start.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        if (event?.code == RecordEventType.REQUEST_START_RECORD.ordinal) {
            startRecording()
        }
    }

    // Volume up starts recording and volume down stops it.
    private fun useHardButton(isUsing: Boolean) {
        if (isUsing) {
            HardKeyManager.createMediaSession(this, { startRecording() }, { stopRecording() }, TAG)
        } else {
            HardKeyManager.releaseMediaSession()
        }
    }

    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_notication)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.nhan_home))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val TAG = "CameraServiceV0"
        private const val CHANNEL_ID = "CameraServiceV0"
        private const val NOTIFICATION_ID = 100

        fun stopCameraService(activity: Activity) {
            activity.stopService(Intent(activity, CameraServiceV0::class.java))
        }
    }
}
