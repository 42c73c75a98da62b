/*
 * Checks the dialogs that the record tab and DialogWarning open, using the home test helpers to
 * start the activity and press dialog buttons. The first test presses StartService with overlays
 * not allowed, then with CAMERA withdrawn, and follows each dialog to the intent it starts. The
 * second shows a DialogWarning and checks that Cancel closes it without running the OK callback,
 * while OK runs it once.
 */
package com.peltatia.recordbackground.home.camera

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.home.app
import com.peltatia.recordbackground.home.clickInDialog
import com.peltatia.recordbackground.home.dialogText
import com.peltatia.recordbackground.home.returningUser
import com.peltatia.recordbackground.home.started
import com.peltatia.recordbackground.home.startHome
import com.peltatia.recordbackground.module.dialog.DialogWarning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class RecordTabDialogsTest {

    @Test
    fun startWithoutOverlayOrCameraPermissionShowsItsDialogs() {
        // Overlays are not allowed here, so pressing StartService first opens the overlay dialog.
        returningUser("KEY_USING_OLD_VERSION_125" to true)
        val home = startHome()
        val start = home.findViewById<View>(R.id.StartService)

        start.performClick() // overlay not allowed: DialogCanDrawOverlays
        // The help button opens a web page with ACTION_VIEW and leaves the dialog showing; OK then
        // opens this package's overlay settings and closes it.
        clickInDialog(R.id.btHelp)
        val help = started(home).single()
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://recorder-help.example/camera-background-video-recorder/", help.dataString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        clickInDialog(R.id.btOk)
        val overlay = started(home).single()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:${home.packageName}", overlay.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // camera permission withdrawn: DialogGuidePermission → app details settings
        ShadowSettings.setCanDrawOverlays(true)
        // With overlays allowed and CAMERA denied, the same button opens the guide dialog, whose
        // btSetPermission opens the app details settings.
        shadowOf(app).denyPermissions(CAMERA)
        start.performClick()
        clickInDialog(R.id.btSetPermission)
        val settings = started(home).single()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${home.packageName}", settings.dataString)
    }

    @Test
    fun warningCancelClosesWithoutRunningOk() {
        ShadowSettings.setCanDrawOverlays(true)
        returningUser()
        val home = startHome()
        // as the delete and version-switch confirmations build it
        var ok = 0
        val dialog = DialogWarning(home)
        dialog.hasCancelButton(true)
        // An empty title hides parentTitle; the lambda counts OK presses, so ok stays 0 after
        // Cancel, and the same instance can be shown again.
        dialog.show("", "delete 2 file") { ok++ }
        assertEquals("delete 2 file", dialogText())
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.parentTitle).visibility)
        clickInDialog(R.id.btCancel)
        assertEquals(0, ok)
        assertFalse(dialog.isShow)
        dialog.show("Title", "again") { ok++ }
        clickInDialog(R.id.btOk)
        assertEquals(1, ok)
        assertFalse(dialog.isShow)
    }
}
