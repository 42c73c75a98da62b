/*
 * A bound foreground service that records video with Camera2 into a MediaRecorder surface. A start
 * runs openCamera. Once the device opens, prepareRecorder and configureOutput run, then
 * createSession, whose first configured session starts the recorder, the per-second timer, the
 * storage check and the battery receiver. stopRecording finishes and registers the file and posts
 * the completion count, and releaseAll returns every resource to idle; a failure at any step posts
 * an error event and goes through the same release. Most settings are read from Pref at each
 * start, so a change applies to the next recording, and the starting and recording flags keep
 * starts from overlapping.
 */
package com.peltatia.recordbackground.service.v2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.ConstantsKt
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.SizeScreen
import com.peltatia.recordbackground.common.StorageUtil
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.model.SizeSupported
import com.peltatia.recordbackground.service.HardKeyManager
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.RandomAccessFile

/**
 * The Camera2 recorder of the new version. FragmentCamera binds it and sends messages 1-5
 * (SHOOTING, SEND_CHANGE_CAMERA, SEND_SELECTED_FLASH, SEND_SELECTED_HARD_BUTTON,
 * SEND_RESIZE_PREVIEW). All camera and recorder callbacks run on the main looper. Like
 * FragmentCamera, it needs API 26.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
class CameraServiceV2 : Service() {

    /**
     * Main-looper handler for camera callbacks, the timer, the storage check and posted restarts,
     * so every state change runs on one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Messages from the bound client are handled on the main looper as well, and returning true
     * marks each one as handled.
     */
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        handleMessage(msg)
        true
    })

    private lateinit var cameraManager: CameraManager
    /**
     * Set from onOpened, or from the loss and error callbacks, until closeCamera. createSession
     * and onConfigured check it to drop work that arrives after a release.
     */
    internal var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    internal var captureBuilder: CaptureRequest.Builder? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * configureOutput opens one of these two: a descriptor for a MediaStore row, or a
     * RandomAccessFile for a path. closeOutput closes whichever is held.
     */
    private var outputFd: ParcelFileDescriptor? = null
    private var outputFile: RandomAccessFile? = null
    /**
     * configureOutput resets both. The path is set for file-based roots and the Uri for a gallery
     * row from Q.
     */
    private var outputPath: String? = null
    private var outputUri: Uri? = null
    /**
     * The folder the storage check measures. While it is null, low storage is never reported.
     */
    private var saveDirectory: File? = null
    /**
     * Chosen in openCamera before the device opens. prepareRecorder sizes the recorder from it and
     * showPreview sizes the preview from it.
     */
    private var recordSize: SizeSupported? = null

    // starting covers the time between the start request and the first configured session
    private var starting = false
    /**
     * True only after MediaRecorder.start succeeds. stopRecording does nothing while it is false.
     */
    private var recording = false
    /**
     * The FlashMode ordinal from the last flash message. It is not read from preferences, so a new
     * service starts with no flash.
     */
    private var flashMode = FlashMode.NO_FLASH.ordinal
    /**
     * Uptime at the user's start. The size-limit restart calls openCamera directly and leaves this
     * value alone, so the clock and the duration limit keep counting.
     */
    private var startUptime: Long = 0
    /**
     * Counts the videos stopped and registered without error by this service instance.
     */
    private var videoCount = 0

    private var previewView: View? = null
    private var previewSurface: Surface? = null

    override fun onCreate() {
        super.onCreate()
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Registered here and unregistered in onDestroy, so alarm requests reach the service for
        // as long as it exists.
        EventBus.getDefault().register(this)
        // The volume-key choice made before this service existed is applied at once.
        updateHardButton()
    }

    override fun onBind(intent: Intent?): IBinder {
        // Only the video function (0) exists.
        AppLog.e(TAG, "onBind KEY_FUNC_CAMERA ${intent?.getIntExtra("KEY_FUNC_CAMERA", ConstantsKt.FUNC_VIDEO)}")
        return messenger.binder
    }

    /**
     * A running recording is stopped so that its file is finished. Otherwise releaseAll still
     * frees a camera that is in the middle of opening.
     */
    override fun onDestroy() {
        if (recording) stopRecording() else releaseAll()
        HardKeyManager.releaseMediaSession()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun handleMessage(msg: Message) {
        when (msg.what) {
            // A toggle
            ConstantsKt.SHOOTING -> if (recording) stopRecording() else startRecording()
            // The fragment has stored the new camera id (or the new orientation is pending); a running
            // recording ends and the next one uses them.
            ConstantsKt.SEND_CHANGE_CAMERA -> if (recording) stopRecording()
            ConstantsKt.SEND_SELECTED_FLASH -> {
                // A missing payload, or one that is not an Int, falls back to no flash.
                flashMode = msg.obj as? Int ?: FlashMode.NO_FLASH.ordinal
                // With a live session the flash changes at once. Without one, the mode waits for
                // the next setRepeatingRequest.
                if (captureSession != null) setRepeatingRequest()
            }
            ConstantsKt.SEND_SELECTED_HARD_BUTTON -> updateHardButton()
            // KEY_SHOW_PREVIEW holds the new choice
            ConstantsKt.SEND_RESIZE_PREVIEW -> if (recording) {
                // Turning the preview on adds the overlay, and its texture callback rebuilds the
                // session. Turning it off rebuilds the session on the recorder surface alone, and
                // onConfigured then removes the overlay.
                if (Pref.getBoolean(this, "KEY_SHOW_PREVIEW", false)) showPreview() else createSession()
            }
        }
    }

    /**
     * The alarm asks the running recorder to start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        // A request that arrives while a start is still opening the camera is dropped by the
        // starting guard in startRecording.
        if (event?.code == RecordEventType.REQUEST_START_RECORD.ordinal && !recording) {
            startRecording()
        }
    }

    /**
     * Reads the stored choice each time, so the same call serves onCreate and the toggle message.
     */
    private fun updateHardButton() {
        if (Pref.getBoolean(this, "KEY_HARD_BUTTON", false)) {
            // Volume up starts, volume down stops.
            HardKeyManager.createMediaSession(this, {
                // The guards on both keys make a repeated press do nothing.
                if (!recording) startRecording()
            }, {
                if (recording) stopRecording()
            }, TAG)
        } else {
            HardKeyManager.releaseMediaSession()
        }
    }

    /**
     * Wraps an event type ordinal and optional text in a RecordEvent for EventBus subscribers.
     */
    private fun post(type: RecordEventType, message: String?) {
        EventBus.getDefault().post(RecordEvent(type.ordinal, message))
    }

    /**
     * A user start (message 1, volume key, alarm). The duration limit and the clock count from here.
     */
    private fun startRecording() {
        // Both flags are checked because recording turns true only once the recorder starts, well
        // after openCamera returns.
        if (starting || recording) return
        // Set only here and not in openCamera, so a restart at the size limit keeps the original
        // start time.
        startUptime = SystemClock.uptimeMillis()
        openCamera()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // Checked again here because the size-limit restart calls openCamera directly.
        if (starting || recording) return
        // Set before any asynchronous step, so a second request during the open is dropped.
        // startRecorder or releaseAll clears it.
        starting = true
        Util.vibrate(this)
        // The service enters the foreground, with the camera and microphone types from Q, before
        // the camera is opened.
        startForegroundNotification()
        try {
            val ids = cameraManager.cameraIdList
            // The stored id defaults to the first listed camera. An empty list or an id that is
            // not a number throws, and the generic catch reports it as the camera being in use.
            val cameraId = Pref.getInt(this, "PREF_KEY_GET_ID_CAMERA", ids[0].toInt()).toString()
            // Resolved before opening so that prepareRecorder can size the recorder inside
            // onOpened.
            recordSize = resolveQuality(cameraId)
            // Callbacks arrive on the main handler, and the start continues in stateCallback.
            cameraManager.openCamera(cameraId, stateCallback, handler)
        } catch (e: CameraAccessException) {
            // Access errors get a message chosen by their reason. Any other exception is reported
            // as the camera being used by another app.
            AppLog.e(TAG, "openCamera reason ${CameraAccessReasons.getReason(e)}")
            post(RecordEventType.ERROR_CANNOT_ACCESS_THE_CAMERA, CameraAccessMessages.getMessage(e))
            releaseAll()
        } catch (e: Exception) {
            post(RecordEventType.ERROR_CAMERA_OPEN_ERROR, getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later))
            releaseAll()
        }
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            // A failed recorder setup has already posted its own error, so only the release
            // remains.
            if (prepareRecorder()) createSession() else releaseAll()
        }

        // Another app took the camera.
        override fun onDisconnected(camera: CameraDevice) {
            // Stored so that closeCamera can close this device even if onOpened never ran.
            cameraDevice = camera
            // The warning text is stored before the release and the event, so it is already saved
            // when subscribers handle ERROR_CAMERA_EVICTED.
            Pref.putString(this@CameraServiceV2, "PREF_KEY_ERROR_EVICTED_CAMERA", getString(R.string.warning_unlock_face))
            // A recording in progress is finished and saved. A start that is still opening is only
            // released.
            if (recording) stopRecording() else releaseAll()
            post(RecordEventType.ERROR_CAMERA_EVICTED, null)
        }

        override fun onError(camera: CameraDevice, error: Int) {
            cameraDevice = camera
            if (recording) stopRecording() else releaseAll()
            // Every device error code gets the same camera-in-use message.
            post(RecordEventType.ERROR_CAMERA_OPEN_ERROR, getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later))
        }
    }

    /**
     * The size chosen in settings ("WxHxQ" under PREF_SELECT_CAMERA_QUALITY_<id>). Without one it
     * takes the size the settings screen preselects (the last 720-high MediaRecorder size, else
     * the last; 1280x720 when none is listed) and stores it, as the old recorder stores its fallback.
     */
    private fun resolveQuality(cameraId: String): SizeSupported {
        val pref = Pref.getString(this, "PREF_SELECT_CAMERA_QUALITY_$cameraId", "").orEmpty()
        // For example, "1920x1080x8" gives width 1920, height 1080 and quality 8, and extra parts
        // are ignored. An empty string splits into one part, and a non-number throws; both fall
        // through to the default.
        val parts = pref.split("x")
        if (parts.size > 2) {
            try {
                return SizeSupported(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
            } catch (ignored: RuntimeException) {
            }
        }
        // Sizes this camera can feed to a MediaRecorder. A missing configuration map gives an
        // empty list.
        val sizes = cameraManager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(MediaRecorder::class.java).orEmpty()
        // Takes the last 720-high entry in listed order. If 1280x720 and then 960x720 are listed,
        // it takes 960x720.
        val size = sizes.lastOrNull { it.height == 720 } ?: sizes.lastOrNull()
        val result = if (size != null) SizeSupported(size.width, size.height, Util.calculateQuality(size))
        else SizeSupported(1280, 720, CamcorderProfile.QUALITY_720P)
        // Stored so that later starts read it back through the first branch.
        Pref.putString(this, "PREF_SELECT_CAMERA_QUALITY_$cameraId", "${result.width}x${result.height}x${result.quality}")
        return result
    }

    /**
     * Orientation hint from the leftover tables: portrait is rotation 0 and landscape rotation 90.
     * The front image is mirrored, so its landscape turn is read as rotation 270.
     */
    private fun getRecordOrientation(camera: CameraDevice): Int {
        // Any stored value other than LANDSCAPE counts as portrait.
        val landscape = Pref.getInt(this, "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal) ==
                Constants.OrientationRecord.LANDSCAPE.ordinal
        // A camera with no LENS_FACING value uses the other table.
        return when (cameraManager.getCameraCharacteristics(camera.id).get(CameraCharacteristics.LENS_FACING)) {
            CameraMetadata.LENS_FACING_BACK -> CameraOrientationMaps.getBackOrientations()
                .get(if (landscape) Surface.ROTATION_90 else Surface.ROTATION_0)
            CameraMetadata.LENS_FACING_FRONT -> CameraOrientationMaps.getFrontOrientations()
                .get(if (landscape) Surface.ROTATION_270 else Surface.ROTATION_0)
            else -> CameraOrientationMaps.getOtherOrientations()
                .get(if (landscape) Surface.ROTATION_90 else Surface.ROTATION_0)
        }
    }

    private fun prepareRecorder(): Boolean {
        // openCamera sets recordSize before it asks for the device, so the size is present
        // whenever onOpened calls this.
        val size = recordSize!!
        val recorder = MediaRecorder()
        // Stored before configuration, so that after a failure below closeCamera can still reset
        // and release it.
        mediaRecorder = recorder
        // The sources and the output format come first, because MediaRecorder requires them before
        // the output file and encoder settings.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        try {
            // Any failure to create the file or gallery row is reported as ERROR_CREATE_PATH, and
            // the start is abandoned.
            configureOutput(recorder)
        } catch (e: Exception) {
            post(RecordEventType.ERROR_CREATE_PATH, "configureOutput ${e.message}")
            return false
        }
        recorder.setVideoSize(size.width, size.height)
        recorder.setVideoFrameRate(30)
        // A stored 0 means mono; any other value means stereo.
        recorder.setAudioChannels(if (Pref.getInt(this, "PREF_KEY_TYPE_AUDIO", 0) == 0) 1 else 2)
        val profile = try {
            // CamcorderProfile takes an int camera id, so the Camera2 id string is parsed. Any
            // failure, including a quality the camera lacks, leaves the profile null.
            CamcorderProfile.get(cameraDevice!!.id.toInt(), size.quality)
        } catch (ignored: Exception) {
            null
        }
        if (profile != null) {
            recorder.setVideoEncodingBitRate(profile.videoBitRate)
            recorder.setVideoEncoder(profile.videoCodec)
        } else {
            // The fixed 8 Mbit/s H.264 settings are used when no profile could be read.
            recorder.setVideoEncodingBitRate(8_000_000)
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        }
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioEncodingBitRate(128000)
        recorder.setAudioSamplingRate(44100)
        // The orientation hint is set before prepare, since the recorder writes it into the file.
        recorder.setOrientationHint(getRecordOrientation(cameraDevice!!))
        // The info listener below restarts into a new file when this limit comes near.
        recorder.setMaxFileSize(RecordingConstants.MAX_FILE_SIZE_BYTES)
        // Only reports the error; the recording is not stopped here.
        recorder.setOnErrorListener { _, what, _ ->
            post(RecordEventType.ERROR_CAMERA_RECORD, "mediaRecorder error listener $what")
        }
        // Near the size limit the video is closed and a new one started; the duration limit and
        // the clock keep counting from the user's start.
        recorder.setOnInfoListener { _, what, _ ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING) {
                // Posted, so the stop and the reopen run outside the recorder's own callback.
                handler.post {
                    // Skipped if the recording has already ended by the time the block runs.
                    if (recording) {
                        // stopRecording saves this file, counts it and releases the camera.
                        // openCamera then starts the next file without touching startUptime.
                        stopRecording()
                        openCamera()
                    }
                }
            }
        }
        try {
            // prepare fails if any setting above is unsupported, and the error goes out as
            // ERROR_CAMERA_RECORD.
            recorder.prepare()
        } catch (e: Exception) {
            post(RecordEventType.ERROR_CAMERA_RECORD, "prepare ${e.message}")
            return false
        }
        return true
    }

    /**
     * Save roots as in the old recorder: 0 gallery (MediaStore from Q, public folder before),
     * 1 app folder, 2 SD card. An SD card that is missing, an unknown root, or a gallery row that
     * cannot be made switches KEY_SAVE_ROOT to 1. File paths are opened here (the file exists
     * from the start), so the recorder always writes through a descriptor.
     */
    private fun configureOutput(recorder: MediaRecorder) {
        // Reset so that nothing from the previous recording is reused.
        outputPath = null
        outputUri = null
        when (Pref.getInt(this, "KEY_SAVE_ROOT", 0)) {
            0 -> {
                // While saving to the gallery, a video list pointing at the app folder or SD card
                // is set back to the gallery.
                if (Pref.getInt(this, "PREF_KEY_lIST_VIDEO_ROOT", 0) in 1..2) {
                    Pref.putInt(this, "PREF_KEY_lIST_VIDEO_ROOT", 0)
                }
                // For gallery saves the storage check measures the app's external files folder.
                saveDirectory = getExternalFilesDir(null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q the video goes into a new MediaStore row, which is written through
                    // its read-write descriptor.
                    outputUri = VideoFileHelper.insertVideoIntoMediaStore(this)
                    if (outputUri != null) {
                        outputFd = contentResolver.openFileDescriptor(outputUri!!, "rw")
                    } else {
                        // Without a row the video goes to the app folder, and the save root
                        // becomes 1 for later starts as well.
                        useAppFolder()
                    }
                } else {
                    outputPath = VideoFileHelper.getPublicVideoPath(this)
                }
            }
            2 -> {
                // Null when no SD card folder is available.
                val file: File? = VideoFileHelper.getSecondaryVideoDir(this)
                if (file != null) {
                    saveDirectory = file
                    outputPath = VideoFileHelper.createVideoFile(this, file).absolutePath
                    // The video list follows the SD card root.
                    Pref.putInt(this, "PREF_KEY_lIST_VIDEO_ROOT", 2)
                } else {
                    useAppFolder()
                }
            }
            else -> useAppFolder()
        }
        val path = outputPath
        // With no path set, the descriptor opened in the MediaStore branch is the only output.
        if (path != null) {
            outputFile = RandomAccessFile(path, "rw")
            recorder.setOutputFile(outputFile!!.fd)
        } else {
            recorder.setOutputFile(outputFd!!.fileDescriptor)
        }
    }

    /**
     * Closes whichever output is open and nulls both fields, so a second call does nothing.
     */
    private fun closeOutput() {
        outputFd?.close()
        outputFd = null
        outputFile?.close()
        outputFile = null
    }

    /**
     * Switches both the save root and the video list to the app folder, and the change persists
     * for later starts.
     */
    private fun useAppFolder() {
        Pref.putInt(this, "KEY_SAVE_ROOT", 1)
        Pref.putInt(this, "PREF_KEY_lIST_VIDEO_ROOT", 1)
        outputPath = VideoFileHelper.getAppVideoPath(this)
        // The storage check then watches the folder that holds the file.
        saveDirectory = File(outputPath!!).parentFile
    }

    /**
     * (Re)builds the capture session on the recorder surface, plus the floating preview's surface
     * when it is shown and ready. The recorder starts on the first configured session.
     */
    private fun createSession() {
        // No camera means a release has already run, so there is nothing to rebuild.
        val camera = cameraDevice ?: return
        // The preview is included only when it is chosen and the overlay exists. Its surface stays
        // null until the texture is ready, and until then it is left out.
        val showPreview = Pref.getBoolean(this, "KEY_SHOW_PREVIEW", false) && previewView != null
        val surfaces = ArrayList<Surface>()
        // The recorder surface is a target in every session, so recording carries on across
        // rebuilds.
        surfaces.add(mediaRecorder!!.surface)
        if (showPreview) previewSurface?.let { surfaces.add(it) }
        try {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            surfaces.forEach { builder.addTarget(it) }
            @Suppress("DEPRECATION")
            camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // A session that finishes configuring after a release is ignored.
                    if (cameraDevice == null) return
                    captureSession = session
                    captureBuilder = builder
                    setRepeatingRequest()
                    // When the preview is off, the overlay is removed once the session no longer
                    // draws into it.
                    if (!showPreview) removePreview()
                    // Only the first session starts the recorder. Rebuilds for the preview leave
                    // it running.
                    if (!recording) startRecorder()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    post(RecordEventType.ERROR_CONFIGURE_FAILED, "onConfigureFailed")
                    if (recording) stopRecording() else releaseAll()
                }
            }, handler)
        } catch (e: CameraAccessException) {
            AppLog.e(TAG, "createSession reason ${CameraAccessReasons.getReason(e)}")
            post(RecordEventType.ERROR_CANNOT_ACCESS_THE_CAMERA, CameraAccessMessages.getMessage(e))
            if (recording) stopRecording() else releaseAll()
        }
    }

    /**
     * Torch while ALWAYS_FLASH is chosen, off otherwise.
     */
    private fun setRepeatingRequest() {
        // There is no builder before the first session, so a flash message sent earlier only
        // stores the mode.
        val builder = captureBuilder ?: return
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        builder.set(CaptureRequest.FLASH_MODE, if (flashMode == FlashMode.ALWAYS_FLASH.ordinal)
            CameraMetadata.FLASH_MODE_TORCH else CameraMetadata.FLASH_MODE_OFF)
        try {
            // A failure is only logged, and the recording goes on.
            captureSession?.setRepeatingRequest(builder.build(), null, handler)
        } catch (e: Exception) {
            AppLog.e(TAG, "setRepeatingRequest ${e.message}")
        }
    }

    private fun startRecorder() {
        try {
            // If start fails, the camera is released and both flags are cleared, and no completion
            // event is sent.
            mediaRecorder!!.start()
        } catch (e: Exception) {
            post(RecordEventType.ERROR_CAMERA_RECORD, "startRecording ${e.message}")
            releaseAll()
            return
        }
        starting = false
        recording = true
        // Mirrors the recording flag in preferences; releaseAll sets it back to false.
        Pref.putBoolean(this, "KET_RECORD_STATUS", true)
        // The battery broadcast is sticky, so registering delivers the current level at once and a
        // low battery is reported straight away.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        post(RecordEventType.RECORDING_VIDEO, null)
        // The first storage check runs almost at once, and later checks come every 4 s.
        handler.postDelayed(storageCheckRunnable, 10)
        // The first clock tick lands on the next whole second after the start.
        scheduleTimer()
        // The preview is added after the recorder is running, and its texture callback rebuilds
        // the session to include it.
        if (Pref.getBoolean(this, "KEY_SHOW_PREVIEW", false)) showPreview()
    }

    /**
     * Ends the video and registers it as the old recorder does (gallery row, new-video mark of
     * KEY_SAVE_PATH_SHOOTING under the save root). Completion is always reported, with the number
     * of videos this service has saved.
     */
    private fun stopRecording() {
        if (!recording) return
        Util.vibrate(this)
        // Periodic work stops before the recorder does, so no tick or storage event arrives for a
        // stopped recording.
        handler.removeCallbacks(timerRunnable)
        handler.removeCallbacks(storageCheckRunnable)
        // Pairs with registerReceiver in startRecorder, since recording is true only after that
        // call.
        unregisterReceiver(batteryReceiver)
        try {
            // stop throws when no valid data was recorded. The catch reports it, and the finally
            // block still releases and reports completion.
            mediaRecorder!!.stop()
            // Closed before the gallery step, so the file is complete when it is registered.
            closeOutput()
            val root: Int = Pref.getInt(this, "KEY_SAVE_ROOT", 0)
            if (root == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    VideoFileHelper.finishVideoInMediaStore(this, outputUri!!)
                } else {
                    VideoFileHelper.insertVideoIntoGallery(this, outputPath!!)
                }
            }
            // The mark uses the stored KEY_SAVE_PATH_SHOOTING value, not the path just written.
            val videoPath: String? = Pref.getString(this, "KEY_SAVE_PATH_SHOOTING", null)
            when (root) {
                0 -> StorageUtil.addMarkNewVideo(this, "PREF_NEW_VIDEO_GALLERY", videoPath)
                1 -> StorageUtil.addMarkNewVideo(this, "PREF_NEW_VIDEO_TEMPORARY", videoPath)
                2 -> StorageUtil.addMarkNewVideo(this, "PREF_NEW_VIDEO_SDCARD", videoPath)
            }
            // Counted only when both the stop and the registration succeed.
            videoCount++
        } catch (e: Exception) {
            AppLog.e(TAG, "stopRecording ${e.message}")
            post(RecordEventType.ERROR_CAMERA_RECORD, "stopRecording ${e.message}")
        } finally {
            // Runs on success and on failure alike. The service goes idle, and the completion
            // event carries the count either way.
            recording = false
            releaseAll()
            Pref.putBoolean(this, "PREF_NEW_VIDEO_AVAILABLE", true)
            post(RecordEventType.RECORD_THE_VIDEO_COMPLETED, videoCount.toString())
        }
    }

    private fun closeCamera() {
        // Closes the session before the device, then resets and releases the recorder. Each field
        // is nulled, so a repeat call does nothing.
        captureSession?.close()
        captureSession = null
        captureBuilder = null
        cameraDevice?.close()
        cameraDevice = null
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
    }

    /**
     * Back to idle after a stop or a failed start: camera and recorder closed, status false, no
     * notification, no preview.
     */
    private fun releaseAll() {
        closeCamera()
        closeOutput()
        starting = false
        recording = false
        Pref.putBoolean(this, "KET_RECORD_STATUS", false)
        // Any preview overlay goes too, because without a recording there is nothing for it to
        // show.
        removePreview()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun startForegroundNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists changes nothing, so this can run on every start.
        manager.createNotificationChannel(NotificationChannel(
            CameraServiceConstants.CAMERA_SERVICE_NAME, CameraServiceConstants.CAMERA_SERVICE_NAME,
            NotificationManager.IMPORTANCE_LOW))
        // Tapping the notification opens HomeActivity. FLAG_IMMUTABLE is required for
        // PendingIntents from API 31.
        val open = PendingIntent.getActivity(this, 0, Intent(this, HomeActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, CameraServiceConstants.CAMERA_SERVICE_NAME)
            .setSmallIcon(R.mipmap.ic_notication)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.record))
            .setContentIntent(open)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * The floating preview: an overlay window of a quarter of the screen width. When its texture
     * is ready the session is rebuilt to feed it.
     */
    private fun showPreview() {
        // Does nothing when the overlay is already shown or overlay permission is missing, and the
        // recording goes on without a preview.
        if (previewView != null || !Settings.canDrawOverlays(this)) return
        val size = recordSize ?: return
        val view = LayoutInflater.from(this).inflate(R.layout.view_camera_video_preview_v2, null)
        val textureView: TextureView = view.findViewById(R.id.cameraPreview2)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                // The buffer matches the recording size, so preview frames have the recorded
                // shape.
                texture.setDefaultBufferSize(size.width, size.height)
                previewSurface = Surface(texture)
                // Rebuilds the session so that the camera also draws into this surface.
                if (recording) createSession()
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // The surface is dropped so the next session leaves it out. Returning true lets
                // the texture be released.
                previewSurface = null
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        val width = SizeScreen.getWidth() / 4
        // The height is the width scaled by the recording's width-to-height ratio. For 1920x1080
        // on a screen 1080 pixels wide, the width is 270 and the height 270*1920/1080 = 480, a
        // portrait box.
        val params = WindowManager.LayoutParams(width, width * size.width / size.height,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
        previewView = view
    }

    private fun removePreview() {
        previewView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        previewView = null
        previewSurface = null
    }

    /**
     * On each whole second since the user's start: the clock (SHOW_TIME_RECORD) and the duration
     * limit (PREF_KEY_VIDEO_DURATION seconds, -1 unlimited).
     */
    private val timerRunnable: Runnable = Runnable {
        val elapsedMillis = SystemClock.uptimeMillis() - startUptime
        // Truncated to whole seconds, so 3,750 ms shows as 3,000.
        post(RecordEventType.SHOW_TIME_RECORD, Util.videoTime(elapsedMillis / 1000 * 1000))
        val maxDurationSeconds = Pref.getInt(this, "PREF_KEY_VIDEO_DURATION", -1)
        // For example, a limit of 60 stops the recording on the first tick where at least 60,000
        // ms have passed.
        if (maxDurationSeconds != -1 && elapsedMillis >= maxDurationSeconds * 1000L) {
            // stopRecording removes the timer callbacks, and this branch does not reschedule.
            stopRecording()
        } else {
            scheduleTimer()
        }
    }

    private fun scheduleTimer() {
        // Aims at the next whole second after the start. With 2,300 ms elapsed, it schedules
        // (2+1)*1000 = 3,000 ms after startUptime, so the ticks stay aligned and do not drift.
        handler.postAtTime(timerRunnable, startUptime + ((SystemClock.uptimeMillis() - startUptime) / 1000 + 1) * 1000)
    }

    /**
     * Every 4 s while recording; once storage is low it reports LOW_STORAGE and stops checking.
     */
    private val storageCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            val folder = saveDirectory
            // With no folder set, the check keeps repeating and never reports.
            if (folder != null && !VideoFileHelper.hasEnoughStorage(folder)) {
                // After reporting, the runnable does not repost, and the recording is not stopped
                // here.
                post(RecordEventType.LOW_STORAGE, "Limited Storage")
            } else {
                handler.postDelayed(this, 4000)
            }
        }
    }

    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // For example, level 9 of scale 100 gives 9, which is under 10, so BATTERY_LOW is
            // posted on each battery broadcast while the level stays that low.
            if ((level / scale.toFloat() * 100).toInt() < 10) {
                post(RecordEventType.BATTERY_LOW, null)
            }
        }
    }

    companion object {
        private const val TAG = CameraServiceConstants.CAMERA_SERVICE_TAG
        private const val NOTIFICATION_ID = 125

        /**
         * Stopping the service runs onDestroy, which finishes any recording in progress.
         */
        fun stopCameraService(activity: Activity) {
            activity.stopService(Intent(activity, CameraServiceV2::class.java))
        }
    }
}
