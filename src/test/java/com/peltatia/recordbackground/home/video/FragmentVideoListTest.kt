/*
 * Exercises FragmentVideoList on HomeActivity's Video tab, against a MediaStoreProvider registered
 * for the media authority and against files in the app's video folder. open stores the source
 * index, launches the activity and finds the tab's views. The small helpers read rows, names and
 * checks from the list's ListAdapter, while reload, export and delete wait for the asynchronous
 * loads and copies before the asserts. The first test covers gallery rows: new badge, popup,
 * playing, select mode, share, and trash with consent; the second covers the source spinner,
 * export, select all and deletion from the folder.
 */
package com.peltatia.recordbackground.home.video

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.host.MediaStoreProvider
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.StorageUtil
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.home.consent
import com.peltatia.recordbackground.home.listed
import com.peltatia.recordbackground.home.returningUser
import com.peltatia.recordbackground.home.waitFor
import com.peltatia.recordbackground.service.v2.VideoFileHelper
import com.peltatia.recordbackground.videolist.ActivityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FragmentVideoListTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private lateinit var tab: View
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        // MediaStore queries and the gallery copies made by StorageUtil go to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // READ_MEDIA_VIDEO is granted along with the recorder permissions, unlike the default
        // startHome.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        returningUser()
    }

    /** The home screen on its Video tab, with source [root]. */
    private fun open(root: Int) {
        // The tab reads its source from this pref: 0 lists gallery rows and 1 the files of
        // VideoFileHelper's app video folder, as the tests below show.
        Pref.putInt(app, "PREF_KEY_lIST_VIDEO_ROOT", root)
        // Built directly rather than through startHome, so EventBus is not reset and no recorder
        // service binding is registered.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Jumping to page 1 without smooth scroll, then idling, lets ViewPager2 attach the
        // FragmentVideoList, which single() requires to be the only one.
        home.findViewById<ViewPager2>(R.id.vpHome).setCurrentItem(1, false)
        idle()
        tab = home.supportFragmentManager.fragments.filterIsInstance<FragmentVideoList>().single().requireView()
        list = tab.findViewById(R.id.rvListVideo)
    }

    /**
     * idleFor advances the shadow clock by 200 ms, so delayed posts such as list updates run too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    private fun click(id: Int) = tab.findViewById<View>(id).performClick().also { idle() }
    private fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
    /**
     * Only bound rows have a view holder; the !! fails for a position not laid out yet, which is
     * why the loads wait for position 1.
     */
    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * A name not in the list gives index -1 and so no holder.
     */
    private fun row(name: String) = row(names().indexOf(name))
    private fun names() = listed(list).map { it.displayName }
    private fun checks() = listed(list).map { it.isChecked }
    /**
     * A long click on the first row turns on select mode without checking that row: a Delete right
     * after it reports 0 file.
     */
    private fun selectMode() = row(0).performLongClick().also { idle() }
    private fun source(position: Int) = tab.findViewById<Spinner>(R.id.spType).setSelection(position).also { idle() }

    /** Runs [action] and waits until the list is loaded anew. */
    private fun reload(action: () -> Unit) = listed(list).let { before -> action(); waitFor { listed(list) !== before } }

    /** Runs [action], an export, and waits until it has copied and left the selection. */
    private fun export(action: () -> Unit) {
        action()
        idle()
        // The export counts as done once its progress bar is gone again.
        waitFor { tab.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    /** Presses Delete and OK in the warning; returns the warning's text. */
    private fun delete(): String {
        // Returns the text before OK is pressed, so callers can check the count the warning names,
        // e.g. Delete 1 file.
        click(R.id.btDelete)
        val dialog = ShadowDialog.getLatestDialog()
        return dialog.findViewById<TextView>(R.id.tv_noi_dung).text.toString().also {
            dialog.findViewById<View>(R.id.btOk).performClick()
            idle()
        }
    }

    /**
     * Each gallery video is a cache file whose bytes are its own name, copied into the gallery by
     * StorageUtil; the !! requires the copy to return a Uri.
     */
    private fun gallery(name: String): Uri =
        StorageUtil.copyToGallery(app, File(app.cacheDir, name).apply { writeBytes(name.toByteArray()) }) {}!!

    /** The bytes of the gallery row named [name], or null when there is none. */
    private fun galleryBytes(name: String): ByteArray? = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Video.Media._ID), "${MediaStore.Video.Media.DISPLAY_NAME} = ?", arrayOf(name), null)!!.use {
        // Looks the row up by DISPLAY_NAME and reads the first match through its _ID content Uri.
        if (!it.moveToFirst()) null else app.contentResolver.openInputStream(
            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.getLong(0)))!!.use { s -> s.readBytes() }
    }

    @Test
    fun galleryRowsShowNewBadgePlayEditShareAndMoveToTrash() {
        val a = gallery("a.mp4")
        val b = gallery("b.mp4")
        // Only b is marked new, so only its row shows the video_new status.
        StorageUtil.addMarkNewVideo(app, "PREF_NEW_VIDEO_GALLERY", b.toString())
        Pref.putInt(app, "PREF_MAX_RANDOM", 0)
        open(0)
        // Waits for both rows and for the second to be bound, since row() needs a holder; the
        // order is not asserted, hence the sets.
        waitFor { names().size == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(setOf("b.mp4", "a.mp4"), names().toSet())
        // btAll is hidden outside select mode.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.btAll).visibility)
        assertEquals(app.getString(R.string.video_new), row("b.mp4").findViewById<TextView>(R.id.status).text)
        assertEquals("", row("a.mp4").findViewById<TextView>(R.id.status).text)

        row("a.mp4").findViewById<View>(R.id.ctMore).performClick()
        shadowOf(app).latestPopupWindow.apply {
            assertTrue(isShowing)
            assertNotNull(contentView.findViewById(R.id.ctCut))
            dismiss()
        }

        // the new row: its mark goes, and with PREF_MAX_RANDOM 0 the interstitial (none loads) leads to the player
        row("b.mp4").performClick()
        idle()
        // The player is started for a result, with the row's Uri as data and its display name in
        // KEY_NAME_FROM_URI.
        val play = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(ActivityPlayer::class.java.name, play.component!!.className)
        assertEquals(b, play.data)
        assertEquals("b.mp4", play.getStringExtra("KEY_NAME_FROM_URI"))
        // Opening the row clears its mark, leaving an empty string in PREF_NEW_VIDEO_GALLERY, and
        // blanks its badge.
        assertEquals("", Pref.getString(app, "PREF_NEW_VIDEO_GALLERY", "x"))
        assertEquals("", row("b.mp4").findViewById<TextView>(R.id.status).text)

        selectMode()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.parentDelete).visibility)
        // Deleting with nothing checked still closes the warning and reloads, but sends no trash
        // request to the system.
        reload { assertEquals("${app.getString(R.string.delete)} 0 file", delete()) }
        assertNull(shadowOf(home).lastIntentSenderRequest)
        assertEquals(setOf("b.mp4", "a.mp4"), names().toSet())

        selectMode()
        click(R.id.btShare)
        // Share with nothing checked only shows a toast; clicking a row in select mode checks it,
        // and Share then sends that row's Uri.
        assertEquals(app.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivityForResult)
        row("a.mp4").performClick()
        click(R.id.btShare)
        val chooser = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(listOf(a), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))

        assertEquals("${app.getString(R.string.delete)} 1 file", delete())
        // The gallery row goes only after the system request is approved: consent approves it in
        // the provider and returns RESULT_OK, after which a is gone and the select bar hides.
        consent(home)
        waitFor { names() == listOf("b.mp4") }
        assertEquals(listOf("b.mp4"), names())
        assertNull(galleryBytes("a.mp4"))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.parentDelete).visibility)
    }

    @Test
    fun sourcesSpinnerAndTemporaryFolderExportSelectAllAndDelete() {
        // The folder holds two files of 100 and 200 bytes, so copies can be told apart by content.
        val dir = VideoFileHelper.getAppVideoDir(app)!!.apply { mkdirs() }
        val a = File(dir, "a.mp4").apply { writeBytes(ByteArray(100) { 1 }) }
        val b = File(dir, "b.mp4").apply { writeBytes(ByteArray(200) { 2 }) }
        open(0)
        // Choosing spinner position 1 stores it as the new source and shows the non-share folder
        // note.
        source(1)
        waitFor { names().size == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(1, Pref.getInt(app, "PREF_KEY_lIST_VIDEO_ROOT", 0))
        // b.mp4 is listed before a.mp4, so row(1) below is a.mp4.
        assertEquals(listOf("b.mp4", "a.mp4"), names())
        assertEquals(app.getString(R.string.this_is_a_non_share_folder), text(R.id.note))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.note).visibility)

        // Export on a row copies that file into the gallery
        export { row(1).findViewById<View>(R.id.btExport).performClick() }
        assertArrayEquals(a.readBytes(), galleryBytes("a.mp4"))
        assertNull(galleryBytes("b.mp4"))

        selectMode()
        // btAll toggles: the first press checks every row and relabels it bo_chon, the second
        // unchecks them and restores all; Cancel after a check-all also unchecks and leaves select
        // mode.
        click(R.id.btAll)
        assertEquals(listOf(true, true), checks())
        assertTrue(row(1).findViewById<CheckBox>(R.id.cbSelect).isChecked)
        assertEquals(app.getString(R.string.bo_chon), text(R.id.tvTextDeleteAll))
        click(R.id.btAll)
        assertEquals(listOf(false, false), checks())
        assertEquals(app.getString(R.string.all), text(R.id.tvTextDeleteAll))
        click(R.id.btAll)
        click(R.id.btCancel)
        assertEquals(listOf(false, false), checks())
        assertEquals(app.getString(R.string.all), text(R.id.tvTextDeleteAll))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.parentDelete).visibility)

        // on this source the share button exports the checked files
        selectMode()
        // Row 0 is b.mp4; on this source Share exports the checked file to the gallery and keeps
        // the original.
        row(0).performClick()
        export { click(R.id.btShare) }
        assertArrayEquals(b.readBytes(), galleryBytes("b.mp4"))
        assertTrue(b.exists())

        selectMode()
        // Deleting from the folder needs no consent step: the file is removed and the list reloads
        // with only b.mp4.
        row(1).performClick()
        assertEquals("${app.getString(R.string.delete)} 1 file", delete())
        waitFor { names() == listOf("b.mp4") }
        assertEquals(listOf("b.mp4"), names())
        assertFalse(a.exists())

        // Source 2 is stored too, and shows an empty list with its own note.
        source(2)
        waitFor { names().isEmpty() }
        assertEquals(2, Pref.getInt(app, "PREF_KEY_lIST_VIDEO_ROOT", 0))
        assertEquals(app.getString(R.string.khong_co_the_nho), text(R.id.note))
    }
}
