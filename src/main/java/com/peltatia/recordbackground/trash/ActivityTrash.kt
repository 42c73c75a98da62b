/*
 * Lists the videos that MediaStore holds in the trash for the video folder and lets the user
 * restore or permanently delete a selection of them. loadData queries FileSearchV2.queryTrash,
 * sorts the result newest first and submits it to AdapterListTrash, whose callbacks show the
 * action bar and open a clip in ActivityPlayer. Restore and delete both collect the checked items'
 * content URIs on the IO dispatcher, then hand them to MediaStore as a request that the system
 * asks the user to confirm. isSelectedAll and the adapter's isDelete flag hold the selection state
 * that resetDelete clears after each action.
 */
package com.peltatia.recordbackground.trash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.PATH_FOLDER_VIDEO
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.filemanager.FileSearchV2
import com.peltatia.recordbackground.videolist.ActivityPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * MediaStore.createTrashRequest and createDeleteRequest exist only from Android 11 (API 30), so
 * the whole screen is limited to that level.
 */
@RequiresApi(Build.VERSION_CODES.R)
class ActivityTrash : ActivityBase() {
    companion object {
        private const val TAG = "ActivityTrash"
    }

    /**
     * Chooses which MediaStore request deleteListImage builds for the selected URIs.
     */
    enum class HandleType {
        DELETE,
        RESTORE
    }

