/*
 * Exercises ActivityCameraSetting, which is opened with the string extra "ActivityCameraSetting"
 * naming its caller: "FragmentCameraV0" from the record tab of the home screen, or
 * "FragmentCamera". Each test drives a spinner, a dialog or a click and then reads the result from
 * Pref. Changes that need a restart finish the activity with RESULT_OK and a true boolean extra
 * keyed by the case. When home receives that result, it finishes and starts a new HomeActivity.
 */
package com.peltatia.recordbackground.camerasetting

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.os.Looper
import android.widget.Spinner
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.SizeScreen
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.home.startHome
import com.peltatia.recordbackground.module.language.LanguageCommon
import com.peltatia.recordbackground.trash.ActivityTrash
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ActivityCameraSettingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(caller: String) = open(Intent(app, ActivityCameraSetting::class.java).putExtra("ActivityCameraSetting", caller))
    private fun open(intent: Intent) = Robolectric.buildActivity(ActivityCameraSetting::class.java, intent).setup().get()

    private fun select(a: Activity, id: Int, pos: Int) {
        // Idles after the selection so the selection listener, which AdapterView calls later, has
        // run before any assert.
        a.findViewById<AdapterView<*>>(id).setSelection(pos); ShadowLooper.idleMainLooper()
    }

    /** The dialog shown last (DialogWarning / DialogDurationPicker). */
    private fun latestDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /** RESULT_OK, with the case that caused the restart as a true extra. */
    private fun assertRestarted(a: Activity, case: String = ActivityCameraSetting.CASE_ACTION_NORMAL) {
        // Checks RESULT_OK and that the activity is finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode); assertTrue(a.isFinishing)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra(case, false))
    }

    @Test
    fun recordTabOpensOldVersionSettings_sizesPerCamera_switchToNewRestartsHome() {
        for ((id, sizes) in listOf(0 to "1920x1080,1280x720,640x480", 1 to "1280x720,640x480")) {
            // Each camera's facing equals its id, so camera 0 faces back and camera 1 faces front.
            // Camera 0 reports three video sizes and camera 1 reports two.
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { facing = id })
            Camera.open(id).apply { parameters.set("video-size-values", sizes); release() }
        }
        val home = startHome()
        home.findViewById<View>(R.id.btSetting).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("FragmentCameraV0", intent.getStringExtra("ActivityCameraSetting"))
        val a = open(intent)
        // one row per camera; nothing saved → the 720p size is chosen and stored
        val rv = a.findViewById<RecyclerView>(R.id.rvSizeVideo)
        // The list has one row per registered camera.
        assertEquals(2, rv.adapter!!.itemCount)
        val row0 = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(a.getString(R.string.cam_sau), row0.findViewById<TextView>(R.id.tvName).text)
        // With nothing saved, 1280x720 is chosen for camera 0 and stored as "1280x720x5".
        assertEquals("1280x720x5", Pref.getString(a, "PREF_SELECT_CAMERA_QUALITY_V0_0", ""))
        // Index 0 of camera 0's spinner is 1920x1080, which is stored as "1920x1080x6".
        row0.findViewById<Spinner>(R.id.spVideoSize).setSelection(0); ShadowLooper.idleMainLooper()
        assertEquals("1920x1080x6", Pref.getString(a, "PREF_SELECT_CAMERA_QUALITY_V0_0", ""))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.spSizePreview).visibility)
        // old → new version: confirm flips the flag, resets alarm/hard key/orientation, restarts Home
        Pref.putBoolean(a, "PREF_KEY_IS_ALARM", true); Pref.putBoolean(a, "KEY_HARD_BUTTON", true)
        Pref.putInt(a, "PREF_ORIENTATION", 0)
        val btVersion = a.findViewById<Button>(R.id.btVersion)
        assertEquals(a.getString(R.string.use_the_new_version), btVersion.text)
        btVersion.performClick()
        latestDialog().findViewById<View>(R.id.btOk).performClick()
        // The default passed here is true, so reading false proves a stored false.
        assertFalse(Pref.getBoolean(a, "KEY_USING_OLD_VERSION_125", true))
        assertFalse(Pref.getBoolean(a, "PREF_KEY_IS_ALARM", true) || Pref.getBoolean(a, "KEY_HARD_BUTTON", true))
        assertEquals(1, Pref.getInt(a, "PREF_ORIENTATION", 0))
        assertRestarted(a)
        // Feeds RESULT_OK for the same intent back into home, which then finishes and starts a new
        // HomeActivity.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(home.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun saveLocation_languageAndNewToOldSwitchRestart() {
        val a = open("FragmentCamera")
        val folder = a.findViewById<TextView>(R.id.tvFolderSave)
        // Root 1 shows the temporary warning, root 0 shows the gallery warning, and root 2 needs
        // secondary storage.
        select(a, R.id.spRootSave, 1)
        assertEquals(1, Pref.getInt(a, "KEY_SAVE_ROOT", -1))
        assertEquals(a.getString(R.string.warring_temporary), folder.text)
        select(a, R.id.spRootSave, 0)
        assertEquals(0, Pref.getInt(a, "KEY_SAVE_ROOT", -1))
        assertEquals(a.getString(R.string.warring_gallery), folder.text)
        // no secondary storage: error dialog, spinner and stored root fall back to temporary
        select(a, R.id.spRootSave, 2)
        assertEquals(a.getString(R.string.khong_co_the_nho), latestDialog().findViewById<TextView>(R.id.tv_noi_dung).text)
        // With no secondary storage, both the spinner and the stored root go back to 1, and the
        // activity stays open.
        assertEquals(1, a.findViewById<Spinner>(R.id.spRootSave).selectedItemPosition)
        assertEquals(1, Pref.getInt(a, "KEY_SAVE_ROOT", -1))
        assertFalse(a.isFinishing)
        select(a, R.id.spLanguage, 3)
        assertEquals(3, Pref.getInt(a, LanguageCommon.LANGUAGE_KEY, -1))
        // A language change restarts the activity with the default CASE_ACTION_NORMAL extra.
        assertRestarted(a)
        // new → old version
        val b = open("FragmentCamera")
        b.findViewById<Button>(R.id.btVersion).apply { assertEquals(b.getString(R.string.use_old_version), text) }.performClick()
        latestDialog().findViewById<View>(R.id.btOk).performClick()
        assertTrue(Pref.getBoolean(b, "KEY_USING_OLD_VERSION_125", false))
        assertRestarted(b)
    }

    @Test
    fun durationAudioPreviewVibrate() {
        val a = open("FragmentCamera")
        val tvDuration = a.findViewById<TextView>(R.id.tvDuration)
        assertEquals(a.getString(R.string.unlimited), tvDuration.text)
        a.findViewById<View>(R.id.containerDuration).performClick()
        var d = latestDialog()
        d.findViewById<CheckBox>(R.id.cbUnlimited).performClick()
        d.findViewById<SeekBar>(R.id.durationSeekBar).progress = 10
        // With Unlimited unchecked, seek-bar progress 10 is stored as 600 and shown as "0h10'".
        d.findViewById<View>(R.id.btOk).performClick()
        assertEquals(600, Pref.getInt(a, "PREF_KEY_VIDEO_DURATION", 0))
        assertEquals("0h10'", tvDuration.text)
        a.findViewById<View>(R.id.containerDuration).performClick()
        d = latestDialog()
        // Clicking Unlimited again checks it, which stores -1 and shows the unlimited text.
        d.findViewById<CheckBox>(R.id.cbUnlimited).performClick()
        d.findViewById<View>(R.id.btOk).performClick()
        assertEquals(-1, Pref.getInt(a, "PREF_KEY_VIDEO_DURATION", 0))
        assertEquals(a.getString(R.string.unlimited), tvDuration.text)
        select(a, R.id.spAudio, 1)
        assertEquals(1, Pref.getInt(a, "PREF_KEY_TYPE_AUDIO", 0))
        select(a, R.id.spSizePreview, 1)
        // Preview index 1 stores a third of SizeScreen's width.
        assertEquals(SizeScreen.getWidth() / 3, Pref.getInt(a, "PREF_SIZE_PREVIEW", 0))
        // opening settings again keeps the chosen size
        assertEquals(1, open("FragmentCamera").findViewById<Spinner>(R.id.spSizePreview).selectedItemPosition)
        // Lets the reopened activity's selection listener run, then checks that it left the stored
        // size unchanged.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SizeScreen.getWidth() / 3, Pref.getInt(a, "PREF_SIZE_PREVIEW", 0))
        // Vibrate starts checked; a click unchecks it and stores false.
        a.findViewById<CheckBox>(R.id.vibrate).apply { assertTrue(isChecked) }.performClick()
        assertFalse(Pref.getBoolean(a, "PREF_TYPE_VIBRATE", true))
    }

    @Test
    fun trashLinksAndReset() {
        val a = open("FragmentCamera")
        a.findViewById<View>(R.id.containerTrash).performClick()
        assertEquals(ActivityTrash::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Each of these three items opens an ACTION_VIEW intent with an https address.
        for (id in listOf(R.id.removeAds, R.id.privacyPolicy, R.id.containerAppInfo)) {
            a.findViewById<View>(id).performClick()
            val view = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertTrue(view.dataString!!.startsWith("https://"))
        }
        Pref.putInt(a, "KEY_SAVE_ROOT", 2)
        // The reset sets KEY_SAVE_ROOT to -1 and the old-version flag to true, and the activity
        // finishes with CASE_CLEAR_APP.
        a.findViewById<View>(R.id.settingDefault).performClick()
        assertEquals(-1, Pref.getInt(a, "KEY_SAVE_ROOT", -1))
        assertTrue(Pref.getBoolean(a, "KEY_USING_OLD_VERSION_125", false))
        assertRestarted(a, ActivityCameraSetting.CASE_CLEAR_APP)
    }
}
