/*
 * A SurfaceView that opens a legacy android.hardware.Camera, shows its preview and records video
 * with MediaRecorder to a place chosen from prefs. initialize() opens the camera, prepares flash
 * and rotation in a Camera.Parameters copy and resolves the record size. The surface callbacks
 * apply those parameters and start the preview, and the first preview frame triggers
 * startRecording, which builds, prepares and starts the recorder and then starts the timers. While
 * recording, two main-looper runnables check storage and the duration limit every 4 s and count
 * elapsed seconds, and a battery receiver reports low charge. stopRecording publishes the file,
 * releases the recorder and camera, and reports completion; the MessageListener must be set before
 * initialize, since almost every path dereferences it with !!.
 */
package com.peltatia.recordbackground.service.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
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
import com.peltatia.recordbackground.service.MessageListener
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import com.peltatia.recordbackground.service.v2.VideoFileHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class CameraPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    companion object {
        private val TAG: String = CameraPreview::class.java.simpleName
        /**
         * Used as a unit: startRecording passes three times this value, 3 × 1073741824 =
         * 3221225472 bytes, to setMaxFileSize.
         */
        const val MAX_FILE_SIZE_BYTES = 1024L * 1024L * 1024L // 1GB MAX FILE SIZE
    }

    private var mediaRecorder: MediaRecorder? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null
    private var cameraId = CameraInfo.CAMERA_FACING_BACK
    private var startTimeMillis: Long = 0
    /**
     * -1 means no limit; initialize copies a positive pref value into maxDurationMillis, e.g. 600
     * s becomes 600000 ms.
     */
    private var maxDurationSeconds = -1 // thoi luong toi da có thể quay
    private var maxDurationMillis: Long = 0 // đổi lại sau mili giây

    private var timeView: TextView? = null
    private var outputPath: String? = null
    private var outputUri: Uri? = null
    private var outputDescriptor: ParcelFileDescriptor? = null
    private var recordSize: SizeSupported? = null
    private var elapsedSeconds: Long = 0
    @JvmField
    var parameters: Camera.Parameters? = null
    private var sizeListener: SizeListener? = null
    private var messageListener: MessageListener? = null
    /**
     * Gates only the elapsed-second count in timerRunnable; pauseRecording and stopRecording clear
     * it, and resumeRecording and a successful start set it.
     */
    private var recording = true
    /**
     * Both handlers post to the main looper, so the runnables, the battery receiver and the
     * recorder callbacks all reach the listener on the UI thread.
     */
    private val storageHandler = Handler(Looper.getMainLooper())
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * First runs 10 ms after startTimers, then every 4000 ms while storage suffices. The limit
     * check compares wall-clock time against the start time read from prefs: with a 300 s limit,
     * 300001 ms since start sends FORCED_STOP_RECORD, and it is sent again on every later tick
     * until something stops the timers.
     */
    private val storageCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            val currentTime = System.currentTimeMillis()
            val recordingDuration: Long = currentTime - startTimeMillis
            if (maxDurationSeconds != -1 && maxDurationMillis > 0 && recordingDuration > maxDurationMillis) {
                messageListener!!.onMessage(RecordEventType.FORCED_STOP_RECORD.ordinal,"")
            }
            // saveDirectory is set by startRecording before startTimers runs, so the first tick
            // already has a directory. On low storage the loop is not rescheduled, so storage is
            // no longer polled.
            if (!VideoFileHelper.hasEnoughStorage(saveDirectory!!)) {
                messageListener!!.onMessage(RecordEventType.LOW_STORAGE.ordinal,"Limited Storage")
                storageHandler?.removeCallbacks(this)
            } else {
                storageHandler?.postDelayed(this, 4000)
            }
        }
    }
    private var saveDirectory: File? = null
    /**
     * Converts level/scale to a whole percent: level 9 with scale 100 gives 0.09, then 9, which is
     * below 10 and sends BATTERY_LOW on each such broadcast. With both extras missing, -1 / -1.0
     * gives 100 and nothing is sent. SCREEN_ON broadcasts fail the action check and are ignored.
     */
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val batteryPct = level / scale.toFloat()
                val batteryPercentage: Int = (batteryPct * 100).toInt()
                if (batteryPercentage < 10) {
                    messageListener!!.onMessage(RecordEventType.BATTERY_LOW.ordinal,"Limited Storage")
                }
            }
        }
    }

    /**
     * Call after the listeners are set. Returns null when the camera cannot be opened; otherwise
     * returns the size chosen by resolveQuality, which has also gone to the SizeListener by then.
     */
    fun initialize(): SizeSupported? {
        surfaceHolder = holder
        surfaceHolder?.addCallback(this)
        val packageManager: PackageManager = context.packageManager
        packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        // The start time is read only when a limit is set; otherwise startTimeMillis keeps its old
        // value and the runnable's limit test is skipped.
        maxDurationSeconds = Pref.getInt(context, "PREF_KEY_VIDEO_DURATION", -1)
        if (maxDurationSeconds != -1) {
            maxDurationMillis = maxDurationSeconds * 1000L
            startTimeMillis = Pref.getLong(context, "PREF_DURATION_START", 0)
        }

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED) // Battery status
        filter.addAction(Intent.ACTION_SCREEN_ON)       // turn on screen
        // Registered here and unregistered only in stopRecording, so each initialize needs exactly
        // one later stopRecording.
        context.registerReceiver(batteryReceiver, filter)

        cameraId = Pref.getInt(context, "KEY_TYPE_CAMERA_V0", CameraInfo.CAMERA_FACING_BACK)
        val isTorchEnabled: Boolean = Pref.getBoolean(context, "KEY_IS_USING_FLASH_V0", false)
        try {
            camera = Camera.open(cameraId)
            // On eviction, the warning text is stored in prefs first, so it is still there after
            // the listener reacts.
            camera?.setErrorCallback { _, _ ->
                Pref.putString(context,"PREF_KEY_ERROR_EVICTED_CAMERA",context.getString(R.string.warning_unlock_face))
                messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_EVICTED.ordinal,null)
            }
        } catch (e: Exception) {
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_OPEN_ERROR.ordinal,context.getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later))
            camera?.release()
        }
        // Camera.open threw before assigning, so a failed open leaves camera null and the method
        // ends here.
        if (camera == null) return null
        val listFlash: List<String>?
        parameters = camera!!.parameters
        // Torch is applied only to the back camera, and only if the device lists FLASH_MODE_TORCH;
        // a front camera with the pref on gets FLASH_MODE_OFF. These changes stay in the
        // parameters copy and reach the camera only when surfaceChanged assigns it back.
        if (isTorchEnabled && cameraId == CameraInfo.CAMERA_FACING_BACK) {
            listFlash = parameters?.supportedFlashModes?.toList()
            if (listFlash  != null) {
                for (item in listFlash) {
                    if (item == Camera.Parameters.FLASH_MODE_TORCH) {
                        parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    }
                }
            }
        } else {
            parameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        // The JPEG rotation uses the same angle as the preview display orientation.
        parameters?.setRotation(getCameraOrientation(cameraId))
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        // Shutter sound is muted only where CameraInfo reports that it may be turned off.
        if (cameraInfo.canDisableShutterSound) camera!!.enableShutterSound(false)
        return resolveQuality()
    }

    /**
     * The pref holds "width x height x quality", e.g. "1920x1080x8" splits into three ints for
     * SizeSupported. Fewer than three parts or a non-numeric part leaves recordSize as it was,
     * possibly set by an earlier call. Either way the size ends up written back under this
     * camera's key, falling back to the 720P profile when nothing is set.
     */
    private fun resolveQuality(): SizeSupported? {
        val pref: String? = Pref.getString(context,"PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, "")

        if (pref != null && pref != "") {
            val parts: List<String> = pref.split("x")
            if (parts.size > 2) {
                try {
                    recordSize =
                        SizeSupported(
                            parts[0].toInt(),
                            parts[1].toInt(),
                            parts[2].toInt(),
                            ""
                        )
                } catch (ignored: RuntimeException) {
                }
            }
        }
        if (recordSize != null) {
            val width = recordSize!!.width
            val height = recordSize!!.height
            val quality: String = width.toString() + "x" + height + "x" + recordSize!!.quality
            Pref.putString(context,"PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, quality)
        } else {
            // Fallback when no valid size is stored yet: the device's 720P profile supplies width,
            // height and quality.
            val recordProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P)
            recordSize =
                SizeSupported(
                    recordProfile.videoFrameWidth,
                    recordProfile.videoFrameHeight,
                    recordProfile.quality,
                    ""
                )
            val quality: String = recordProfile.videoFrameWidth.toString() + "x" + recordProfile.videoFrameHeight + "x" + recordProfile.quality
            Pref.putString(context,"PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, quality)
        }
        // Called with the size just stored, which is non-null on both branches above.
        if (sizeListener != null) {
            sizeListener!!.onSizeSupported(recordSize)
        }

        return recordSize
    }

    /**
     * retry is true for the first attempt only; the recursive fallback passes false, so at most
     * two recorders are built per start.
     */
    private fun startRecording(retry: Boolean = true) {
        Util.vibrate(context)
        try {
            // The legacy Camera must be unlocked before MediaRecorder can take it over; if this
            // throws, the camera is still locked and the start ends.
            camera!!.unlock()
        } catch (e: Exception) {
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"startRecording ${e.message}")
            stopTimers()
            return
        }
        // mediaRecorder
        val mediaRecorder = MediaRecorder()
        // Stored in the field before output selection because configureOutput reaches the recorder
        // through this.mediaRecorder.
        this.mediaRecorder = mediaRecorder
        // MediaRecorder requires this order: camera and sources, then output format, then size,
        // encoders and output file, then prepare.
        mediaRecorder.setCamera(camera)
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setVideoSize(recordSize!!.width, recordSize!!.height)
        mediaRecorder.setOrientationHint(getRecordOrientation(cameraId))
        if (Pref.getInt(context,"PREF_KEY_TYPE_AUDIO",0) == 0) {
            mediaRecorder.setAudioChannels(1) // am thanh don
        } else {
            mediaRecorder.setAudioChannels(2) // am thanh noi
        }
        // Video codec and bitrate come from the profile for the chosen quality; if the lookup
        // throws, H.264 at 8000000 bit/s is used. The frame rate is 30 on both paths.
        var camcorderProfile: CamcorderProfile? = null
        try {
            camcorderProfile = CamcorderProfile.get(cameraId, recordSize!!.quality)
        } catch (ignored: Exception) {
        }

        if (camcorderProfile != null) {
            mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec)
            mediaRecorder.setVideoFrameRate(30)
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate)
            AppLog.e(TAG, "Âm Thanh camcorderProfile.audioCodec " + camcorderProfile.audioCodec)
            AppLog.e(TAG, "Âm Thanh camcorderProfile.audioBitRate " + camcorderProfile.audioBitRate)
            AppLog.e(
                TAG,
                "Âm Thanh camcorderProfile.audioSampleRate " + camcorderProfile.audioSampleRate
            )
        } else {
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder.setVideoFrameRate(30)
            mediaRecorder.setVideoEncodingBitRate(8_000_000)
        }

        // Audio encoding is fixed to AAC, 128000 bit/s, 44100 Hz on every path; the profile's
        // audio values are only logged.
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setAudioEncodingBitRate(128000) // Âm thanh encoding
        mediaRecorder.setAudioSamplingRate(44100)

        // KEY_SAVE_ROOT picks the destination: 0 is MediaStore or public storage via
        // configureOutput, 1 the app video path, 2 a secondary directory. PREF_KEY_lIST_VIDEO_ROOT
        // is kept in step with it, and any fallback rewrites KEY_SAVE_ROOT to 1 so stopRecording
        // files the video under the root actually used.
        val saveRoot: Int = Pref.getInt(context, "KEY_SAVE_ROOT", 0)
        when (saveRoot) {
            0 -> {
                Pref.putInt(context, "KEY_SAVE_ROOT", 0)
                val listVideoRoot: Int = Pref.getInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 0)
                // For root 0, the storage check watches the app's external files directory, not
                // the MediaStore location the file is written to.
                saveDirectory = context.getExternalFilesDir(null)
                if (listVideoRoot == 1 || listVideoRoot == 2) {
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 0)
                }
                configureOutput()
            }
            1 -> {// save tạm
                outputPath = VideoFileHelper.getAppVideoPath(context)
                saveDirectory = File(outputPath).parentFile
                mediaRecorder.setOutputFile(outputPath)
                Pref.putInt(context,"PREF_KEY_lIST_VIDEO_ROOT",1) // sử dụng pref key này để list
            }
            2 -> { // save backup
                val file: File? = VideoFileHelper.getSecondaryVideoDir(context)
                if (file != null) {
                    saveDirectory = file
                    outputPath = VideoFileHelper.createVideoFile(context,file).absolutePath
                    mediaRecorder.setOutputFile(outputPath)
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 2)
                } else {
                    outputPath = VideoFileHelper.getAppVideoPath(context)
                    Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                    saveDirectory = File(outputPath).parentFile
                    mediaRecorder.setOutputFile(outputPath)
                    Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 1)
                }
            }
            else -> {
                outputPath = VideoFileHelper.getAppVideoPath(context)
                Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                saveDirectory = File(outputPath).parentFile
                mediaRecorder.setOutputFile(outputPath)
                Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 1)
            }
        }
        mediaRecorder.setMaxFileSize(MAX_FILE_SIZE_BYTES * 3) // 3GB
        // The recorder draws its preview on the same surface the camera preview uses.
        mediaRecorder.setPreviewDisplay(surfaceHolder?.surface)
        try {
            // If prepare fails, the error is reported, the timers are stopped and the start ends.
            mediaRecorder.prepare()
        } catch (e: Exception) {
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"mPrepare() ${e.message}")
            stopTimers()
            return
        }
        // Runtime recorder errors are only reported; this view does not stop or release anything
        // in response.
        mediaRecorder.setOnErrorListener { _, what, _ ->
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"mediaRecorder error listener $what")
        }

        // Near the size limit, RE_RECORDING_VIDEO is sent so the listener can begin a new file.
        mediaRecorder.setOnInfoListener { _, what, _ ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING) { // sắp đạt giới hạn dung lượng file
                messageListener!!.onMessage(RecordEventType.RE_RECORDING_VIDEO.ordinal,"")
            }
        }
        try {
            mediaRecorder.start()
            recording = true
        } catch (e: Exception) {
            // If start fails, the failed recorder is freed and the session falls back to
            // QUALITY_HIGH and forces mono audio, then runs startRecording once more. Both choices
            // are written to prefs, so later sessions on this camera use them too. A second
            // failure is reported and ends the start.
            mediaRecorder.reset()
            mediaRecorder.release()
            if (!retry) {
                messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"mStart() ${e.message}")
                stopTimers()
                return
            }
            val highProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH)
            recordSize = SizeSupported(highProfile.videoFrameWidth, highProfile.videoFrameHeight, highProfile.quality, "")
            val quality: String = recordSize!!.width.toString() + "x" + recordSize!!.height + "x" + recordSize!!.quality
            Pref.putString(context,"PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, quality)
            Pref.putInt(context,"PREF_KEY_TYPE_AUDIO",0) // cài đặt âm thanh đơn
            startRecording(false)
            return
        }
        // cập nhật lại record message
        messageListener!!.onMessage(RecordEventType.RECORDING_VIDEO.ordinal,null)
        // Timers start only after a successful start, so the first elapsed second is counted about
        // one second after recording begins.
        startTimers()
    }

    /**
     * Front cameras are mirrored, so their angle is inverted: a front sensor at 270 gives (360 −
     * 270) % 360 = 90, and a back sensor at 90 gives 90.
     */
    private fun getCameraOrientation(cameraId: Int): Int {
        val info = CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation: Int
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (360 - info.orientation % 360) % 360
        } else { // back-facing camera
            rotation = (info.orientation + 360) % 360
        }
        return rotation
    }

    /**
     * Portrait targets 0 degrees and landscape 90 for back or 270 for front, and the hint is
     * (sensor − target + 360) % 360. A back sensor at 90 gives 90 in portrait and 0 in landscape;
     * a front sensor at 270 gives 270 in portrait and 0 in landscape.
     */
    private fun getRecordOrientation(cameraId: Int): Int {
        val orientation: Int = Pref.getInt(context, "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)
        val landscape = orientation == Constants.OrientationRecord.LANDSCAPE.ordinal
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        val targetOrientation: Int
        when (if (landscape) 1 else 0) {
            0 -> targetOrientation = 0
            1 -> targetOrientation = if (cameraInfo.facing != CameraInfo.CAMERA_FACING_FRONT) 90 else 270
            2 -> targetOrientation = 180
            3 -> targetOrientation = 270
            else -> targetOrientation = 0
        }
        return (cameraInfo.orientation - targetOrientation + 360) % 360
    }

    /**
     * Both loops first fire 10 ms after the post and then reschedule themselves.
     */
    private fun startTimers() {
        storageHandler?.postDelayed(storageCheckRunnable, 10)
        timerHandler?.postDelayed(timerRunnable, 10)
    }

    /**
     * Removes pending posts from both loops; when nothing is pending this does nothing, so every
     * error path can call it.
     */
    private fun stopTimers() {
        storageHandler?.removeCallbacks(storageCheckRunnable)
        timerHandler?.removeCallbacks(timerRunnable)
    }

    /**
     * Must be set before recording starts, because timerRunnable dereferences timeView with !! on
     * each counted tick.
     */
    fun setTimeView(timeView: TextView?) {
        this.timeView = timeView
    }

    /**
     * Elapsed time is counted in ticks, not read from a clock: after 65 counted ticks, 65000 ms
     * goes to Util.videoTime. It keeps rescheduling while paused, so a paused recording keeps
     * ticking without counting.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (recording) {
                elapsedSeconds++
                val videoTime = Util.videoTime(elapsedSeconds * 1000)
                timeView!!.text = videoTime
                messageListener!!.onMessage(RecordEventType.SHOW_TIME_RECORD.ordinal,videoTime)
            }
            timerHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * Gives the preview the same angle as the JPEG rotation set in initialize.
     */
    private fun applyDisplayOrientation(id: Int, camera: Camera?) {
        camera!!.setDisplayOrientation(getCameraOrientation(id))
    }

    /**
     * On API 29 and later, output goes to a new MediaStore entry opened as a read-write
     * descriptor. If the descriptor cannot be obtained, ERROR_CREATE_PATH is sent and no output
     * file is set. If the insert itself fails, the prefs switch to root 1 and the app path is
     * used; below API 29 a public video path is used and outputUri stays unset.
     */
    private fun configureOutput() {
        val currentApiVersion = Build.VERSION.SDK_INT
        if (currentApiVersion >= Build.VERSION_CODES.Q) {
            val outUri: Uri? = VideoFileHelper.insertVideoIntoMediaStore(context)
            if (outUri != null) {
                outputUri = outUri
                val contentResolver = context.contentResolver
                var parcelFileDescriptor: ParcelFileDescriptor? = null
                try {
                    parcelFileDescriptor = contentResolver.openFileDescriptor(outputUri!!, "rw")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                if (parcelFileDescriptor == null) {
                    messageListener!!.onMessage(RecordEventType.ERROR_CREATE_PATH.ordinal,"parcelFileDescriptor = null${201}")
                    return
                }
                if (parcelFileDescriptor.fileDescriptor == null) {
                    messageListener!!.onMessage(RecordEventType.ERROR_CREATE_PATH.ordinal,"parcelFileDescriptor.getFileDescriptor() == null${205}")
                    return
                }
                mediaRecorder!!.setOutputFile(parcelFileDescriptor.fileDescriptor)
                // Kept so that stopRecording closes it once the recorder is done with it.
                outputDescriptor = parcelFileDescriptor
            } else { // chuyen sang bo nho trong
                Pref.putInt(context, "PREF_KEY_lIST_VIDEO_ROOT", 1)
                Pref.putInt(context, "KEY_SAVE_ROOT", 1)
                outputPath = VideoFileHelper.getAppVideoPath(context)
                mediaRecorder!!.setOutputFile(outputPath)
            }
        } else {
            outputPath = VideoFileHelper.getPublicVideoPath(context)
            mediaRecorder!!.setOutputFile(outputPath)
        }
    }

    /**
     * Unregisters the battery receiver from initialize and stops the recorder. For root 0 the
     * video is published to MediaStore on API 29 and later, or added to the gallery below it. The
     * new-video mark uses the path stored under KEY_SAVE_PATH_SHOOTING, not outputPath.
     */
    fun stopRecording() {
        Util.vibrate(context)
        context.unregisterReceiver(batteryReceiver)
        try {
            // stop throws if the recorder produced no valid data. The catch reports it, and
            // finally still releases the recorder.
            mediaRecorder!!.stop()
            recording = false
            mediaRecorder?.reset()
            mediaRecorder?.release()
            // Nulling here makes the release in finally a no-op on success, so the recorder is
            // released once.
            mediaRecorder = null
            // Read again here because startRecording or configureOutput may have rewritten it to 1
            // during a fallback.
            val root: Int = Pref.getInt(context, "KEY_SAVE_ROOT", 0)
            if (root == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    VideoFileHelper.finishVideoInMediaStore(context, outputUri!!)
                } else {
                    VideoFileHelper.insertVideoIntoGallery(context,outputPath!!)
                }
            }
            val videoPath: String? = Pref.getString(context,"KEY_SAVE_PATH_SHOOTING", null)
            when (root) {
                0 -> {    // gallery
                    StorageUtil.addMarkNewVideo(context, "PREF_NEW_VIDEO_GALLERY", videoPath)
                }
                1 -> {  // temporary
                    StorageUtil.addMarkNewVideo(context,"PREF_NEW_VIDEO_TEMPORARY", videoPath)
                }
                2 -> {   // backup
                    StorageUtil.addMarkNewVideo(context, "PREF_NEW_VIDEO_SDCARD", videoPath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"stopRecording " + e.message)
        } finally {
            // The recorder and camera are released even after an error, so the next recording can
            // open the camera.
            mediaRecorder?.release()
            mediaRecorder = null
            outputDescriptor?.close()
            outputDescriptor = null
            camera?.stopPreview()
            camera?.release()
            // Completion is sent even after an error, with outputPath, which the MediaStore branch
            // does not set.
            messageListener!!.onMessage(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal,outputPath)
            Pref.putBoolean(context, "PREF_NEW_VIDEO_AVAILABLE", true)
            stopTimers()
            // Because the camera is released, another recording on this view needs initialize to
            // run again first.
            camera = null
        }
    }

    fun setOnMessageListener(listener: MessageListener?) {
        messageListener = listener
    }

    fun setOnSizeListener(listener: SizeListener?) {
        sizeListener = listener
    }

    /**
     * The preview is stopped before the parameters from initialize are applied, with NV21 and
     * continuous-video focus where supported. Only IOException is caught in the second block, so
     * parameter errors from setParameters propagate.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        if (surfaceHolder?.surface == null) {
            return
        }
        try {
            camera!!.stopPreview()
        } catch (e: Exception) {
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal," surfaceChanged1 ${e.message}")
            stopTimers()
        }
        try {
            parameters!!.previewFormat = ImageFormat.NV21
            if (parameters!!.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters!!.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            camera!!.parameters = parameters
            applyDisplayOrientation(cameraId, camera)
            camera!!.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
            e.printStackTrace()
            messageListener!!.onMessage(RecordEventType.ERROR_CONFIGURE_FAILED.ordinal," surfaceChanged2 ${e.message}")
            stopTimers()
        }
        camera!!.startPreview()
        // Recording starts only after the first preview frame arrives, then waits another 50 ms on
        // the main looper. This runs on every surfaceChanged, but only a preview without a
        // recorder starts one.
        camera!!.setOneShotPreviewCallback { _, _ ->
            Handler(Looper.getMainLooper()).postDelayed({
                if (mediaRecorder == null) startRecording()
            }, 50)
        }
    }

    /**
     * Starts the preview at once with the camera's current parameters; surfaceChanged, which
     * follows, restarts it with the prepared parameters.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera!!.setPreviewDisplay(holder)
            camera!!.startPreview()
        } catch (e: Exception) {
            messageListener!!.onMessage(RecordEventType.ERROR_CAMERA_RECORD.ordinal,"surfaceCreated $e")
        }
    }
    /**
     * Nothing is released here; the camera and recorder are freed only by stopRecording.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {}


    /**
     * MediaRecorder.pause needs API 24. Clearing recording stops the second count, but the storage
     * and duration checks keep running.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    fun pauseRecording() {
        mediaRecorder!!.pause()
        recording = false
    }

    /**
     * Also API 24; restores counting in timerRunnable from the next tick.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    fun resumeRecording() {
        mediaRecorder!!.resume()
        recording = true
    }

    /**
     * The float is rounded to the nearest step, e.g. 2.6 becomes 3. A value outside 0..maxZoom
     * makes setParameters throw, and the catch only logs it.
     */
    fun setZoom(zoom: Float) {
        val value = Math.round(zoom)
        try {
            if (camera?.parameters == null) return
            // getParameters() returns a copy, so it has to be set back
            val params = camera!!.parameters
            params.zoom = value
            camera!!.parameters = params
        } catch (e: Exception) {
            AppLog.e(TAG, "zoom ${e.message}")
        }
    }

    /**
     * Receives the size chosen by resolveQuality during initialize, before initialize returns it.
     */
    interface SizeListener {
        fun onSizeSupported(sizeSupported: SizeSupported?)
    }

}
