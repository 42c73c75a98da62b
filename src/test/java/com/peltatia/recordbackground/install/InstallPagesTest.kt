/*
 * Checks the pages that offer to install a companion app. The record tab's Take button and the Cut
 * entry of PopupSelectEdit open them while the companion is missing, and Cut launches the editor
 * once the package manager knows it. installPage opens the page class named by the intent, checks
 * its text and title, and presses Install, which opens KEY_GET_URL and finishes the page.
 */
package com.peltatia.recordbackground.install

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.home.startHome
import com.peltatia.recordbackground.module.dialog.PopupSelectEdit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InstallPagesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the page with the intent the app built, checks its text and title, and presses Install. */
    private fun installPage(intent: Intent, text: Int, title: Int) {
        // The page class comes from the intent's component, so the same check serves
        // ActivityTakePhoto and ActivityEditVideo.
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out android.app.Activity>, intent).setup().get()
        assertEquals(page.getString(text), page.findViewById<TextView>(R.id.installContent).text)
        assertEquals(page.getString(title), page.findViewById<TextView>(R.id.title).text)
        page.findViewById<View>(R.id.installApps).performClick()
        val view = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(intent.getStringExtra("KEY_GET_URL"), view.dataString)
        assertTrue(page.isFinishing)
    }

    @Test
    fun recordTabTakeWithoutCompanionOpensInstallPage_editPopupLaunchesEditorOrInstallPage() {
        val home = startHome()
        home.findViewById<View>(R.id.btTake).performClick()
        val take = shadowOf(home).nextStartedActivity
        assertEquals(ActivityTakePhoto::class.java.name, take.component!!.className)
        // The Take intent carries a store link in KEY_GET_URL that ends with the companion's id.
        assertTrue(take.getStringExtra("KEY_GET_URL")!!.endsWith("id=com.hayhayapps.floatingtakephoto"))
        installPage(take, R.string.use_take_photo, R.string.take_a_picture)

        val uri = Uri.parse("content://media/external/video/media/7")
        // Shows the popup anchored on the tab bar and presses its Cut entry; it runs twice, before
        // and after the editor is registered.
        val cut = { PopupSelectEdit(home, uri).apply { showUp(home.findViewById(R.id.tabHome)) }
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ctCut).performClick() }
        cut()
        val edit = shadowOf(home).nextStartedActivity
        assertEquals(ActivityEditVideo::class.java.name, edit.component!!.className)
        installPage(edit, R.string.use_edit_video, R.string.edit)

        // Registering a launcher activity for the editor package makes Cut start it directly, with
        // KEY_TYPE_EDIT set to CUT and the video Uri in the uri extra.
        val editor = ComponentName("com.hayhayapps.editvideo", "com.hayhayapps.editvideo.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(editor)
            addIntentFilterForActivity(editor, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        cut()
        val launched = shadowOf(home).nextStartedActivity
        assertEquals(editor, launched.component)
        assertEquals("CUT", launched.getStringExtra("KEY_TYPE_EDIT"))
        assertEquals(uri, launched.getParcelableExtra("uri", Uri::class.java))
    }

    @Test
    fun installPageWithoutUrlShowsErrorAndStays() {
        // Started without an intent, the page has no KEY_GET_URL: Install shows an Error toast,
        // starts nothing and does not finish.
        val page = Robolectric.buildActivity(ActivityTakePhoto::class.java).setup().get()
        page.findViewById<View>(R.id.installApps).performClick()
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)
    }
}
