/*
 * Records video from the legacy android.hardware.Camera into a MediaRecorder while drawing the
 * preview on this SurfaceView. Callers run initCamera first. It opens the camera chosen in
 * preferences, sets flash and rotation, and picks a video size. startPreview then reconfigures and
 * starts the preview and calls startRecording straight away. startRecording builds the recorder
 * from that size, a CamcorderProfile and the save root stored in preferences, then starts a
 * one-second timer and a four-second storage and duration check on the main looper. stopRecording
 * finishes the file, marks it as new, frees the recorder and camera, and reports each outcome
 * through RecordEventListener events keyed by MessageType ordinals.
 */
package com.peltatia.recordbackground.service.v0

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.StorageUtil
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.model.SizeSupported
import com.peltatia.recordbackground.module.AudioRinger
import com.peltatia.recordbackground.service.CameraMessage.MessageType
import com.peltatia.recordbackground.service.RecordEventListener
import com.peltatia.recordbackground.service.v2.StorageHelper
import com.peltatia.recordbackground.service.v2.VideoFileHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

/**
 * The camera, preview and recorder calls go through the deprecated android.hardware.Camera API, so
 * deprecation warnings are suppressed for the whole class.
 */
@Suppress("DEPRECATION")
class CameraPreview2V0 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SurfaceView(context, attrs, defStyle), SurfaceHolder.Callback {

    /**
     * Read from PREF_KEY_GET_ID_CAMERA in initCamera. A value of 0 makes setupVideoSize use the
     * back-camera quality key, and any other value uses the front-camera key.
     */
    private var cameraIndex: Int = 0
    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Captured in initCamera and edited there and in startPreview. The edits reach the camera only
     * when startPreview assigns this object back to camera.parameters.
     */
    var mParameters: Camera.Parameters? = null
    private var saveDirectory: File? = null
    var onCameraMessage: RecordEventListener? = null
    /**
     * Starts as true, so the timer counts from its first tick. pauseRecording clears it to freeze
     * the count without stopping the timer loop.
     */
    private var recording = true
    /**
     * -1 means no duration limit. Any other value is a number of seconds read from
     * PREF_KEY_VIDEO_DURATION.
     */
    private var maxDurationSeconds = -1
    private var maxDurationMillis: Long = 0
    /**
     * Loaded from PREF_DURATION_START and compared with System.currentTimeMillis, so it is treated
     * as wall-clock milliseconds.
     */
    private var recordStartTime: Long = 0
    private var elapsedSeconds: Long = 0
    var audioRinger: AudioRinger? = null
    /**
     * Holds width, height and a quality number; startRecording passes the quality to
     * CamcorderProfile.get.
     */
    private var videoSize: SizeSupported? = null
    private var timeView: TextView? = null
    private var sizeListener: OnSizeListener? = null
    private var outputPath: String? = null
    /**
     * Set only on the Android Q and later SD-card branch of configureOutputPath, where the
     * recorder writes to a file descriptor instead of a path.
     */
    private var outputUri: Uri? = null
    private var outputDescriptor: ParcelFileDescriptor? = null
    /**
     * Copied from videoSize at the end of setupVideoSize; the fallback size chosen in
     * startRecording's retry does not update it.
     */
    var profile: SizeSupported? = null

