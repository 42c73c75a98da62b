/*
 * Drives ActivityPlayer under Robolectric on a 64-byte file that ShadowMediaPlayer reports as 5000
 * ms long, so playback advances only as the test moves the main looper's clock. The helpers create
 * that file, start the activity with the file's path as the intent data, and click a row of the
 * overflow popup. The tests check playback, the orientation and seek position kept in Pref across
 * a reopen, sharing and deleting through the popup, and the title and toast shown when the data
 * names no file.
 */
package com.peltatia.recordbackground.videolist

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityPlayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A video in the temporary folder, opened with its path as data, as FragmentVideoList opens temporary rows. */
    private fun video(): File = File(app.getExternalFilesDir(null), "clip.mp4").apply {
        writeBytes(ByteArray(64))
        // The data source is built from the same path URI that player() sets as intent data, so
        // the shadow player finds this MediaInfo: 5000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), ShadowMediaPlayer.MediaInfo(5000, 0))
    }

    private fun player(file: File) = Robolectric.buildActivity(ActivityPlayer::class.java,
        Intent(app, ActivityPlayer::class.java).setData(Uri.parse(file.path))).setup()

    private fun popupRow(a: Activity, id: Int) {
        a.findViewById<View>(R.id.ctMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    @Test
    fun playsPausesAndRotatesKeepingPosition() {
        val file = video()
        val c = player(file)
        val a = c.get()
        assertEquals("clip.mp4", a.findViewById<TextView>(R.id.title).text)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        val texture = a.findViewById<View>(R.id.textureView)
        val icPlay = a.findViewById<View>(R.id.icPlay)
        // Moving the clock 1200 ms lets preparation and about 1.2 s of playback run, so the total
        // reads 00:05 (5000 ms) and the seek bar has passed 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals("00:05", a.findViewById<TextView>(R.id.tvTimeTotal).text)
        assertEquals(View.GONE, icPlay.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.toolbar).visibility)
        // After a tap on the video the play icon shows, and the seek bar read next gives the
        // position that the later checks compare with.
        texture.performClick()
        assertEquals(View.VISIBLE, icPlay.visibility)
        val pos = a.findViewById<android.widget.SeekBar>(R.id.seekBar).progress
        assertTrue(pos >= 1000)
        a.findViewById<View>(R.id.icZoom).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Pref.getInt(a, "PREF_PLAYER_ORIENTATION", -1))
        c.pause().stop().destroy()
        // Destroying the activity must have stored a position near the one read from the seek bar:
        // with pos 1200, any value from 1200 to 1400 passes.
        val kept = Pref.getInt(a, "PREF_SEEK_TO", 0)
        assertTrue(kept in pos..pos + 200)
        // reopened (as after the rotation): landscape, from the kept position
        val c2 = player(file)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c2.get().requestedOrientation)
        assertTrue(c2.get().findViewById<android.widget.SeekBar>(R.id.seekBar).progress >= kept)
        c2.pause().stop().destroy()
        // With -1 as the default, this shows the kept position was written back as 0 rather than
        // removed, so it serves one reopen only.
        assertEquals(0, Pref.getInt(a, "PREF_SEEK_TO", -1))
    }

    @Test
    fun sharesOnceAndDeletesTheFile() {
        val file = video()
        val a = player(file).get()
        popupRow(a, R.id.ctShare)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse(file.path), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // No second activity was started, so sharing launches exactly one chooser.
        assertNull(shadowOf(a).nextStartedActivity)
        popupRow(a, R.id.ctDeleteProject)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.delete) + " clip.mp4", dialog.findViewById<TextView>(R.id.tv_noi_dung).text)
        assertTrue(file.exists())
        dialog.findViewById<View>(R.id.btOk).performClick()
        assertFalse(file.exists())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun unknownVideoShowsNotFound() {
        // This path has no file and no MediaInfo, so the title comes from the KEY_NAME_FROM_URI
        // extra and a "Not found" toast is shown.
        val a = Robolectric.buildActivity(ActivityPlayer::class.java, Intent(app, ActivityPlayer::class.java)
            .setData(Uri.parse("/nowhere/x.mp4")).putExtra("KEY_NAME_FROM_URI", "Named")).setup().get()
        assertEquals("Named", a.findViewById<TextView>(R.id.title).text)
        assertEquals("Not found", ShadowToast.getTextOfLatestToast())
    }
}