    private lateinit var parentDelete: RelativeLayout
    private lateinit var btCancelDelete: RelativeLayout
    private lateinit var btDelete: RelativeLayout
    private lateinit var btRestore: RelativeLayout
    private lateinit var btAllSelect: RelativeLayout
    private lateinit var tvTextDeleteAll: TextView
    /**
     * Decides whether the all button selects or deselects next; it is flipped on each tap and
     * cleared by resetDelete.
     */
    private var isSelectedAll = false
    private lateinit var rvListVideo: RecyclerView
    var loading: ProgressBar? = null
    var adapterListTrash: AdapterListTrash? = null
    /**
     * Kept so a new loadData can cancel an older load that is still running, which stops a slower
     * query from submitting an outdated list.
     */
    private var loadJob: Job? = null
    /**
     * Receives the answer from the system confirmation dialog; only RESULT_OK resets the selection
     * and queries the trash again, any other result changes nothing here.
     */
    private val requestSecurityDeleteList = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            resetDelete()
            loadData {
                adapterListTrash?.notifyDataSetChanged()
                loading?.visibility = View.GONE
            }
        }
    }
    /**
     * Reloads the trash only when the player returns RESULT_OK.
     */
    private val requestActivityPlayVideo = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            loadDataAfterPlay()
            loading?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash)
        setActionBar(getString(R.string.thung_rac))
        parentDelete = findViewById(R.id.parentDelete)
        btCancelDelete = findViewById(R.id.btCancel)
        btDelete = findViewById(R.id.btDelete)
        btAllSelect = findViewById(R.id.btAll)
        btRestore = findViewById(R.id.btRestore)
        tvTextDeleteAll = findViewById(R.id.tvTextDeleteAll)
        rvListVideo = findViewById(R.id.rvListVideo)
        loading = findViewById(R.id.progressBar)
        rvListVideo.setHasFixedSize(true)
        rvListVideo.layoutManager = LinearLayoutManager(this)

        // The first callback shows the action bar only while the adapter's isDelete flag is true;
        // the second opens the tapped clip.
        adapterListTrash = AdapterListTrash({
            if (adapterListTrash?.isDelete == true) {
                parentDelete.visibility = View.VISIBLE
            }
        }, { path, name ->
            showVideo(path, name)
        })
        rvListVideo.adapter = adapterListTrash
        // The first load needs no follow-up work, so the listener is empty.
        loadData {

        }
        deleteEvent()
    }

    private fun cancelSelect() {
        resetDelete()
        adapterListTrash?.selectAllItem(false)
        adapterListTrash?.notifyDataSetChanged()
    }

    private fun deleteEvent() {
        // A clickable bar consumes its own taps, so they do not fall through to the list
        // underneath.
        parentDelete.setOnClickListener { }
        btCancelDelete.setOnClickListener {
            cancelSelect()
        }

        btRestore.setOnClickListener {
            val dialog = DialogWarning(this)
            dialog.hasCancelButton(true)
            // Counts checked items for the dialog text, e.g. three checked videos give the message
            // restore plus " 3 file".
            var count = 0
            adapterListTrash?.currentList?.filter {
                it.isChecked
            }?.forEach {
                count++
            }
            dialog.show("", getString(R.string.restore) + " $count file") {
                loading?.visibility = View.VISIBLE
                deleteAndRestoreHandler(HandleType.RESTORE)
            }

        }

        btDelete.setOnClickListener {
            val dialog = DialogWarning(this)
            dialog.hasCancelButton(true)
            var count = 0
            adapterListTrash?.currentList?.filter {
                it.isChecked
            }?.forEach {
                count++
            }
            dialog.show("", getString(R.string.delete) + " $count file") {
                // The spinner shown here is hidden again by the reload that
                // deleteAndRestoreHandler starts.
                loading?.visibility = View.VISIBLE
                deleteAndRestoreHandler(HandleType.DELETE)
            }
        }

        btAllSelect.setOnClickListener {
            // Toggles between selecting and clearing every item, and the label always names the
            // action the next tap will perform.
            if (isSelectedAll == false) {
                adapterListTrash?.selectAllItem(true)
                tvTextDeleteAll.text = getString(R.string.bo_chon)
            } else {
                adapterListTrash?.selectAllItem(false)
                tvTextDeleteAll.text = getString(R.string.all)
            }
            isSelectedAll = !isSelectedAll
        }
    }

    /**
     * resetDelete and loadData run as soon as the request has been launched, before the user
     * answers it; the confirmed result triggers a second reload through requestSecurityDeleteList.
     */
    internal fun deleteAndRestoreHandler(type: HandleType) {
        if (adapterListTrash == null) {
            return
        }

        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val list = arrayListOf<Uri>()
                // Checked items without a contentUri are skipped, so fewer URIs can be sent than
                // the count shown in the dialog.
                for (i in 0 until adapterListTrash!!.currentList.size) {
                    val file = adapterListTrash!!.currentList[i]
                    if (file.isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (file.contentUri != null) {
                                list.add(file.contentUri!!)
                            }
                        }

                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // shows a toast or launches the system dialog, both need the main thread
                    withContext(Dispatchers.Main) {
                        deleteListImage(list, type)
                    }
                }
            }
            resetDelete()
            loadData {
                adapterListTrash?.notifyDataSetChanged()
                loading?.visibility = View.GONE
            }
        }

    }


    @RequiresApi(Build.VERSION_CODES.R)
    internal fun deleteListImage(list: ArrayList<Uri>, type: HandleType) {

        // An empty list, from nothing checked or no checked item having a URI, only shows a toast
        // and launches no request.
        if (list.isEmpty()) {
            Toast.makeText(baseContext, getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show()
        } else {
            if (type == HandleType.RESTORE) {
                // false takes the items out of the trash
                val pendingIntent = MediaStore.createTrashRequest(contentResolver, list, false)
                val sender = pendingIntent.intentSender
                val senderRequest = IntentSenderRequest.Builder(sender).build()
                //launch launcher
                requestSecurityDeleteList.launch(senderRequest)
            } else {
                // Unlike the restore branch, this request removes the items for good once the user
                // approves it.
                val pendingIntent = MediaStore.createDeleteRequest(contentResolver, list)
                val sender = pendingIntent.intentSender
                val senderRequest = IntentSenderRequest.Builder(sender).build()
                //launch launcher
                requestSecurityDeleteList.launch(senderRequest)

            }


            // These preferences are written as soon as either request is launched, whether or not
            // the user later approves it.
            Pref.putBoolean(baseContext, "PREF_NEW_VIDEO_AVAILABLE", true)
            Pref.putInt(baseContext, "PREF_KEY_lIST_VIDEO_ROOT", 0)
        }
    }

    private fun gotoActivityPlayVideo(path: String?, name: String?) {
        if (path != null) {
            val intent = Intent(this, ActivityPlayer::class.java)
            // The path is parsed as a URI string, so it is expected to be a content URI rather
            // than a plain file path.
            intent.data = Uri.parse(path)
            // Both extras are added only together with a non-null name; a null name opens the
            // player with just the URI.
            if (name != null) {
                intent.putExtra("KEY_NAME_FROM_URI", name)
                intent.putExtra("KEY_NAME_TRASH", true)
            }
            requestActivityPlayVideo.launch(intent)
        }
    }

    private fun showVideo(path: String?, name: String?) {
        // Hides the spinner before leaving, since the list may have been mid-load.
        loading?.visibility = View.GONE
        gotoActivityPlayVideo(path, name)
    }

    /**
     * Clears the selection mode and bar but not the items' checked flags; cancelSelect clears
     * those separately.
     */
    private fun resetDelete() {
        isSelectedAll = false
        adapterListTrash?.isDelete = false
        parentDelete.visibility = View.GONE
        tvTextDeleteAll.text = getString(R.string.all)
    }

    /**
     * completeListener runs after the sorted list is submitted, letting callers refresh the
     * adapter and hide the spinner.
     */
    private fun loadData(completeListener: () -> Unit) {
        loadJob?.let {
            if (it.isActive) it.cancel()
        }

        loadJob = lifecycleScope.launch(Dispatchers.Main) {
            val list = FileSearchV2.queryTrash(applicationContext, PATH_FOLDER_VIDEO)
            // Newest first by addDate, e.g. dates 10, 30 and 20 are shown as 30, 20, 10.
            val listSorted = list.sortedByDescending {
                it.addDate
            }

            AppLog.e(TAG, "loadData , list size ${list.size}")
            AppLog.e(TAG, "loadData , listSorted ${list.size}")
            adapterListTrash?.submitList(listSorted)
            completeListener()
        }
    }

    /**
     * Shows the spinner for the reload and hides it once the new list has been submitted.
     */
    private fun loadDataAfterPlay() {
        loading?.visibility = View.VISIBLE
        loadData {
            loading?.visibility = View.GONE
        }
    }
}