    /**
     * Both handlers use the main looper, so the runnables, the TextView update and the listener
     * events all run on the UI thread.
     */
    private val storageHandler: Handler = Handler(Looper.getMainLooper())
    private val timerHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms until stopMonitoring removes it. It counts only while recording
     * is true. Example: 65 elapsed seconds are passed to Util.videoTime as 65000 ms.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (recording) {
                elapsedSeconds++
                val videoTime = Util.videoTime(elapsedSeconds * 1000)
                timeView?.text = videoTime
                onCameraMessage?.onEvent(MessageType.SHOW_TIME_RECORD.ordinal, videoTime)
            }
            timerHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * Runs every 4000 ms while space remains. Example: a 60-second limit gives 60000 ms, so once
     * more than 60000 ms have passed since recordStartTime, FORCED_STOP_RECORD is sent on every
     * pass until the caller stops. saveDirectory must already be set, which startRecording does
     * before it calls startMonitoring.
     */
    private val storageCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            val elapsedMillis = System.currentTimeMillis() - recordStartTime
            if (maxDurationSeconds != -1 && maxDurationMillis > 0 && elapsedMillis > maxDurationMillis) {
                onCameraMessage?.onEvent(MessageType.FORCED_STOP_RECORD.ordinal, "")
            }
            if (!StorageHelper.hasEnoughSpace(saveDirectory!!)) {
                onCameraMessage?.onEvent(MessageType.LOW_STORAGE.ordinal, "Limited Storage")
                // Low storage sends its event once and ends the loop, because nothing reposts the
                // runnable after this.
                storageHandler.removeCallbacks(this)
            } else {
                storageHandler.postDelayed(this, 4000L)
            }
        }
    }

    /**
     * Registered for battery and screen-on broadcasts, but only ACTION_BATTERY_CHANGED passes the
     * action check. The percentage is level / scale × 100, truncated: level 8 with scale 100 gives
     * 8, which is below 10 and sends BATTERY_LOW on every such broadcast.
     */
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == Intent.ACTION_BATTERY_CHANGED) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                if ((level.toFloat().div(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)) * 100.0f).toInt() < 10) {
                    onCameraMessage!!.onEvent(MessageType.BATTERY_LOW.ordinal, "Limited Storage")
                }
            }
        }
    }

    /**
     * degrees is fixed at 0. For facing 1 the orientation is mirrored: 270 gives (360 − 270) % 360
     * = 90. Any other facing keeps the sensor orientation, so 90 stays 90. The result sets both
     * the preview display orientation and the parameter rotation.
     */
    private fun getDisplayRotation(cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = 0
        return if (info.facing == 1) (360 - (info.orientation + degrees) % 360) % 360 else (info.orientation + degrees + 360) % 360
    }

    private fun getRecordOrientationHint(cameraId: Int): Int {
        val orientation: Int = Pref.getInt(context, "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)

        val isLandscape = orientation == Constants.OrientationRecord.LANDSCAPE.ordinal
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // Landscape recording turns the hint by 90 degrees for back cameras and 270 for front cameras
        val targetOrientation: Int = if (isLandscape) {
            if (info.facing != 1) 90 else 270
        } else {
            0
        }

        // Worked examples: back sensor 90 in landscape gives (90 − 90 + 360) % 360 = 0; front
        // sensor 270 in landscape gives 0; back sensor 90 in portrait gives 90. Adding 360 keeps
        // the value non-negative.
        return (info.orientation - targetOrientation + 360) % 360
    }

    /**
     * The first run of each loop comes 10 ms after the call; each loop reschedules itself after
     * that.
     */
    private fun startMonitoring() {
        storageHandler.postDelayed(storageCheckRunnable, 10)
        timerHandler.postDelayed(timerRunnable, 10)
    }

    /**
     * Removes pending runs of both loops. elapsedSeconds is not reset, so a later startMonitoring
     * goes on counting from the old value.
     */
    private fun stopMonitoring() {
        storageHandler.removeCallbacks(storageCheckRunnable)
        timerHandler.removeCallbacks(timerRunnable)
    }


    /**
     * Receives the size picked in setupVideoSize, which is null when a stored quality string
     * cannot be parsed.
     */
    interface OnSizeListener {
        fun onSizeChanged(sizeSupported: SizeSupported?)
    }


    /**
     * Forwards every recorder error with its what code; the recorder itself is left as it is.
     */
    private fun onRecordError(mr: MediaRecorder, what: Int, extra: Int) {
        onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "mediaRecorder error listener $what")
    }

    private fun onRecordInfo(mr: MediaRecorder, what: Int, extra: Int) {
        // Only info code 802 is forwarded, as RE_RECORDING_VIDEO; other info codes are ignored.
        if (what == 802) {
            onCameraMessage?.onEvent(MessageType.RE_RECORDING_VIDEO.ordinal, "")
        }
    }

    /**
     * Stores a warning text in preferences for later display, then reports the eviction. The error
     * code is not inspected.
     */
    private fun onCameraError(error: Int, camera: Camera) {
        Pref.putString(context, "PREF_KEY_ERROR_EVICTED_CAMERA", context.getString(R.string.warning_unlock_face))
        onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_EVICTED.ordinal, null)
    }

    /**
     * Called only from save root 0 in startRecording, after the output format is set and before
     * prepare. Every branch that completes gives the recorder an output file.
     */
    private fun configureOutputPath() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            val sdcardUri: Uri? = StorageHelper.getSdCardUri(context)
            if (sdcardUri != null) {
                outputUri = sdcardUri
                val contentResolver = context.contentResolver
                try {
                    parcelFileDescriptor = contentResolver.openFileDescriptor(sdcardUri, "rw")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

                // Either failure reports ERROR_CREATE_PATH and returns without giving the recorder
                // an output target.
                if (parcelFileDescriptor == null) {
                    onCameraMessage?.onEvent(MessageType.ERROR_CREATE_PATH.ordinal, "parcelFileDescriptor = null201")
                    return
                }
                if (parcelFileDescriptor.fileDescriptor == null) {
                    onCameraMessage?.onEvent(MessageType.ERROR_CREATE_PATH.ordinal, "parcelFileDescriptor.getFileDescriptor() == null205")
                    return
                }
                mediaRecorder?.setOutputFile(parcelFileDescriptor.fileDescriptor)
                // Kept so that stopRecording closes it once the recorder is done with it.
                outputDescriptor = parcelFileDescriptor

            } else {
                // Without an SD-card URI, the preferences are switched to internal storage.
                // stopRecording reads KEY_SAVE_ROOT later, so it then sees 1 and skips the gallery
                // step.
                Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 2)
                Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                outputPath = StorageHelper.getInternalStoragePath(context)

                mediaRecorder?.setOutputFile(outputPath)
            }

        } else {
            outputPath = StorageHelper.getExternalStoragePath(context)
            mediaRecorder?.setOutputFile(outputPath)
        }

    }

    /**
     * The stored quality string takes priority. If none is stored, a 720-pixel-high supported size
     * is used with quality 5, and if that is also missing, the dimensions of CamcorderProfile 1
     * are used. Each default it chooses is written back to preferences, so the next run parses it
     * instead.
     */
    private fun setupVideoSize() {
        if (cameraIndex == 0) {

            val quality = Pref.getString(
                context,
                "KEY_SELECT_CAMERA_BACK_QUALITY_STRING",
                ""
            )

            if (quality.isNullOrEmpty().not()) {
                videoSize = try {
                    // Example: "1280x720x5" splits into width 1280, height 720 and quality 5. A
                    // missing part or a non-number throws, and the catch gives null. This branch
                    // has no further fallback, so the listener gets null and startRecording uses
                    // fixed encoder values.
                    val split = quality!!.split("x")
                    SizeSupported(split[0].toInt(), split[1].toInt(), split[2].toInt(), "")
                } catch (e: Exception) {
                    null
                }

            } else {
                val supportedVideoSizes = camera?.parameters?.supportedVideoSizes
                if (supportedVideoSizes != null && supportedVideoSizes.size > 0) {
                    // Takes the first supported size that is 720 pixels high. The literal quality
                    // 5 is stored with it.
                    val size720 = supportedVideoSizes.firstOrNull { it.height == 720 }
                    if (size720 != null) {
                        videoSize = SizeSupported(size720.width, size720.height, 5, "")
                        val defaultQuality = String.format(
                            Locale.US, "%dx%dx%d", videoSize?.width, videoSize?.height,
                            videoSize?.quality
                        )
                        Pref.putString(context, "KEY_SELECT_CAMERA_BACK_QUALITY_STRING", defaultQuality)
                    }
                } else {
                    videoSize = null
                }
                // Reached when there is no size list, the list is empty, or no size is 720 high.
                if (videoSize == null) {
                    val camcorderProfile = CamcorderProfile.get(1)

                    videoSize = SizeSupported(
                        camcorderProfile.videoFrameWidth,
                        camcorderProfile.videoFrameHeight,
                        camcorderProfile.quality,
                        ""
                    )
                    val defaultQuality = String.format(
                        Locale.US, "%dx%dx%d", videoSize?.width, videoSize?.height,
                        videoSize?.quality
                    )
                    Pref.putString(context, "KEY_SELECT_CAMERA_BACK_QUALITY_STRING", defaultQuality)
                }
            }
        } else {

            val quality = Pref.getString(
                context,
                "KEY_SELECT_CAMERA_FRONT_QUALITY_STRING",
                ""
            )

            if (quality.isNullOrEmpty().not()) {
                videoSize = try {
                    val split = quality!!.split("x")
                    SizeSupported(split[0].toInt(), split[1].toInt(), split[2].toInt(), "")
                } catch (e: Exception) {
                    null
                }

            } else {
                val supportedVideoSizes = camera?.parameters?.supportedVideoSizes
                if (supportedVideoSizes != null) {
                    // The loop does not break, so every size that is 720 high overwrites videoSize
                    // and the stored string, and the last one in the list is kept.
                    for (size in supportedVideoSizes) {
                        if (size.height == 720) {

                            videoSize = SizeSupported(size.width, size.height, 5, "")
                            val defaultQuality = String.format(
                                Locale.US,
                                "%dx%dx%d",
                                videoSize!!.width,
                                videoSize!!.height,
                                videoSize!!.quality
                            )
                            Pref.putString(context, "KEY_SELECT_CAMERA_FRONT_QUALITY_STRING", defaultQuality)
                        }
                    }
                } else {
                    videoSize = null
                }
                if (videoSize == null) {
                    val camcorderProfile = CamcorderProfile.get(1)

                    videoSize = SizeSupported(
                        camcorderProfile.videoFrameWidth,
                        camcorderProfile.videoFrameHeight,
                        camcorderProfile.quality,
                        ""
                    )
                    val defaultQuality = String.format(
                        Locale.US,
                        "%dx%dx%d",
                        videoSize!!.width,
                        videoSize!!.height,
                        videoSize!!.quality
                    )
                    Pref.putString(context, "KEY_SELECT_CAMERA_FRONT_QUALITY_STRING", defaultQuality)
                }
            }
        }
        // Notifies the listener before profile is updated, so a listener that reads profile still
        // sees the previous value.
        sizeListener?.onSizeChanged(videoSize)
        AppLog.e(TAG, "setup complete")
        profile = videoSize
    }

    /**
     * retry is true for outside calls. The recursive call from the start-failure branch passes
     * false, so the start runs at most twice.
     */
    fun startRecording(retry: Boolean = true) {
        Util.vibrate(context)
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it. If unlocking
            // fails, the start ends before any receiver or recorder is created.
            camera?.unlock()
        } catch (ex: Exception) {
            onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "startRecording " + ex.message)
            stopMonitoring()
            return
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        // Registered on every call; stopRecording unregisters it.
        context.registerReceiver(batteryReceiver, intentFilter)
        mediaRecorder = MediaRecorder().apply { setCamera(this@CameraPreview2V0.camera) }
        // MediaRecorder needs its sources set before the output format, and the format before the
        // size, encoders and output file, so these setters must stay in this order.
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

        if (videoSize != null) {
            videoSize?.let { mediaRecorder?.setVideoSize(it.width, it.height) }
        }
        mediaRecorder?.setOrientationHint(this.getRecordOrientationHint(cameraIndex))

        // A stored 0 gives mono; any other value gives stereo.
        if (Pref.getInt(context, "PREF_KEY_TYPE_AUDIO", 0) == 0) {
            mediaRecorder?.setAudioChannels(1)
        } else {
            mediaRecorder?.setAudioChannels(2)
        }

        // A null videoSize throws at the !! and an unusable quality throws inside
        // CamcorderProfile.get. Both are caught and lead to the fixed values below.
        val camcorderProfile = try {
            videoSize!!.quality.let {
                CamcorderProfile.get(it)
            }
        } catch (e: Exception) {
            null
        }
        if (camcorderProfile != null) {
            mediaRecorder?.setAudioEncoder(camcorderProfile.audioCodec)
            mediaRecorder?.setVideoEncoder(camcorderProfile.videoCodec)
            mediaRecorder?.setVideoFrameRate(camcorderProfile.videoFrameRate)
            mediaRecorder?.setVideoEncodingBitRate(camcorderProfile.videoBitRate)
            mediaRecorder?.setAudioEncodingBitRate(camcorderProfile.audioBitRate)
            mediaRecorder?.setAudioSamplingRate(camcorderProfile.audioSampleRate)
        } else {
            // Fixed values: 30 fps, 15,000,000 bit/s video, 96,000 bit/s audio and 48 kHz
            // sampling.
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder?.setVideoFrameRate(30)
            mediaRecorder?.setVideoEncodingBitRate(15000000)
            mediaRecorder?.setAudioEncodingBitRate(96000)
            mediaRecorder?.setAudioSamplingRate(48000)
        }

        // KEY_SAVE_ROOT chooses where the file goes and which PREF_KEY_lIST_VIDEO_ROOT value is
        // stored: 0 writes to the gallery or SD URI with list root 1, 1 writes to internal storage
        // with list root 2, and 2 writes to the SD-card directory with list root 3.
        when (Pref.getInt(context, "KEY_SAVE_ROOT", 0)) {
            0 -> {
                Pref.putInt(context, "KEY_SAVE_ROOT", 0)
                val listVideoRoot = Pref.getInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 1)
                // The storage check watches the app's external files directory. A list root left
                // at 2 or 3 from another save root is reset to 1.
                saveDirectory = context.getExternalFilesDir(null)


                if (listVideoRoot == 2 || listVideoRoot == 3) {
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 1)
                }


                configureOutputPath()
            }

            1 -> {
                outputPath = StorageHelper.getInternalStoragePath(context)
                saveDirectory = File(outputPath!!).parentFile
                mediaRecorder?.setOutputFile(outputPath!!)
                Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 2)
            }
            2 -> {
                val sdDir: File? = StorageHelper.getSdCardDirectory(context)
                if (sdDir != null) {
                    saveDirectory = sdDir
                    outputPath =
                        StorageHelper.getSdCardFile(context, sdDir).absolutePath
                    mediaRecorder?.setOutputFile(outputPath)
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 3)
                } else {
                    // With no SD-card directory, the root falls back to internal storage and
                    // KEY_SAVE_ROOT is changed to 1 for later runs.
                    outputPath = StorageHelper.getInternalStoragePath(context)
                    Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                    saveDirectory = File(outputPath!!).parentFile
                    mediaRecorder?.setOutputFile(outputPath!!)
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 2)
                }
            }
            else -> {
                // Any unknown save root is normalised to internal storage, with KEY_SAVE_ROOT set
                // to 1.
                outputPath = StorageHelper.getInternalStoragePath(context)
                Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                saveDirectory = File(outputPath!!).parentFile
                mediaRecorder?.setOutputFile(outputPath!!)
                Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 2)
            }
        }

        // 3 × 1024 × 1024 × 1024 = 3,221,225,472 bytes.
        mediaRecorder?.setMaxFileSize(3L * 1024 * 1024 * 1024)
        mediaRecorder?.setPreviewDisplay(surfaceHolder?.surface)

        try {
            // A failed prepare reports the error and ends the start. The recorder object stays in
            // mediaRecorder.
            mediaRecorder?.prepare()
        } catch (e: Exception) {
            onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "mPrepare() " + e.message)
            stopMonitoring()
            return
        }
        // The listeners are attached after a successful prepare and before start.
        mediaRecorder?.setOnErrorListener { mr, what, extra -> onRecordError(mr, what, extra) }
        mediaRecorder?.setOnInfoListener { mr, what, extra -> onRecordInfo(mr, what, extra) }

        try {
            mediaRecorder?.start()
            recording = true
        } catch (e: Exception) {
            // If start fails, the failed recorder is freed, profile 1 is saved under the
            // back-camera key, audio is set to mono, and startRecording runs once more. A second
            // failure is reported and ends the start.
            mediaRecorder?.reset()
            mediaRecorder?.release()
            if (!retry) {
                onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "mStart() " + e.message)
                stopMonitoring()
                return
            }
            // Profile 1 replaces the chosen size, and the new size is saved under the back-camera
            // key whichever camera is in use.
            val fallbackProfile = CamcorderProfile.get(1)

            videoSize = SizeSupported(
                fallbackProfile.videoFrameWidth,
                fallbackProfile.videoFrameHeight,
                fallbackProfile.quality,
                ""
            )
            val defaultQuality = String.format(
                Locale.US,
                "%dx%dx%d",
                videoSize!!.width,
                videoSize!!.height,
                videoSize!!.quality
            )
            Pref.putString(context, "KEY_SELECT_CAMERA_BACK_QUALITY_STRING", defaultQuality)
            Pref.putInt(context, "PREF_KEY_TYPE_AUDIO", 0)
            startRecording(false)
            return
        }
        // Reached only after start succeeds. The success event, both monitoring loops and the
        // ringer completion all follow.
        onCameraMessage?.onEvent(MessageType.RECORDING_VIDEO.ordinal, null)
        startMonitoring()
        try {
            audioRinger?.complete()
        } catch (e: Exception) {

        }
    }

    /**
     * Each step has its own error handling, so a failure in one does not skip the finally block,
     * which always clears the descriptor, reports completion, stops monitoring and drops the
     * camera reference.
     */
    fun stopRecording() {
        try {
            audioRinger?.start()
            Util.vibrate(context)
        } catch (e: Exception) {
        }
        try {
            // stop can throw, for example when too little was recorded. The exception is swallowed
            // so that reset and release still run.
            mediaRecorder?.stop()
        } catch (ignored: Exception) {
        }
        try {
            recording = false
            mediaRecorder?.reset()
            mediaRecorder?.release()
            mediaRecorder = null
            // Read after configureOutputPath may have changed it, so the Q SD-URI path only
            // reaches the gallery step when that branch kept root 0.
            val keySaveRoot = Pref.getInt(context, "KEY_SAVE_ROOT", 0)
            if (keySaveRoot == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // Reads metadata key 9 from the written URI and stores it as the duration
                        // column. is_pending is set to 1 and then back to 0 in a second update
                        // that also carries the duration. Any failure here is ignored.
                        val retriever: MediaMetadataRetriever = MediaMetadataRetriever().apply { setDataSource(context, outputUri) }

                        val duration = retriever.extractMetadata(9)
                        retriever.release()

                        context.getContentResolver().apply {
                            val description = ContentValues().apply { put("is_pending", 1) }
                            this.update(outputUri!!, description, null, null)
                            description.apply {
                                clear()
                                put("is_pending", 0)
                                put("duration", duration)
                            }
                            this.update(outputUri!!, description, null, null)
                        }
                    } catch (e: Exception) {
                    }

                } else {
                    VideoFileHelper.insertVideoIntoGallery(context, outputPath!!)
                }
            }
            // Marks the saved path as a new video under the key for the save root; save roots
            // other than 0, 1 and 2 are not marked.
            val keySavePathShooting = Pref.getString(context, "KEY_SAVE_PATH_SHOOTING", null)

            when (keySaveRoot) {
                0 -> StorageUtil.addMarkNewVideo(context, "PREF_NEW_VIDEO_GALLERY", keySavePathShooting)
                1 -> StorageUtil.addMarkNewVideo(context, "PREF_NEW_VIDEO_TEMPORARY", keySavePathShooting)
                2 -> {
                    StorageUtil.addMarkNewVideo(context, "PREF_NEW_VIDEO_SDCARD", keySavePathShooting)
                }
            }

            // The camera is released here and set to null in finally, so initCamera must run again
            // before the next preview.
            if (camera != null) {
                camera?.stopPreview()
                camera?.release()
            }
            context.unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
            onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "stopRecording " + e.message)
        } finally {
            // Closing the descriptor only after the recorder is released keeps it valid for the
            // whole recording. The completion event carries outputPath, which the SD-URI branch
            // leaves unset.
            outputDescriptor?.close()
            outputDescriptor = null
            onCameraMessage?.onEvent(MessageType.RECORD_THE_VIDEO_COMPLETED.ordinal, outputPath)
            stopMonitoring()
            camera = null
            audioRinger?.complete()
        }
    }

    fun setZoom(level: Float) {
        // Math.round rounds half up: 2.5 gives 3, and 2.4 gives 2. The result is used directly as
        // the camera's zoom index.
        val value = Math.round(level)
        if (camera != null) {
            try {
                if (camera?.parameters != null) {
                    // The camera returns a copy of its parameters, so the edited copy must be
                    // assigned back for the zoom to take effect.
                    val zoomParameters = camera?.parameters
                    zoomParameters?.zoom = value
                    camera?.parameters = zoomParameters
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "zoom " + e.message)
            }

        }
    }

    @RequiresApi(api = 24)
    fun pauseRecording() {
        // Clearing recording makes the timer keep ticking without counting; resumeRecording sets
        // it back.
        mediaRecorder?.pause()
        recording = false
    }

    @RequiresApi(api = 24)
    fun resumeRecording() {
        mediaRecorder?.resume()
        recording = true
    }

    /**
     * Must run before startPreview. It loads the duration limit and camera id, opens the camera,
     * and prepares mParameters and videoSize.
     */
    fun initCamera() {
        surfaceHolder = holder
        surfaceHolder?.addCallback(this)
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        maxDurationSeconds = Pref.getInt(context, "PREF_KEY_VIDEO_DURATION", -1)
        if (maxDurationSeconds != -1) {
            // Example: a 300-second limit gives 300000 ms, measured from the stored start time.
            maxDurationMillis = maxDurationSeconds * 1000L
            recordStartTime = Pref.getLong(context, "PREF_DURATION_START", 0L)
        }
        cameraIndex = Pref.getInt(context, "PREF_KEY_GET_ID_CAMERA", 0)

        val useFlash = Pref.getBoolean(context, "KEY_IS_USING_FLASH", false)

        try {
            camera?.setFaceDetectionListener(FaceDetectionListener())
            // Any failure while opening reports ERROR_CAMERA_OPEN_ERROR. The null check below then
            // stops setup, so mParameters and videoSize are not refreshed.
            camera = Camera.open(cameraIndex)

            camera?.setErrorCallback(Camera.ErrorCallback { error, camera -> onCameraError(error, camera) })
        } catch (e: Exception) {
            onCameraMessage?.onEvent(
                MessageType.ERROR_CAMERA_OPEN_ERROR.ordinal,
                context.getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later)
            )
            camera?.release()
        }

        if (camera == null) return

        mParameters = camera?.parameters
        val supportedFlashModes = mParameters?.supportedFlashModes

        // Flash is changed only when the camera supports FLASH_MODE_ON; the torch mode is used
        // when flash is enabled in preferences.
        if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            if (useFlash) {
                mParameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else {
                mParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
        }

        // The rotation goes into mParameters and reaches the camera only when startPreview assigns
        // the parameters.
        mParameters?.setRotation(getDisplayRotation(cameraIndex))
        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraIndex, cameraInfo)
        // Shutter sound is turned off only when the camera reports that it may be disabled.
        if (cameraInfo.canDisableShutterSound) {
            camera?.enableShutterSound(false)
        }
        setupVideoSize()
    }

    /**
     * Called from surfaceChanged, so the owner learns when the surface has sizes.
     */
    var surfaceChangeComplete: (() -> Unit)? = null
    /**
     * Starts the ringer and a first preview. If the holder has a surface, it stops the preview,
     * applies NV21 format, continuous-video focus when supported, and the stored parameters, sets
     * the display orientation, restarts the preview and begins recording.
     */
    fun startPreview() {

        try {
            audioRinger = AudioRinger(context)
            audioRinger?.start()
        } catch (e: Exception) {

        }
        try {
            this.camera?.setPreviewDisplay(this.getHolder())
            this.camera?.startPreview()

        } catch (e: Exception) {
            onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, "surfaceCreated $e")

        }

        val surface: Surface? = surfaceHolder?.surface

        if (surface == null) {
            AppLog.e(TAG, "mHolder?.surface null")
            return
        }
        try {
            AppLog.e(TAG, "setupPreview3")
            // The preview is stopped so that the parameter and orientation changes below are
            // applied to a camera that is not previewing.
            camera?.stopPreview()
        } catch (exception: Exception) {
            AppLog.e(TAG, "setupPreview Exception " + exception.message)
            onCameraMessage?.onEvent(MessageType.ERROR_CAMERA_RECORD.ordinal, " surfaceChanged1 " + exception.message)
            stopMonitoring()
        }
        try {

            AppLog.e(TAG, "setupPreview4")
            mParameters?.previewFormat = ImageFormat.NV21

            val supportedFocusModes = mParameters?.supportedFocusModes

            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                mParameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }


            camera?.parameters = mParameters

            applyDisplayOrientation(cameraIndex, camera)


            camera?.setPreviewDisplay(surfaceHolder)
            AppLog.e(TAG, "setupPreview5")

        } catch (e: IOException) {
            e.printStackTrace()
            // Only IOException is caught here, so other exceptions from this block reach the
            // caller.
            onCameraMessage!!.onEvent(MessageType.ERROR_CONFIGURE_FAILED.ordinal, " surfaceChanged2 " + e.message)
            stopMonitoring()
        }
        // Runs even when the configure step failed, and recording starts right after.
        camera?.startPreview()
        AppLog.e(TAG, "setupPreview6")
        startRecording()
        AppLog.e(TAG, "setupPreview7")
    }

    private fun applyDisplayOrientation(id: Int, camera: Camera?) {
        camera?.setDisplayOrientation(getDisplayRotation(id))
    }


    /**
     * The callback body is empty, so detected faces are ignored.
     */
    class FaceDetectionListener : Camera.FaceDetectionListener {

        override fun onFaceDetection(faces: Array<Camera.Face>?, param: Camera?) {

        }
    }


    /**
     * Only forwards the change to surfaceChangeComplete; format and size are not used here.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        surfaceChangeComplete?.invoke()

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        AppLog.e(TAG, "surfaceCreated")


    }

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit

    fun setOnSizeListener(onSizeListener: OnSizeListener?) {
        sizeListener = onSizeListener
    }

    fun bindTimeView(tvTime: TextView?) {
        timeView = tvTime
    }

    companion object {
        private const val TAG = "CameraPreview2V0"
    }
}
