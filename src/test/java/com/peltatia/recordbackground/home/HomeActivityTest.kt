/*
 * Drives HomeActivity under Robolectric through the first-run help, the lock, share and back
 * actions, the version wipe, the permission and overlay prompts, and the Video tab's storage hint.
 * The top-level helpers are shared with the other home tests. returningUser seeds prefs. startHome
 * resets EventBus, grants permissions, wires the recorder service binding and launches the
 * activity. started, clickInDialog and dialogText read what the activity opened. Prefs and shadow
 * permission grants persist across startHome calls within one test, so a later launch sees what
 * earlier steps stored.
 */
package com.peltatia.recordbackground.home

import android.Manifest.permission.CAMERA
import android.Manifest.permission.FOREGROUND_SERVICE
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.helpnew.DialogHelpNew
import com.peltatia.recordbackground.helpnew.FragmentHelpNew1
import com.peltatia.recordbackground.helpnew.FragmentWarringFaceUnlock
import com.peltatia.recordbackground.home.camera.FragmentCameraV0
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import com.peltatia.recordbackground.service.v2.CameraServiceV2
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A getter, not a stored value: each read asks Robolectric for the application of the running
 * test, so no helper keeps one from an earlier test.
 */
val app get() = RuntimeEnvironment.getApplication()

/** Stores prefs as a returning user (same version code, help already seen) plus [extra]. */
fun returningUser(vararg extra: Pair<String, Any>) {
    // 132 is the code the app stores after a start (see the version-wipe check below), so a
    // matching value keeps the prefs from being wiped; the help flag set to false keeps
    // DialogHelpNew from opening.
    Pref.putInt(app, "KEY_VERSION_CODE", 132)
    Pref.putBoolean(app, "PREF_KEY_SHOW_HELP_NEW2", false)
    // Boolean values go to putBoolean and every other value is cast to String, so only Boolean and
    // String extras are accepted; any other type throws ClassCastException.
    extra.forEach { (k, v) -> if (v is Boolean) Pref.putBoolean(app, k, v) else Pref.putString(app, k, v as String) }
}

/** Starts HomeActivity as the launcher does; the record tab binds the recorder service's binder. */
/** Robolectric keeps one EventBus for all tests of a run: each test starts with none of the earlier subscribers. */
fun freshEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)

/**
 * The default grants CAMERA and RECORD_AUDIO; passing an empty array leaves only
 * FOREGROUND_SERVICE, which is how the permission tests reach the runtime prompt.
 */
fun startHome(vararg granted: String = arrayOf(CAMERA, RECORD_AUDIO)): HomeActivity {
    // Clearing EventBus's static defaultInstance makes the next getDefault() build a new bus, so
    // subscribers from an earlier start do not receive this start's events.
    freshEventBus()
    // Grants accumulate on the shadow application for the rest of the test, so a second startHome
    // keeps earlier grants unless denyPermissions removes them.
    shadowOf(app).grantPermissions(FOREGROUND_SERVICE, *granted)
    // the record tab of the chosen version binds its recorder service
    val type = if (Pref.getBoolean(app, "KEY_USING_OLD_VERSION_125", true)) CameraServiceV0::class.java else CameraServiceV2::class.java
    // KEY_USING_OLD_VERSION_125 defaults to true, so with no stored choice the V0 service is
    // bound; the service is built and created so its onBind yields a real binder.
    val service = Robolectric.buildService(type).create().get()
    // Registers that binder for bindService intents aimed at the service class, so the activity's
    // binding is answered with this service instance.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(service, type), service.onBind(null))
    // setup() runs create, start and resume and makes the activity visible; idling afterwards runs
    // the work posted during start-up, such as the help dialog or the evicted-camera message.
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
}

/**
 * Drains the shadow's queue until nextStartedActivity returns null, so each call returns only
 * intents started since the previous call; callers use single() to assert exactly one new launch.
 */
fun started(a: Activity): List<Intent> = generateSequence { shadowOf(a).nextStartedActivity }.toList()

/**
 * Idles after the click so its posted work, such as dismissing or opening settings, has run before
 * the caller checks.
 */
fun clickInDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    ShadowLooper.idleMainLooper()
}

/**
 * tv_noi_dung is the message view of the latest dialog; the tests read it to tell which warning is
 * showing.
 */
