/*
 * Runs CameraServiceV0 end to end from HomeActivity's record tab under Robolectric, with shadows
 * that make the camera stack behave more like a device. The preview's holder owns a Surface, the
 * camera reports focus, flash and optional zoom modes and can refuse to open, and the recorder
 * keeps its orientation hint and fails prepare, start or stop when the companion flags ask it to.
 * setUp resets those flags, seeds preferences, creates the service and hands its binder to
 * bindService, and builds HomeActivity before it subscribes the test to the bus. startRecording
 * drives a start through surfaceUp, which fires the surface callbacks and a first preview frame.
 * assertStopped checks the end state every stop shares: the cause no later than the completion
 * event, the start status stored, no overlay and the foreground ended.
 */
package com.peltatia.recordbackground.service.v0

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.hardware.Camera
import android.media.AudioManager
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.media.VolumeProvider
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.host.MediaStoreProvider
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.SizeScreen
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.home.freshEventBus
import com.peltatia.recordbackground.home.listed
import com.peltatia.recordbackground.home.waitFor
import com.peltatia.recordbackground.service.HardKeyManager
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import com.peltatia.recordbackground.service.camera.CameraPreview
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.time.Duration

/**
 * The shadows listed in Config replace Robolectric's own for every test in this class; the V2 test
 * borrows DeviceRecorder the same way for a single test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraServiceV0Test.DeviceSurfaceView::class, CameraServiceV0Test.DeviceCamera::class,
    CameraServiceV0Test.DeviceRecorder::class])
class CameraServiceV0Test {
    /** As on a device, the preview's holder has a Surface (Robolectric's has none). */
    @Implements(SurfaceView::class)
    class DeviceSurfaceView : ShadowSurfaceView() {
        /**
         * One holder per shadowed SurfaceView, returning the same Surface on every call.
         */
        private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
            private val surface = Surface()
            override fun getSurface() = surface
        }

        @Implementation
        override fun getHolder(): SurfaceHolder = holder
        /**
         * getHolder and getFakeSurfaceHolder return the same object, so the callbacks the preview
         * registers are the ones surfaceUp fires.
         */
        override fun getFakeSurfaceHolder(): ShadowSurfaceView.FakeSurfaceHolder = holder
    }

    /** A back camera that lists the focus and flash modes the recorder uses. */
    @Implements(Camera::class)
    class DeviceCamera : ShadowCamera() {
        /**
         * Builds on the base parameters each time they are read and adds the mode lists the
         * recorder looks for.
         */
        @Implementation
        override fun getParameters(): Camera.Parameters = super.getParameters().apply {
            set("focus-mode-values", "auto,continuous-video")
            set("flash-mode-values", "off,torch")
            // Zoom is offered only when a test sets zoomable; with max-zoom 10, a touch halfway
            // down the bar gives zoom 5.
            if (zoomable) { set("zoom-supported", "true"); set("max-zoom", 10) }
        }

        /** Another app holds the camera: opening it fails, as on a device. */
        @Implementation
        fun __constructor__() {
            // Throwing from the constructor makes opening the camera fail, which the service
            // reports as ERROR_CAMERA_OPEN_ERROR in the test below.
            if (busy) throw RuntimeException("Fail to connect to camera service")
        }

        /**
         * These flags are shared by every shadowed camera; setUp sets both back to false before
         * each test.
         */
        companion object {
            var busy = false
            var zoomable = false
        }
    }

    /** Keeps the orientation hint that the recorder hands to native code; fails as a device may. */
    @Implements(MediaRecorder::class)
    class DeviceRecorder : ShadowMediaRecorder() {
        @Implementation
        fun setOrientationHint(degrees: Int) {
            // Keeps the last hint any recorder received; -1 means none has been set.
            hint = degrees
        }

        @Implementation
        override fun prepare() {
            // Fails before the base prepare runs.
            if (failPrepare) throw IOException("prepare failed")
            super.prepare()
        }

        @Implementation
        override fun start() {
            // Each failing start uses up one of failStarts and remembers its recorder in failed,
            // so a test can check that the service released it.
            if (failStarts > 0) { failStarts--; failed = this; throw IllegalStateException("start failed") }
            super.start()
        }

        @Implementation
        override fun stop() {
            // Fails before the base stop runs.
            if (failStop) throw RuntimeException("stop failed")
            super.stop()
        }

        /**
         * setUp resets failPrepare, failStarts and failStop before each test.
         */
        companion object {
            var hint = -1
            var failPrepare = false
            var failStarts = 0
            var failStop = false
            var failed: ShadowMediaRecorder? = null
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests seed settings in this file before HomeActivity starts, and read back the status, paths
     * and counts the app stores there.
     */
    private val pref = app.getSharedPreferences(app.packageName + "Pref", Context.MODE_PRIVATE)
    /**
     * Free space is faked for this folder, and paths saved under save root 1 must lie inside it.
     */
    private val saveDir = app.getExternalFilesDir(null)!!
    /**
     * Every RecordEvent delivered to onEvent while the test is subscribed, in posting order.
     */
    private val events = mutableListOf<RecordEvent>()
    private lateinit var service: ServiceController<CameraServiceV0>
    private lateinit var home: ActivityController<HomeActivity>

    @Subscribe
    fun onEvent(event: RecordEvent) {
        events += event
    }

    @Before
    fun setUp() {
        freshEventBus()
        DeviceCamera.busy = false
        DeviceCamera.zoomable = false
        // The shadow flags live in companion objects, so each test starts them from a known state.
        DeviceRecorder.failPrepare = false; DeviceRecorder.failStarts = 0; DeviceRecorder.failStop = false
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE)
        // Lets the service add its overlay window with the preview.
        ShadowSettings.setCanDrawOverlays(true)
        // A back camera whose sensor is mounted at 90 degrees; the orientation test relies on that
        // value.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // Registers 100,000 total, free and available blocks; a later call with 10 free and
        // available blocks triggers the low-storage stop.
        ShadowStatFs.registerStats(saveDir, 100_000, 100_000, 100_000)
        // Version 132 keeps these through HomeActivity's clear; save root 1 is the app's temporary folder.
        pref.edit().putInt("KEY_VERSION_CODE", 132).putBoolean("PREF_KEY_SHOW_HELP_NEW2", false)
            .putInt("KEY_SAVE_ROOT", 1).putString("PREF_SELECT_CAMERA_QUALITY_V0_0", "1280x720x5").commit()
        // The service is only created, not started; its binder goes to bindService so HomeActivity
        // binds to this very instance.
        service = Robolectric.buildService(CameraServiceV0::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CameraServiceV0::class.java), service.get().onBind(null))
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Lets the work the launch posted finish before the test subscribes.
        idle()
        // Subscribing after the launch keeps launch-time events out of the list.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // The activity goes through pause and stop before destroy, and only then is the service
        // destroyed.
        home.pause().stop().destroy()
        service.destroy()
    }

    /**
     * With the default of 0 it runs only tasks already due; a positive ms also advances the clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every click is followed by an idle, so the service's reaction has run before the assertions.
     */
    private fun click(id: Int) = home.get().findViewById<View>(id).performClick().also { idle() }

    /**
     * -1 means the service has not stored a status yet.
     */
    private fun status() = pref.getInt("V0_KEY_PREF_RECODING_STATUS", -1)

    private fun overlayPreview(): CameraPreview? {
        val wm = app.getSystemService(WindowManager::class.java)
        // Searches every view the shadow WindowManager holds for the preview; returns null once
        // the overlay is removed, which assertStopped checks.
        return (Shadow.extract(wm) as ShadowWindowManagerImpl).views.firstNotNullOfOrNull { it.findViewById(R.id.cameraView) }
    }

    /** The surface comes up and the first preview frame arrives, as on a device. */
    private fun surfaceUp(preview: CameraPreview) {
        // This shadow's holder is the one the preview registered its callback with.
        val holder = Shadow.extract<DeviceSurfaceView>(preview).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // Reports a 270 by 480 surface with format 0.
        holder.emitSurfaceChanged(0, 270, 480)
        // Delivers an empty frame through the preview callback of the camera the preview opened,
        // the first frame it sees.
        shadowOf(ReflectionHelpers.getField<Camera>(preview, "camera")).invokePreviewCallback(ByteArray(0))
        // 100 ms of looper time lets the delayed work after the first frame run.
        idle(100)
    }

    /**
     * The default start taps the record tab's start button; other tests pass an alarm request or a
     * volume key instead.
     */
    private fun startRecording(start: () -> Unit = { click(R.id.StartService) }): CameraPreview {
        events.clear()
        start()
        // The overlay must already exist after the start, before the surface comes up.
        val preview = overlayPreview()!!
        surfaceUp(preview)
        assertTrue(events.any { it.code == RecordEventType.RECORDING_VIDEO.ordinal })
        assertEquals(CameraServiceV0.RecordingStatus.ENABLE_STOP.ordinal, status())
        return preview
    }

    private fun assertStopped(cause: RecordEventType) {
        val codes = events.map { it.code }
        val done = codes.indexOf(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal)
        // The cause must be posted no later than the completion event; when the cause is
        // RECORD_THE_VIDEO_COMPLETED itself, both indexes are equal and the check still passes.
        assertTrue(done >= 0 && codes.indexOf(cause.ordinal) in 0..done)
        assertEquals(CameraServiceV0.RecordingStatus.ENABLE_START.ordinal, status())
        assertNull(overlayPreview())
        // The service must also have left the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun startAndStopFromTheRecordTab() {
        // A stop before the first preview frame still frees the camera for the next start.
        click(R.id.StartService)
        // The camera is opened as soon as the overlay appears, before any surface or frame.
        val camera = ReflectionHelpers.getField<Camera>(overlayPreview(), "camera")
        click(R.id.StopService)
        assertTrue(shadowOf(camera).isReleased)

        startRecording()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        events.clear()
        click(R.id.StopService)
        assertStopped(RecordEventType.RECORD_THE_VIDEO_COMPLETED)
        assertEquals("1video", home.get().findViewById<TextView>(R.id.videoNumber).text.toString())
        val path = pref.getString("KEY_SAVE_PATH_SHOOTING", "")!!
        assertTrue(path.startsWith(saveDir.path))
        // The new temporary video is stored as its path in parentheses, and the list root follows
        // save root 1.
        assertEquals("($path)", pref.getString("PREF_NEW_VIDEO_TEMPORARY", ""))
        assertEquals(1, pref.getInt("PREF_KEY_lIST_VIDEO_ROOT", -1))
    }

    @Test
    fun flashAndVolumeKeyMessages() {
        // Flash switched on before the start makes the recording camera use torch mode.
        click(R.id.swUsingFlash)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, startRecording().parameters!!.flashMode)
        click(R.id.StopService)

        val audio = app.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The volume starts at its maximum, so the next steps press up while already at the top.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
        click(R.id.swUsingHardButton)
        // The static media session that HardKeyManager keeps, and its VolumeProvider, are reached
        // by reflection; onAdjustVolume(1) and onAdjustVolume(-1) act as the volume up and down
        // presses.
        val session = ReflectionHelpers.getStaticField<MediaSessionCompat>(HardKeyManager::class.java, "mediaSession")
        val keys = ReflectionHelpers.getField<VolumeProvider>(session.mediaSession, "mVolumeProvider")
        // A volume-up press starts the recording.
        startRecording { keys.onAdjustVolume(1); idle() }
        events.clear()
        // A volume-down press stops it.
        keys.onAdjustVolume(-1)
        idle()
        assertStopped(RecordEventType.RECORD_THE_VIDEO_COMPLETED)
        // the press up at full volume left the level there, so the press down lowered it
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click(R.id.swUsingHardButton)
        // Turning the switch off releases the static media session.
        assertNull(ReflectionHelpers.getStaticField(HardKeyManager::class.java, "mediaSession"))

        // without the microphone permission the switch goes back to off and arms no volume keys
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.swUsingHardButton)
        assertFalse(home.get().findViewById<CompoundButton>(R.id.swUsingHardButton).isChecked)
        assertNull(ReflectionHelpers.getStaticField(HardKeyManager::class.java, "mediaSession"))
        // A volume-up key sent straight to the activity starts no recording either.
        home.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        idle()
        assertEquals(CameraServiceV0.RecordingStatus.ENABLE_START.ordinal, status())
        assertNull(overlayPreview())
    }

    @Test
    fun zoomBarOfAMovedPreviewSettlesAndSetsTheCameraZoom() {
        DeviceCamera.zoomable = true
        // The stored preview position; the drag below adds to it.
        pref.edit().putInt("KEY_GET_POSITION_PREVIEW_X", 197).putInt("KEY_GET_POSITION_PREVIEW_Y", -287).commit()
        val preview = startRecording {
            home.get().findViewById<View>(R.id.StartService).performClick()
            val looper = shadowOf(Looper.getMainLooper())
            // Runs at most 100 queued tasks one at a time; if the layout listener kept posting new
            // work, the looper would not be idle afterwards.
            repeat(100) { if (!looper.isIdle) looper.runOneTask() }
            assertTrue(looper.isIdle) // the zoom bar's layout listener settles
        }
        val bar = preview.rootView.findViewById<View>(R.id.seekBar)
        // With zoom supported, the zoom bar is shown.
        assertEquals(View.VISIBLE, bar.visibility)

        // a touch halfway down the bar's seek range gives half the camera's zoom
        val icon = preview.rootView.findViewById<View>(R.id.icSeekBar)
        val params = preview.rootView.layoutParams as WindowManager.LayoutParams
        // The raw y of the middle of the bar's seek range: half of the bar height minus the icon
        // height plus SEEK_OFFSET, shifted by the window's y, half the screen height and the bar's
        // y less half its height. With max-zoom 10, this maps to zoom 5.
        val y = (bar.height - icon.height + CameraOverlay.SEEK_OFFSET) / 2f + params.y + SizeScreen.getHeight() / 2 + bar.y - bar.height / 2
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, y, 0))
        assertEquals(5, ReflectionHelpers.getField<Camera>(preview, "camera").parameters.zoom)
        assertEquals("5", preview.rootView.findViewById<TextView>(R.id.tvZoom).text.toString())

        // dragging the preview moves and keeps it, and its lift opens no home screen
        shadowOf(app).clearNextStartedActivities()
        // One down time for the whole gesture, so the three events form a single drag.
        val t = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 10f, 10f),
                Triple(MotionEvent.ACTION_MOVE, 40f, 60f), Triple(MotionEvent.ACTION_UP, 40f, 60f))) {
            // The drag moves 30 px right and 50 px down, so the window goes from 197, -287 to 227,
            // -237, as asserted in both the layout params and the preferences.
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        idle()
        assertEquals(227 to -237, params.x to params.y)
        assertEquals(227 to -237, pref.getInt("KEY_GET_POSITION_PREVIEW_X", 0) to pref.getInt("KEY_GET_POSITION_PREVIEW_Y", 0))
        // The lift at the end of a drag starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun recorderStartsOnceAndItsFailuresFreeIt() {
        // a start that fails is retried once with the camera's high profile, and counts once
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
            0, CamcorderProfile.QUALITY_HIGH, 2, 2, 10_000_000, 30, 1920, 1080, 3, 128_000, 44_100, 2))
        DeviceRecorder.failStarts = 1
        val preview = startRecording()
        // The recorder whose start failed has been released before the retry.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.failed!!.state)
        assertEquals(1, events.count { it.code == RecordEventType.RECORDING_VIDEO.ordinal })
        assertEquals("00:00:01", preview.rootView.findViewById<TextView>(R.id.tvTime).text.toString())
        // The retry's profile replaces the stored quality choice for this camera.
        assertEquals("1920x1080x1", pref.getString("PREF_SELECT_CAMERA_QUALITY_V0_0", ""))

        // the surface coming up again keeps the running recorder
        val recorder = ReflectionHelpers.getField<MediaRecorder>(preview, "mediaRecorder")
        surfaceUp(preview)
        assertSame(recorder, ReflectionHelpers.getField(preview, "mediaRecorder"))
        assertEquals(1, events.count { it.code == RecordEventType.RECORDING_VIDEO.ordinal })

        // a stop that fails still releases the recorder, so the camera is free
        DeviceRecorder.failStop = true
        events.clear()
        click(R.id.StopService)
        assertStopped(RecordEventType.ERROR_CAMERA_RECORD)
        // Even though stop fails, the recorder ends released and the stop reports
        // ERROR_CAMERA_RECORD.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)

        // a prepare that fails ends the start with the error
        DeviceRecorder.failStop = false; DeviceRecorder.failPrepare = true
        events.clear()
        click(R.id.StartService)
        // The failing prepare comes once the surface is up, and no RECORDING_VIDEO is posted.
        surfaceUp(overlayPreview()!!)
        assertStopped(RecordEventType.ERROR_CAMERA_RECORD)
        assertTrue(events.none { it.code == RecordEventType.RECORDING_VIDEO.ordinal })
    }

    @Test
    fun forcedStopsEndTheRecording() {
        // The duration limit counts from the start time the service stores, so the storage checks
        // of the first seconds leave a 60 s recording running.
        pref.edit().putInt("PREF_KEY_VIDEO_DURATION", 60).commit()
        val preview = startRecording()
        // Five seconds in, well under the 60 s limit, the recording is still running and no forced
        // stop has been posted.
        idle(5_000)
        assertEquals(CameraServiceV0.RecordingStatus.ENABLE_STOP.ordinal, status())
        assertTrue(events.none { it.code == RecordEventType.FORCED_STOP_RECORD.ordinal })

        // The overlay's stop icon ends the recording with FORCED_STOP_RECORD.
        preview.rootView.findViewById<View>(R.id.iconStop).performClick()
        idle()
        assertStopped(RecordEventType.FORCED_STOP_RECORD)

        startRecording()
        // With only 10 available blocks left, the storage check stops the recording with
        // LOW_STORAGE within five seconds.
        ShadowStatFs.registerStats(saveDir, 100_000, 10, 10)
        idle(5_000)
        assertStopped(RecordEventType.LOW_STORAGE)
    }

    @Test
    fun alarmRequestStartsAndEvictedCameraEndsWithWarningOnNextStart() {
        val preview = startRecording {
            // A start request on the bus, as the alarm posts it, starts the recording just as the
            // button does.
            EventBus.getDefault().post(RecordEvent(RecordEventType.REQUEST_START_RECORD.ordinal))
            idle()
        }
        events.clear()
        val camera = ReflectionHelpers.getField<Camera>(preview, "camera")
        // Calls the error callback the service set on the camera with CAMERA_ERROR_EVICTED, the
        // error the camera API reports when another client takes the camera.
        ReflectionHelpers.getField<Camera.ErrorCallback>(camera, "mErrorCallback").onError(Camera.CAMERA_ERROR_EVICTED, camera)
        idle()
        assertStopped(RecordEventType.ERROR_CAMERA_EVICTED)
        assertTrue(shadowOf(camera).isReleased)

        // A new HomeActivity built after the eviction shows the warning dialog.
        home.pause().stop().destroy()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_noi_dung).text
        assertEquals(app.getString(R.string.warning_unlock_face), text.toString())
    }

    @Test
    fun cameraChoiceAndPreviewModeApplyToTheNextRecording() {
        // Adds a front camera as id 1, with its own stored quality and a matching profile at
        // 2,000,000 bit/s.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        pref.edit().putString("PREF_SELECT_CAMERA_QUALITY_V0_1", "640x480x4").commit()
        ShadowCamcorderProfile.addProfile(1, 4, ShadowCamcorderProfile.createProfile(
            0, 4, 2, 2, 2_000_000, 30, 640, 480, 3, 128_000, 44_100, 2))
        val flash = home.get().findViewById<View>(R.id.swUsingFlash)
        startRecording()
        events.clear()
        // Picking the front camera while recording ends the recording, stores camera 1 and hides
        // the flash switch.
        click(R.id.rbCamTr)
        assertStopped(RecordEventType.RECORD_THE_VIDEO_COMPLETED)
        assertEquals(1, pref.getInt("KEY_TYPE_CAMERA_V0", 0))
        assertEquals(View.INVISIBLE, flash.visibility)
        val front = startRecording()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // the front camera's own profile sets the video bit rate
        assertEquals(2_000_000, shadowOf(ReflectionHelpers.getField<MediaRecorder>(front, "mediaRecorder")).videoEncodingBitRate)

        // floating preview off: the next overlay is a 1x1 px preview without controls
        events.clear()
        // Unchecking the preview box also ends the running recording and stores KEY_PREF_SMAILL as
        // false.
        click(R.id.cbPreview)
        assertStopped(RecordEventType.RECORD_THE_VIDEO_COMPLETED)
        assertFalse(pref.getBoolean("KEY_PREF_SMAILL", true))
        val preview = startRecording()
        assertEquals(1 to 1, preview.layoutParams.width to preview.layoutParams.height)
        assertEquals(View.GONE, preview.rootView.findViewById<View>(R.id.iconStop).visibility)

        // The back camera stores type 0 and shows the flash switch again, and the next start opens
        // camera 0.
        click(R.id.rbCamSau)
        assertEquals(0, pref.getInt("KEY_TYPE_CAMERA_V0", 1))
        assertEquals(View.VISIBLE, flash.visibility)
        startRecording()
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
    }

    @Test
    fun orientationTogglesWhenIdleAndAfterTheStopWhileRecording() {
        val landscape = Constants.OrientationRecord.LANDSCAPE.ordinal
        // While no recording runs, the tap stores landscape at once.
        click(R.id.btOrientation)
        assertEquals(landscape, pref.getInt("PREF_ORIENTATION", -1))
        // After 1.1 s of looper time, the main content is rotated 90 degrees.
        idle(1_100)
        assertEquals(90f, home.get().findViewById<View>(R.id.ctMainContent).rotation)
        startRecording()
        assertEquals(0, DeviceRecorder.hint) // the back sensor is at 90

        events.clear()
        // performClick without an idle, so the check right after it sees the value from before the
        // stop completes.
        home.get().findViewById<View>(R.id.btOrientation).performClick()
        assertEquals(landscape, pref.getInt("PREF_ORIENTATION", -1)) // waits for the saved video
        idle()
        assertStopped(RecordEventType.RECORD_THE_VIDEO_COMPLETED)
        assertEquals(Constants.OrientationRecord.PORTRAIT.ordinal, pref.getInt("PREF_ORIENTATION", -1))
        startRecording()
        // Portrait on the same back camera gives hint 90.
        assertEquals(90, DeviceRecorder.hint)
    }

    @Test
    fun cameraHeldByAnotherAppEndsTheStartAndTheWarningClosesHome() {
        DeviceCamera.busy = true
        events.clear()
        // The open fails in the constructor, so the start ends with ERROR_CAMERA_OPEN_ERROR, the
        // start status stored, no overlay and the foreground ended.
        click(R.id.StartService)
        assertTrue(events.any { it.code == RecordEventType.ERROR_CAMERA_OPEN_ERROR.ordinal })
        assertEquals(CameraServiceV0.RecordingStatus.ENABLE_START.ordinal, status())
        assertNull(overlayPreview())
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later),
            dialog.findViewById<TextView>(R.id.tv_noi_dung).text.toString())
        // OK on the warning finishes HomeActivity.
        dialog.findViewById<View>(R.id.btOk).performClick()
        assertTrue(home.get().isFinishing)
    }

    @Test
    fun galleryRecordingIsFinishedInMediaStoreAndListedInTheVideoTab() {
        // Registers MediaStoreProvider under the "media" authority, so gallery inserts and queries
        // have a provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        // Save root 0 makes the saved path a content Uri instead of a file path.
        pref.edit().putInt("KEY_SAVE_ROOT", 0).commit()
        startRecording()
        val uri = Uri.parse(pref.getString("KEY_SAVE_PATH_SHOOTING", ""))
        // Metadata for that Uri reports 4,000 ms, which the video tab later shows as the duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        click(R.id.StopService)
        assertEquals("($uri)", pref.getString("PREF_NEW_VIDEO_GALLERY", ""))
        // The list root follows save root 0.
        assertEquals(0, pref.getInt("PREF_KEY_lIST_VIDEO_ROOT", -1))

        // Switches the pager to its second page, the video tab, without animation.
        home.get().findViewById<ViewPager2>(R.id.vpHome).setCurrentItem(1, false)
        val list = home.get().findViewById<RecyclerView>(R.id.rvListVideo)
        // The list fills asynchronously, so the test waits until it has an entry.
        waitFor { listed(list).isNotEmpty() }
        val video = listed(list).single()
        assertEquals(uri, video.contentUri)
        assertEquals(4000L, video.videoDuration)
    }
}
