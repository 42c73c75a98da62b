/*
 * Plays the video whose Uri arrives as the launching Intent's data, full screen, and offers share,
 * restore and delete actions from a bottom popup. loadUI builds the views, applies the saved
 * orientation and starts playback at a stored seek position. Deletion has three paths: a plain
 * file delete, MediaStore trash or delete requests on API 30 and above, or a ContentResolver
 * delete with a consent round trip before API 30. Each path that succeeds ends in finishIntent.
 * Shared preferences carry the orientation, the seek position and a playing flag between
 * instances.
 */
package com.peltatia.recordbackground.videolist

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.dialog.PopupSelectMoreVideoPlay
import com.peltatia.recordbackground.module.video.VideoPlayer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.app.RecoverableSecurityException

class ActivityPlayer : ActivityBase() {
    companion object {
    }

    private lateinit var videoView: VideoPlayer
    private lateinit var btBack: RelativeLayout
    /**
     * Only the zoom listener sets this. onDestroy reads it to decide whether the current position
     * is kept for the recreated activity or reset to 0.
     */
    private var enableSavePos = false
    private lateinit var toolbar: RelativeLayout
    private lateinit var ctMore: RelativeLayout
    var dialogWarning: DialogWarning? = null
    /**
     * Holds the Uri while the user answers the consent prompt; deletePendingImage consumes it once
     * the result is RESULT_OK.
     */
    var pendingDeleteVideo: Uri? = null
    private var popupSelectMoreVideoPlay: PopupSelectMoreVideoPlay? = null
    /**
     * Set from the KEY_NAME_TRASH extra. On API 30 and above it turns SHARE into restore and
     * DELETE into permanent deletion, and it is also passed to the popup.
     */
    var openFromTrash = false

