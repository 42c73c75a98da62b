/*
 * Drives the gallery list on the home screen's Video tab, the player and the trash screen against
 * MediaStoreProvider registered under "media". Before each test, setUp registers the provider,
 * grants the camera, audio and video-read permissions, and calls returningUser. Videos are added
 * through StorageUtil.copyToGallery or VideoFileHelper.insertVideoIntoMediaStore, and rows are
 * changed directly with ContentResolver.update on IS_PENDING and IS_TRASHED. The screens are then
 * read through listed() and waitFor. Each move or delete is confirmed in a fixed order: the
 * button, OK in the latest dialog, then consent() on the activity, and only then are the lists
 * checked.
 */
package com.peltatia.recordbackground

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.host.MediaStoreProvider
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.StorageUtil
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.home.consent
import com.peltatia.recordbackground.home.listed
import com.peltatia.recordbackground.home.returningUser
import com.peltatia.recordbackground.home.waitFor
import com.peltatia.recordbackground.service.v2.VideoFileHelper
import com.peltatia.recordbackground.trash.ActivityTrash
import com.peltatia.recordbackground.videolist.ActivityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class MediaStoreJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        returningUser()
    }

    /** The Video tab of the home screen, with the gallery source. */
    private fun videoTab(): Pair<ActivityController<HomeActivity>, RecyclerView> {
        // Written before the activity is built, so the tab's first load reads the gallery source.
        Pref.putInt(app, "PREF_KEY_lIST_VIDEO_ROOT", 0)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Passing false switches without smooth scrolling, so the page is attached after a single
        // looper idle.
        home.get().findViewById<ViewPager2>(R.id.vpHome).setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        // rvListVideo can only be found from the activity once the page has been attached. The
        // controller is returned so callers can pause and resume home to make it reload.
        return home to home.get().findViewById(R.id.rvListVideo)
    }

    private fun names(list: RecyclerView) = listed(list).map { it.displayName }

    /** Long press on the first row starts the selection, then a tap checks it. */
    private fun select(list: RecyclerView) {
        // Needs at least one bound row, because the steps below use !! on row 0.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // Lets the effects that the long press posted run before the tap, so the tap toggles a
        // check instead of opening the row.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun clickOk() {
        // Uses whichever dialog was shown last; if no dialog has been shown, the call fails with a
        // null pointer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btOk).performClick()
    }

    /**
     * Returns the file path stored in the row's DATA column, or null once the row is gone.
     */
    private fun row(uri: Uri): String? =
        app.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    private fun exported(name: String): Uri {
        // The 3000 bytes written here come back as the listed size, which the first test asserts.
        val src = File(app.cacheDir, name).apply { writeBytes(ByteArray(3000) { 7 }) }
        // The callback does nothing; a null uri from the copy fails the test at !!.
        return StorageUtil.copyToGallery(app, src) {}!!
    }

    @Test
    fun videosSavedToTheGalleryAreListedInTheVideoTab() {
        // export to the gallery: insert, then the bytes through the returned uri
        val exported = exported("exported.mp4")
        // a recorder: the row, the recording through its descriptor, then the finishing updates
        val recorded = VideoFileHelper.insertVideoIntoMediaStore(app)!!
        // The bytes go through a "rw" descriptor on the row's uri, and the listed size of 5000
        // comes from them.
        app.contentResolver.openFileDescriptor(recorded, "rw")!!.use {
            FileOutputStream(it.fileDescriptor).write(ByteArray(5000))
        }
        app.contentResolver.update(recorded, ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 1) }, null, null)
        app.contentResolver.update(recorded, ContentValues().apply {
            put(MediaStore.Video.Media.IS_PENDING, 0)
            // DURATION is put as the string "4000", and the list reads it back as 4000L.
            put(MediaStore.Video.Media.DURATION, "4000")
        }, null, null)

        val (_, list) = videoTab()
        waitFor { listed(list).size == 2 }
        val byUri = listed(list).associateBy { it.contentUri }
        // Comparing sets makes the check independent of the list order.
        assertEquals(setOf(exported, recorded), byUri.keys)
        byUri[exported]!!.apply {
            assertEquals("exported.mp4", displayName)
            assertEquals("DCIM/AVideoBackground/", parentPath)
            assertEquals(3000L, size)
        }
        assertEquals(5000L, byUri[recorded]!!.size)
        assertEquals(4000L, byUri[recorded]!!.videoDuration)
    }

    @Test
    fun playerMovesToTrashAndTrashRestores() {
        val uri = exported("trip.mp4")
        val (home, list) = videoTab()
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A tap on a row starts the player for a result, with the video's uri as the intent data.
        val open = shadowOf(home.get()).nextStartedActivityForResult
        assertEquals(uri, open.intent.data)

        // The player is built from the very intent that home started.
        val player = Robolectric.buildActivity(ActivityPlayer::class.java, open.intent).setup().get()
        player.findViewById<View>(R.id.ctMore).performClick()
        // The more button opens a popup window, and the delete entry is found inside it.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ctDeleteProject).performClick()
        clickOk()
        consent(player)
        assertTrue(player.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        // Pausing and resuming the same home controller makes it reload, and the list reference it
        // holds stays valid.
        home.pause().resume()
        waitFor { listed(list).isEmpty() }
        assertEquals(emptyList<String>(), names(list))

        val trash = Robolectric.buildActivity(ActivityTrash::class.java).setup().get()
        val trashList = trash.findViewById<RecyclerView>(R.id.rvListVideo)
        waitFor { listed(trashList).isNotEmpty() }
        assertEquals(listOf("trip.mp4"), names(trashList))
        // The trash list has one row, so select checks exactly that row before Restore.
        select(trashList)
        trash.findViewById<View>(R.id.btRestore).performClick()
        clickOk()
        consent(trash)
        waitFor { listed(trashList).isEmpty() }
        assertEquals(emptyList<String>(), names(trashList))

        home.pause().resume()
        waitFor { listed(list).isNotEmpty() }
        assertEquals(listOf("trip.mp4"), names(list))
    }

    @Test
    fun deleteInTrashRemovesRowAndFile() {
        val uri = exported("old.mp4")
        // The file path is read while the row still exists, so the file can be checked after the
        // delete.
        val file = File(row(uri)!!)
        // Setting IS_TRASHED directly puts the video in the trash without going through the
        // player.
        app.contentResolver.update(uri, ContentValues().apply { put(MediaStore.Video.Media.IS_TRASHED, 1) }, null, null)

        val trash = Robolectric.buildActivity(ActivityTrash::class.java).setup().get()
        val trashList = trash.findViewById<RecyclerView>(R.id.rvListVideo)
        select(trashList)
        trash.findViewById<View>(R.id.btDelete).performClick()
        clickOk()
        consent(trash)
        waitFor { listed(trashList).isEmpty() }
        assertEquals(emptyList<String>(), names(trashList))
        // The query now finds no row, so row() returns null.
        assertEquals(null, row(uri))
        assertFalse(file.exists())
    }

    @Test
    fun trashSelectionAllCancelAndNothingSelected() {
        listOf("a.mp4", "b.mp4").forEach {
            app.contentResolver.update(exported(it), ContentValues().apply { put(MediaStore.Video.Media.IS_TRASHED, 1) }, null, null)
        }
        val trash = Robolectric.buildActivity(ActivityTrash::class.java).setup().get()
        val list = trash.findViewById<RecyclerView>(R.id.rvListVideo)
        val bar = trash.findViewById<View>(R.id.parentDelete)
        val label = trash.findViewById<TextView>(R.id.tvTextDeleteAll)
        // Idles after each click so visibility and check changes posted by the click are applied
        // before the asserts; tap does not idle.
        val click = { id: Int -> trash.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        val checked = { listed(list).map { it.isChecked } }
        val tap = { row: Int -> list.findViewHolderForAdapterPosition(row)!!.itemView.performClick() }
        waitFor { listed(list).size == 2 }
        select(list)
        // After select has checked row 0, tapping row 1 leaves both rows checked.
        tap(1)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(listOf(true, true), checked())
        click(R.id.btCancel)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(listOf(false, false), checked())
        // Cancel also hides the checkbox on each row.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cbSelect).visibility)

        select(list)
        // The first press of All checks every row and changes the label; the second press unchecks
        // them and changes the label back.
        click(R.id.btAll)
        assertEquals(listOf(true, true), checked())
        assertEquals(trash.getString(R.string.bo_chon), label.text.toString())
        click(R.id.btAll)
        assertEquals(listOf(false, false), checked())
        assertEquals(trash.getString(R.string.all), label.text.toString())

        // Restore, then Delete, with nothing checked: a toast, no request, and the selection ends
        for (button in listOf(R.id.btRestore, R.id.btDelete)) {
            // Restore has already ended the selection, so it is started again; select checks row 0
            // and tap(0) unchecks it, leaving the bar visible with nothing checked.
            if (button == R.id.btDelete) select(list).also { tap(0) } // row 0 checked, then unchecked
            assertEquals(View.VISIBLE, bar.visibility)
            click(button)
            // The confirm dialog appears even when nothing is checked.
            clickOk()
            waitFor { bar.visibility == View.GONE }
            assertEquals(trash.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            // No IntentSender request was launched for either button.
            assertNull(shadowOf(trash).lastIntentSenderRequest)
        }
    }
}
