/*
 * Tests CameraServiceV2 through HomeActivity on Robolectric's camera2 shadows, with a back camera
 * "0" that has a flash and a front camera "1" without one. setUp grants permissions, adds the
 * cameras, seeds preferences, creates the service and passes its binder to bindService, and
 * registers the RecordEvents collector before the activity is built. Each test drives recording
 * with the single buttonCamera toggle, the alarm's start request or the volume keys. It reads the
 * running state from the KET_RECORD_STATUS preference and the posted event codes. The orientation
 * test reuses V0's DeviceRecorder shadow to see the hint given to the recorder.
 */
package com.peltatia.recordbackground.service.v2

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.provider.Settings
import android.media.VolumeProvider
import android.support.v4.media.session.MediaSessionCompat
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.service.HardKeyManager
import com.peltatia.recordbackground.service.v0.CameraServiceV0Test
import org.junit.Assert.assertNull
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.home.RecordEvents
import com.peltatia.recordbackground.home.freshEventBus
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraServiceV2Test {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName + "Pref", Context.MODE_PRIVATE)
    private val events = RecordEvents()
    private lateinit var serviceController: ServiceController<CameraServiceV2>
    private lateinit var service: CameraServiceV2
    private lateinit var activity: ActivityController<HomeActivity>

    /**
     * Registers a camera with the CameraManager shadow, setting only its facing and whether it has
     * a flash.
     */
    private fun addCamera(id: String, facing: Int, flash: Boolean) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
    }

    @Before
    fun setUp() {
        freshEventBus()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.FOREGROUND_SERVICE)
        addCamera("0", CameraMetadata.LENS_FACING_BACK, true)
        addCamera("1", CameraMetadata.LENS_FACING_FRONT, false)
        // The same seeded settings as the V0 test, plus KEY_USING_OLD_VERSION_125 set to false;
        // save root 1 puts recordings in the app's external files folder, which the first test
        // checks.
        prefs.edit().putInt("KEY_VERSION_CODE", 132).putBoolean("KEY_USING_OLD_VERSION_125", false)
            .putBoolean("PREF_KEY_SHOW_HELP_NEW2", false).putInt("KEY_SAVE_ROOT", 1)
            .putString("PREF_SELECT_CAMERA_QUALITY_0", "1280x720x5").commit()
        // 100000 total, free and available blocks give the recorder room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000)
        // bindService hands over the real service's binder, as the system would
        serviceController = Robolectric.buildService(CameraServiceV2::class.java).create()
        // Kept so tests can read the open camera device and the capture builder directly.
        service = serviceController.get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CameraServiceV2::class.java),
            service.onBind(Intent(app, CameraServiceV2::class.java)))
        // Registered before the activity, yet the first test still sees only RECORDING_VIDEO, so
        // the launch itself posts no event.
        EventBus.getDefault().register(events)
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(events)
        activity.pause().stop().destroy()
        serviceController.destroy()
    }

    /**
     * Fails with a NullPointerException when the id is missing from the current layout.
     */
    private fun <T : View> view(id: Int): T = activity.get().findViewById(id)!!

    /**
     * Runs only the tasks already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Defaults to false when the service has not stored it.
     */
    private fun recording() = prefs.getBoolean("KET_RECORD_STATUS", false)

    /**
     * The same button starts and stops, so two calls make one recording.
     */
    private fun clickRecord() {
        view<Button>(R.id.buttonCamera).performClick()
        idle()
    }

    @Test
    fun recordThenStop_savesVideoInAppFolder() {
        clickRecord()
        assertTrue(recording())
        assertEquals(listOf(RecordEventType.RECORDING_VIDEO.ordinal), events.codes)
        val button = view<Button>(R.id.buttonCamera)
        assertEquals(app.getString(R.string.stop), button.text.toString())
        assertFalse(shadowOf(service).isForegroundStopped)
        // The path saved for the running recording lies directly in the app's external files
        // folder.
        val path = prefs.getString("KEY_SAVE_PATH_SHOOTING", null)!!
        assertEquals(app.getExternalFilesDir(null), File(path).parentFile)

        // Two seconds of looper time show as 00:00:02 on the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("00:00:02", view<TextView>(R.id.tvShowTime).text.toString())

        clickRecord()
        assertFalse(recording())
        assertEquals(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal, events.codes.last())
        assertEquals(app.getString(R.string.start), button.text.toString())
        // On this tab the counter reads "1 video", with a space.
        assertEquals("1 video", view<TextView>(R.id.videoNumber).text.toString())
        assertTrue(File(path).exists())
        assertEquals("($path)", prefs.getString("PREF_NEW_VIDEO_TEMPORARY", ""))
        assertEquals(1, prefs.getInt("PREF_KEY_lIST_VIDEO_ROOT", -1))
        // Ending the recording also leaves the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun changingCamera_endsRecording_nextUsesNewCamera() {
        clickRecord()
        assertEquals("0", service.cameraDevice!!.id)
        // Picking another camera in the spinner ends the running recording.
        view<Spinner>(R.id.spListCamera).setSelection(1)
        idle()
        assertFalse(recording())
        assertEquals(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal, events.codes.last())

        clickRecord()
        assertTrue(recording())
        // The next start opens the newly chosen camera.
        assertEquals("1", service.cameraDevice!!.id)
        // no size chosen for camera 1: the fallback is stored as its choice
        assertEquals("1280x720x5", prefs.getString("PREF_SELECT_CAMERA_QUALITY_1", ""))
    }

    @Test
    fun flashPosition_setsTorchInCaptureRequest() {
        clickRecord()
        val flash = view<Spinner>(R.id.spFlash)
        // The capture builder is read straight from the service while recording; spinner position
        // 1 sets torch and 0 turns it off again, without stopping the recording.
        assertEquals(CameraMetadata.FLASH_MODE_OFF, service.captureBuilder!!.get(CaptureRequest.FLASH_MODE))
        flash.setSelection(1)
        idle()
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, service.captureBuilder!!.get(CaptureRequest.FLASH_MODE))
        flash.setSelection(0)
        idle()
        assertEquals(CameraMetadata.FLASH_MODE_OFF, service.captureBuilder!!.get(CaptureRequest.FLASH_MODE))
    }

    @Test
    fun durationLimit_endsRecording_alarmRequestStartsOnce() {
        prefs.edit().putInt("PREF_KEY_VIDEO_DURATION", 5).commit()
        EventBus.getDefault().post(RecordEvent(RecordEventType.REQUEST_START_RECORD.ordinal))
        idle()
        // A second request while the first recording runs starts nothing new, so there is a single
        // RECORDING_VIDEO.
        EventBus.getDefault().post(RecordEvent(RecordEventType.REQUEST_START_RECORD.ordinal))
        idle()
        assertTrue(recording())
        assertEquals(1, events.codes.count { it == RecordEventType.RECORDING_VIDEO.ordinal })

        // With a 5 s limit, 4 s leave the recording running and the fifth second ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(recording())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(recording())
        assertEquals(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal, events.codes.last())
    }

    @Test
    fun showPreviewCheckbox_addsAndRemovesOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        clickRecord()
        val windows: ShadowWindowManagerImpl = Shadow.extract(app.getSystemService(WindowManager::class.java))
        // A lambda, so every call reads the window list again.
        val preview = { windows.views.any { it.id == R.id.container_cameraPreview2 } }
        val checkBox = view<CheckBox>(R.id.cbShowPreview)
        // Setting isChecked runs the box's listener, so no click is needed.
        checkBox.isChecked = true
        idle()
        assertTrue(preview())
        checkBox.isChecked = false
        idle()
        assertFalse(preview())
        assertTrue(recording())
        // without the permission the box leads to the overlay settings; granting it there shows it
        ShadowSettings.setCanDrawOverlays(false)
        checkBox.isChecked = true
        // OK on the explanation dialog opens the overlay permission screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btOk).performClick()
        val settings = shadowOf(activity.get()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        ShadowSettings.setCanDrawOverlays(true)
        // The result code is CANCELED, yet the overlay appears because the permission is now
        // granted.
        shadowOf(activity.get()).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(preview())
    }

    @Test
    fun volumeKeysStartAndStopOnceChosen() {
        // Checking the box stores KEY_HARD_BUTTON and shows a dialog titled with su_phim_cung.
        view<CheckBox>(R.id.cbUsingHardButton).performClick()
        idle()
        assertTrue(prefs.getBoolean("KEY_HARD_BUTTON", false))
        assertEquals(app.getString(R.string.su_phim_cung),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        // Volume presses go through the VolumeProvider of the static media session that
        // HardKeyManager holds: +1 starts the recording and -1 stops it.
        val session = ReflectionHelpers.getStaticField<MediaSessionCompat>(HardKeyManager::class.java, "mediaSession")
        val keys = ReflectionHelpers.getField<VolumeProvider>(session.mediaSession, "mVolumeProvider")
        keys.onAdjustVolume(1)
        idle()
        assertTrue(recording())
        keys.onAdjustVolume(-1)
        idle()
        assertFalse(recording())
        assertEquals(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal, events.codes.last())
        view<CheckBox>(R.id.cbUsingHardButton).performClick()
        idle()
        // Unchecking the box releases the session.
        assertNull(ReflectionHelpers.getStaticField(HardKeyManager::class.java, "mediaSession"))
    }

    /**
     * Adds V0's DeviceRecorder shadow for this test only, so its hint records the orientation the
     * service passes to the recorder.
     */
    @Test
    @Config(shadows = [CameraServiceV0Test.DeviceRecorder::class])
    fun orientationTogglesWhenIdleAndAfterTheStopWhileRecording() {
        val landscape = Constants.OrientationRecord.LANDSCAPE.ordinal
        // With no recording running, the tap stores landscape at once.
        view<View>(R.id.btOrientation).performClick()
        assertEquals(landscape, prefs.getInt("PREF_ORIENTATION", -1))
        clickRecord()
        assertEquals(0, CameraServiceV0Test.DeviceRecorder.hint) // landscape on the back camera

        view<View>(R.id.btOrientation).performClick()
        assertEquals(landscape, prefs.getInt("PREF_ORIENTATION", -1)) // waits for the saved video
        // Idling lets the stop complete, after which the stored orientation flips to portrait.
        idle()
        assertFalse(recording())
        assertEquals(RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal, events.codes.last())
        assertEquals(Constants.OrientationRecord.PORTRAIT.ordinal, prefs.getInt("PREF_ORIENTATION", -1))
        clickRecord()
        // Portrait on the back camera gives hint 90.
        assertEquals(90, CameraServiceV0Test.DeviceRecorder.hint)
    }
}