fun dialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_noi_dung).text.toString()

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startsWithRecordAndVideoTabsAndFirstRunHelp() {
        ShadowSettings.setCanDrawOverlays(true)
        // No returningUser here: empty prefs are the first-run state that opens DialogHelpNew.
        val home = startHome()
        val tabs = home.findViewById<TabLayout>(R.id.tabHome)
        assertEquals(listOf("Record", "Video"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(home.findViewById<ViewPager2>(R.id.vpHome).adapter is AdapterHome)
        // With no stored version choice the old recorder is used, so its FragmentCameraV0 is
        // attached.
        assertTrue(home.supportFragmentManager.fragments.any { it is FragmentCameraV0 })

        // first run: help dialog with its two pages; OK stores the flag so it is not shown again
        val help = home.supportFragmentManager.fragments.filterIsInstance<DialogHelpNew>().single()
        val helpTabs = help.requireView().findViewById<TabLayout>(R.id.tabHelp)
        assertEquals(listOf("Note", "Preview"), (0 until helpTabs.tabCount).map { helpTabs.getTabAt(it)!!.text.toString() })
        // The Note page exists at once, while the Preview page FragmentHelpNew1 appears only after
        // the pager moves to page 1.
        assertTrue(home.supportFragmentManager.fragments.any { it is FragmentWarringFaceUnlock })
        help.requireView().findViewById<ViewPager2>(R.id.vpHelpNew).currentItem = 1
        ShadowLooper.idleMainLooper()
        assertTrue(home.supportFragmentManager.fragments.any { it is FragmentHelpNew1 })
        help.requireView().findViewById<View>(R.id.btOk).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Pref.getBoolean(app, "PREF_KEY_SHOW_HELP_NEW2", true))
        assertFalse(help.isAdded)
        // A second start in the same test reads the stored false flag, so no help dialog is
        // attached.
        assertTrue(startHome().supportFragmentManager.fragments.none { it is DialogHelpNew })
    }

    @Test
    fun lockShareBackEvictedMessageAndVersionClear() {
        ShadowSettings.setCanDrawOverlays(true)
        // PREF_LOCK true is restored as a visible lock screen, and the stored evicted-camera error
        // is shown once at start.
        returningUser("PREF_LOCK" to true, "PREF_KEY_ERROR_EVICTED_CAMERA" to "camera evicted")
        val home = startHome()
        val lock = home.findViewById<View>(R.id.ctLock)
        assertEquals(View.VISIBLE, lock.visibility) // restored on start
        assertEquals("camera evicted", dialogText())
        // After showing the message the activity stores an empty string, so the error is not
        // repeated on the next start.
        assertEquals("", Pref.getString(app, "PREF_KEY_ERROR_EVICTED_CAMERA", null))
        // btLogin hides the lock and stores false; icLock shows it again and stores true, so the
        // pref follows the visible state.
        home.findViewById<View>(R.id.btLogin).performClick()
        assertEquals(View.GONE, lock.visibility)
        assertFalse(Pref.getBoolean(app, "PREF_LOCK", true))
        home.findViewById<View>(R.id.icLock).performClick()
        assertEquals(View.VISIBLE, lock.visibility)
        assertTrue(Pref.getBoolean(app, "PREF_LOCK", false))

        home.findViewById<View>(R.id.icShare).performClick()
        // Exactly one launch: a chooser wrapping an ACTION_SEND whose EXTRA_TEXT is the app's
        // store link.
        val chooser = started(home).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.mayquay.camerabimat", send.getStringExtra(Intent.EXTRA_TEXT))

        // Back does not finish the activity; it starts the home screen with ACTION_MAIN and
        // CATEGORY_HOME and leaves HomeActivity running.
        home.onBackPressedDispatcher.onBackPressed()
        val main = started(home).single()
        assertEquals(Intent.ACTION_MAIN, main.action)
        assertTrue(main.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(home.isFinishing)

        // a new version code wipes the prefs: the lock is no longer restored
        Pref.putInt(app, "KEY_VERSION_CODE", 131)
        // The stored 131 differs from the code the app writes, so this start clears the prefs,
        // leaving PREF_LOCK false and the lock hidden, then stores 132 again.
        val next = startHome()
        assertEquals(View.GONE, next.findViewById<View>(R.id.ctLock).visibility)
        assertFalse(Pref.getBoolean(app, "PREF_LOCK", false))
        assertEquals(132, Pref.getInt(app, "KEY_VERSION_CODE", 0))
    }

    /** Answers the pending RequestMultiplePermissions launch, granting CAMERA and RECORD_AUDIO or not. */
    private fun answerPermissions(home: HomeActivity, grant: Boolean) {
        val ask = started(home).single()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.action)
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(CAMERA, RECORD_AUDIO), request.requestedPermissions.toList())
        // Granting in the shadow before dispatching keeps permission checks in line with the
        // results sent: 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED for both entries.
        if (grant) shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(2) { if (grant) 0 else -1 })
        // as the system answers: Activity.dispatchRequestPermissionsResult
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, home, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, answer))
        // Idles so the callback's posted work, such as building the tabs or showing the warning,
        // has run.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun permissionPromptsThenOverlayRequest() {
        returningUser()
        // An empty grant list leaves CAMERA and RECORD_AUDIO missing, so start-up launches the
        // permission request and builds no tabs yet.
        val home = startHome(*emptyArray<String>())
        assertEquals(0, home.findViewById<TabLayout>(R.id.tabHome).tabCount)

        // denied: the warning opens the app's settings; back from there it asks again
        answerPermissions(home, false)
        assertEquals(home.getString(R.string.permission_request), dialogText())
        clickInDialog(R.id.btOk)
        val settings = started(home).single()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${home.packageName}", settings.dataString)
        // Returning from settings with RESULT_CANCELED launches the permission request again,
        // which the next answerPermissions expects as the single new launch.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()

        // granted: tabs, then the overlay permission is asked (old recorder is the default)
        answerPermissions(home, true)
        assertEquals(2, home.findViewById<TabLayout>(R.id.tabHome).tabCount)
        // canDrawOverlays is never set true in this test, so the grant leads straight to
        // ACTION_MANAGE_OVERLAY_PERMISSION for this package.
        val overlay = started(home).single()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:${home.packageName}", overlay.dataString)

        // still not allowed: warning → app settings
        shadowOf(home).receiveResult(overlay, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        assertEquals(home.getString(R.string.you_need_to_install_permission_to_draw_on_other_apps), dialogText())
        clickInDialog(R.id.btOk)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(home).single().action)

        // new recorder chosen (its tab needs a camera): no overlay request
        returningUser("KEY_USING_OLD_VERSION_125" to false)
        // The V2 record tab needs a camera, so one camera with default characteristics is added to
        // the shadow CameraManager.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Grants from the first start are still on the shadow application, so they are withdrawn
        // to make the second start ask again.
        shadowOf(app).denyPermissions(CAMERA, RECORD_AUDIO)
        val next = startHome(*emptyArray<String>())
        answerPermissions(next, true)
        assertEquals(2, next.findViewById<TabLayout>(R.id.tabHome).tabCount)
        // Nothing is started after the answer: the new recorder makes no overlay request even
        // though overlays are still not allowed.
        assertTrue(started(next).isEmpty())
    }

    @Test
    fun thumbnailOpensVideoTabWithStoragePermissionHint() {
        ShadowSettings.setCanDrawOverlays(true)
        returningUser()
        val home = startHome()
        // The storage hint shows on the Video tab while READ_MEDIA_VIDEO is missing, and the
        // default startHome does not grant it.
        val hint = home.findViewById<View>(R.id.icPermissionStorage)
        val pager = home.findViewById<ViewPager2>(R.id.vpHome)
        assertEquals(View.GONE, hint.visibility)
        // the record tab's thumbnail opens the Video tab
        home.findViewById<View>(R.id.imageShow).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, hint.visibility)
        // The lock icon is hidden while the Video tab is shown.
        assertEquals(View.GONE, home.findViewById<View>(R.id.icLock).visibility)
        hint.performClick()
        assertEquals(home.getString(R.string.Neu_ban_da_tung_go_ung_dung_mot_so_file_se_bi_an), dialogText())
        clickInDialog(R.id.btOk)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(home).single().action)
        // Back on the record tab, the hint is hidden again.
        pager.currentItem = 0
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, hint.visibility)

        // A fresh start that also grants READ_MEDIA_VIDEO keeps the hint hidden, even on the Video
        // tab.
        val granted = startHome(CAMERA, RECORD_AUDIO, READ_MEDIA_VIDEO)
        granted.findViewById<ViewPager2>(R.id.vpHome).currentItem = 1
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, granted.findViewById<View>(R.id.icPermissionStorage).visibility)
    }
}