    /**
     * Handles the consent result for a RecoverableSecurityException. On RESULT_OK the pending Uri
     * is deleted again; on any other result pendingDeleteVideo stays set.
     */
    private val requestSecurity =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode == RESULT_OK) {
                deletePendingImage()
            }
        }

    /**
     * toTrash, restoreFromTrash and deleteListImage all share this launcher, so any RESULT_OK from
     * the system dialog closes the player with RESULT_OK.
     */
    private val requestSecurityDeleteList =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode == RESULT_OK) {
                finishIntent()
            }
        }

    @RequiresApi(Build.VERSION_CODES.R)
    fun toTrash(list: ArrayList<Uri>) {
        // true moves the items into the trash; restoreFromTrash sends the same request with false
        // to take them out again.
        val pendingIntent = MediaStore.createTrashRequest(this.contentResolver, list, true)
        val sender = pendingIntent.intentSender
        val sentRequest: IntentSenderRequest =
            IntentSenderRequest.Builder(sender).build()
        requestSecurityDeleteList.launch(sentRequest)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun restoreFromTrash(list: ArrayList<Uri>) {
        val pendingIntent = MediaStore.createTrashRequest(this.contentResolver, list, false)
        val sender = pendingIntent.intentSender
        val sentRequest: IntentSenderRequest =
            IntentSenderRequest.Builder(sender).build()
        requestSecurityDeleteList.launch(sentRequest)
    }

    /**
     * The result is ignored; the launcher only starts the share chooser.
     */
    private val requestShare =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }

     /**
      * Used below API 30 and as the retry after the user grants consent.
      */
     fun deleteImage(uri:Uri) {
            performDeleteImage(uri)

    }

    private fun firstCheckOrientation() {
        // Falls back to portrait when nothing is stored yet; the zoom listener is the only writer
        // of this key.
        this.requestedOrientation = Pref.getInt(
            applicationContext,
            "PREF_PLAYER_ORIENTATION",
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadUI()
    }


    private fun loadUI() {
        firstCheckOrientation()
        // requestWindowFeature has to run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_video_player)
        videoView = findViewById(R.id.videoView)
        val tvTitle = findViewById<TextView>(R.id.title)
        btBack = findViewById(R.id.btBack)
        toolbar = findViewById(R.id.toolbar)
        ctMore = findViewById(R.id.ctMore)
        btBack.setOnClickListener {
            finish()
        }
        dialogWarning = DialogWarning(this)
        // The value from the player is used directly as the toolbar's visibility, so the toolbar
        // shows and hides together with the playback controls.
        videoView.setOnStartAndStopListener {
            toolbar.visibility = it
        }
        // Toggles the orientation and stores the new one. Portrait becomes landscape, and any
        // other value becomes portrait. Changing requestedOrientation usually recreates the
        // activity. If it does, a video paused at position 42000 saves 42000 in onDestroy, and the
        // new instance seeks back to it in loadVideo.
        videoView.setOnZoomListener {
            this.videoView.pause()
            enableSavePos = true
            var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                Pref.putInt(
                    applicationContext,
                    "PREF_PLAYER_ORIENTATION",
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                );
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                Pref.putInt(
                    applicationContext,
                    "PREF_PLAYER_ORIENTATION",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                )
            }
            this.requestedOrientation = orientation
        }
        val data = intent.data
        var name = intent.getStringExtra("KEY_NAME_FROM_URI")
        if (intent.getBooleanExtra("KEY_NAME_TRASH", false)) {
            openFromTrash = true
        }
        if (data != null) {
            val file = File(data.toString())
            // A null or empty extra falls back to the file name. The resolved name is also used in
            // the delete message below.
            if (name != null && name != "") {
                tvTitle.text = name
            } else {
                name = file.name
                tvTitle.text = name
            }

            loadVideo(data)

        }
        // Built after data and name are resolved, because both click branches capture them.
        popupSelectMoreVideoPlay =
            PopupSelectMoreVideoPlay(this@ActivityPlayer, openFromTrash, click = { typeSelect ->
                when (typeSelect) {
                    PopupSelectMoreVideoPlay.TypeSelect.SHARE -> {
                        if (data != null) {
                            // Below API 30 there is no trash, so SHARE always shares.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (openFromTrash){
                                    restoreFromTrash(arrayListOf(data))
                                }else{
                                    share(data)
                                }
                            } else {
                                share(data)
                            }
                        }
                    }
                    PopupSelectMoreVideoPlay.TypeSelect.DELETE -> {
                        // Closes any warning that is already showing before the same dialog
                        // instance is reused.
                        if (dialogWarning != null && dialogWarning!!.isShow) {
                            dialogWarning!!.dismiss()
                        }
                        val message = this@ActivityPlayer.getString(R.string.delete) + " " + name
                        dialogWarning?.hasCancelButton(true)
                        dialogWarning?.show(
                            "",
                            message
                        ) {
                            // Runs on confirmation. If the Uri string names an existing file path,
                            // that file is deleted and the player closes. Otherwise, on API 30 and
                            // above, trashed items are deleted for good and other items are moved
                            // to the trash. Below API 30 the ContentResolver delete is used.
                            if (data != null) {
                                val file = File(data.toString())
                                if (file.exists()) {
                                    file.delete()
                                    finishIntent()
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        val uriList = arrayListOf(data)
                                        if (openFromTrash){
                                            deleteListImage(uriList)
                                        }else{
                                            toTrash(uriList)
                                        }

                                    } else {
                                        deleteImage(data)
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            })
        // The popup is anchored to the more button.
        ctMore.setOnClickListener {
            popupSelectMoreVideoPlay?.showBottomView(ctMore)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun deleteListImage(list:ArrayList<Uri>) {
        // Permanent deletion needs the user's approval in a system dialog;
        // requestSecurityDeleteList receives the outcome.
        val pendingIntent = MediaStore.createDeleteRequest(this.contentResolver, list)
        val sender = pendingIntent.intentSender
        val sentRequest: IntentSenderRequest =
            IntentSenderRequest.Builder(sender).build()
        requestSecurityDeleteList.launch(sentRequest)
    }
    private fun deletePendingImage() {
        // The field is cleared before the retry, so a fresh consent request can set it again
        // without a stale value.
        pendingDeleteVideo?.let { uri ->
            pendingDeleteVideo = null
            deleteImage(uri)
        }
    }
    fun finishIntent() {
        // The caller receives RESULT_OK after each successful delete, trash or restore.
        setResult(RESULT_OK)
        finish()
    }

    private fun performDeleteImage(uri: Uri) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The delete runs on the IO dispatcher. It counts as done whenever delete returns
            // without throwing, whatever row count it returns.
            val isDeleted = withContext(Dispatchers.IO) {
                try {
                    contentResolver.delete(uri, null, null)
                    true
                } catch (e: SecurityException) {
                    // From API 29 only a RecoverableSecurityException can be resolved; any other
                    // SecurityException is rethrown. The switch to Main stores the Uri and
                    // launches the consent prompt from the main thread. Returning false keeps the
                    // activity open until the result arrives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The app don't have permission to delete file, so we need request permission
                        val securityException = e as? RecoverableSecurityException ?: throw e
                        // Request permission the delete file
                        val intentSender = securityException.userAction.actionIntent.intentSender
                        val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()
                        withContext(Dispatchers.Main) {
                            pendingDeleteVideo = uri
                            requestSecurity(intentSenderRequest)
                        }
                        false
                    } else {
                        // Before API 29 there is no consent path, so the exception leaves the
                        // coroutine.
                        throw e
                    }
                }
            }
            if (isDeleted) {
                finishIntent()
            }

        }


    }

    fun requestSecurity(intentSenderRequest: IntentSenderRequest) {
        requestSecurity.launch(intentSenderRequest)
    }

    private fun loadVideo(data: Uri) {
        // PREF_SEEK_TO is non-zero only when the previous instance was destroyed after a zoom,
        // because onDestroy resets it to 0 otherwise.
        val pos = Pref.getInt(this, "PREF_SEEK_TO", 0)
        videoView.setVideoSeekToURI(data, pos)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the position only for a zoom-driven recreation, so an ordinary reopen starts from
        // the beginning.
        if (enableSavePos) {
            Pref.putInt(this, "PREF_SEEK_TO", videoView.currentPosition())
        } else {
            Pref.putInt(this, "PREF_SEEK_TO", 0)
        }
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
        // The PLAYING_VIDEO flag is false while paused and true again in onResume.
        Pref.putBoolean(this, ActivityPlayerKt.PLAYING_VIDEO, false)
    }

    override fun onResume() {
        super.onResume()
        Pref.putBoolean(this, ActivityPlayerKt.PLAYING_VIDEO, true)

    }

    fun share(uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        //Add file to the intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "video/*"
        requestShare.launch(Intent.createChooser(shareIntent, "Share video to..."))

    }
}
