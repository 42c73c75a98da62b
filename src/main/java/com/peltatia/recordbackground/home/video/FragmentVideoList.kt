/*
 * Shows the recorded videos from one of three sources and lets the user play, share, export or
 * delete them. The spinner position is stored in the pref "PREF_KEY_lIST_VIDEO_ROOT": 0 queries
 * MediaStore under PATH_FOLDER_VIDEO, 1 lists VideoFileHelper.getAppVideoDir, and any other value
 * lists getSecondaryVideoDir. loadData reads that pref, switches the share and select-all controls
 * to match, and starts a coroutine through launchLoad that submits a path-sorted list to
 * AdapterFileVertical; starting a new load cancels any load still active. The adapter's callbacks
 * turn on the selection bar, open ActivityPlayer and copy single files to MediaStore. Every
 * activity-result launcher is a property initializer, so each is registered while the fragment is
 * constructed.
 */
package com.peltatia.recordbackground.home.video

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.PATH_FOLDER_VIDEO
import com.peltatia.recordbackground.model.MediaFile
import com.peltatia.recordbackground.module.admob.AdsBanner
import com.peltatia.recordbackground.module.admob.AdsInterstitial
import com.peltatia.recordbackground.module.dialog.DialogProgressBar
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.filemanager.FileSearchV2
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.v2.VideoFileHelper
import com.peltatia.recordbackground.videolist.ActivityPlayer
import com.google.android.gms.ads.AdView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.random.Random
import kotlin.random.nextInt

class FragmentVideoList : Fragment() {

    companion object {
        private const val TAG = "FragmentGalleryAll"
    }

    /**
     * Holds the coroutine from the latest launchLoad. loadData cancels it while still active, so a
     * slower load of a previously chosen source is not left running alongside the new one.
     */
    private var loadJob: Job? = null
    /**
     * The bar holding the cancel, delete, share and select-all buttons. The adapter's first
     * callback shows it while the adapter is in delete mode, and resetDelete hides it.
     */
    private lateinit var parentDelete: RelativeLayout
    private lateinit var btCancelDelete: RelativeLayout
    private lateinit var btDelete: RelativeLayout
    private lateinit var btShare: RelativeLayout
    private var icShare: ImageView? = null
    private lateinit var btAllSelect: RelativeLayout
    private lateinit var tvTextDeleteAll: TextView
    private lateinit var note: TextView
    private var rvListMedia: RecyclerView? = null
    /**
     * Created in vertical() during onCreateView, so it is null before the view exists; every use
     * goes through a safe call or a null check.
     */
    internal var adapterFileVertical: AdapterFileVertical? = null
    lateinit var spTypeFrom: Spinner
    private var adapterSelectVideoRoot: AdapterSelectVideoRoot? = null
    /**
     * Tracks the select-all toggle for btAllSelect. resetDelete sets it back to false, so the next
     * press selects everything again.
     */
    private var isSelectedAll = false
    internal var loading: ProgressBar? = null
    private var adLarge: AdView? = null
    /**
     * Copied from the pref on every loadData. The share button reads it to choose between sharing
     * content URIs (0) and copying files into MediaStore (others).
     */
    private var root = 0

    private var pendingDeleteImage: MediaFile? = null
    internal var progressDialog: DialogProgressBar? = null

    /**
     * Launched by gotoActivityPlayVideo. Only RESULT_OK hides the spinner here; any other result
     * code leaves it as it is.
     */
    private val requestActivityPlayVideo = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        requestActivityPlayVideoResult(result)
    }

    private fun requestActivityPlayVideoResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            loading?.visibility = View.GONE
        }
    }

    /**
     * Receives the result of the trash request built in deleteListImage. On RESULT_OK it leaves
     * selection mode and reloads the current source; if the user declines, the selection stays as
     * it was.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val requestSecurityDeleteList = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        requestSecurityDeleteResult(result)
    }

    private fun requestSecurityDeleteResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            resetDelete()
            loadData {
                loading?.visibility = View.GONE
            }
        }
    }

    /**
     * Whatever the share chooser returns, the selection is cleared when control comes back.
     */
    private val requestShare = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        cancelSelect()
    }

    /**
     * API 26 or higher; the result is passed to AdapterFileVertical when it is created.
     */
    private fun isNewVersion() = Build.VERSION.SDK_INT >= 26

    /**
     * Pairs with the registration in onStart. Because unregistering happens only here, the
     * fragment stays registered between onStop and onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        when (event?.code) {
            RecordEvent.RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal -> {

            }
            else -> {

            }
        }
    }

    /**
     * Syncs the spinner with the stored source before reloading. Here only 0..2 is accepted
     * directly, and any other stored value selects position 1; for example, a stored 3 selects 1.
     * If the selection changes, the spinner listener may also call loadData, and the later call
     * cancels the earlier job.
     */
    override fun onResume() {
        super.onResume()
        AppLog.e(TAG, "loadData onResume")
        root = Pref.getInt(requireContext(), "PREF_KEY_lIST_VIDEO_ROOT", 0)
        when (root) {
            in 0..2 -> spTypeFrom.setSelection(root)
            else -> spTypeFrom.setSelection(1)
        }
        loading?.visibility = View.VISIBLE
        loadData {
            toTop()
        }
    }

    override fun onStart() {
        super.onStart()
        // An interstitial that failed to load is requested again each time the fragment starts.
        if (adsInterstitial?.isLoadFail() == true) {
            adsInterstitial?.load()
        }
        AppLog.e(TAG, "onStart")
        // The isRegistered check keeps a second onStart, with no unregister in between, from
        // registering twice; any exception from registering is ignored.
        try {
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        } catch (ex: Exception) {  }
    }

    /**
     * Created at the end of onCreateView; null when there is no context, in which case the random
     * ad gate simply skips the ad.
     */
    private var adsInterstitial: AdsInterstitial? = null

    /**
     * Runs as the completion of the onResume load. If PREF_NEW_VIDEO_AVAILABLE is set, the list
     * scrolls to the top and the spinner hides after 1000 ms. The flag is cleared at once, so the
     * next resume takes the 100 ms branch, which only hides the spinner.
     */
    internal fun toTop() {
        if (Pref.getBoolean(requireContext(), "PREF_NEW_VIDEO_AVAILABLE", false)) {

            Handler(Looper.getMainLooper()).postDelayed({
                rvListMedia?.smoothScrollToPosition(0)
                loading?.visibility = View.GONE
            }, 1000)
            Pref.putBoolean(requireContext(), "PREF_NEW_VIDEO_AVAILABLE", false)

        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                loading?.visibility = View.GONE
            }, 100)
        }
    }

    /**
     * Binds the views, sets up the source spinner, builds the list and its adapter, wires the
     * selection buttons, then starts the banner and interstitial.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_video_player, container, false)

        parentDelete = view.findViewById(R.id.parentDelete)
        btCancelDelete = view.findViewById(R.id.btCancel)
        btDelete = view.findViewById(R.id.btDelete)
        btShare = view.findViewById(R.id.btShare)
        icShare = view.findViewById(R.id.icShare)
        btAllSelect = view.findViewById(R.id.btAll)
        tvTextDeleteAll = view.findViewById(R.id.tvTextDeleteAll)
        rvListMedia = view.findViewById(R.id.rvListVideo)
        adLarge = view.findViewById(R.id.adLargeBanner)
        spTypeFrom = view.findViewById(R.id.spType)
        note = view.findViewById(R.id.note)
        loading = view.findViewById(R.id.progressBar)

        progressDialog = context?.let { DialogProgressBar(it) }
        adapterSelectVideoRoot =  AdapterSelectVideoRoot(requireActivity())
        spTypeFrom.adapter = adapterSelectVideoRoot
        // At creation, 0..3 is accepted as stored. Any other value selects 1 and writes 1 back;
        // for example, a stored 7 becomes 1 in both the spinner and the pref.
        val pos = Pref.getInt(requireContext(), "PREF_KEY_lIST_VIDEO_ROOT", 0)

        when (pos) {
            in 0..3 -> spTypeFrom.setSelection(pos)
            else -> {
                spTypeFrom.setSelection(1)
                Pref.putInt(requireContext(), "PREF_KEY_lIST_VIDEO_ROOT", 1)
            }
        }

        // Every selection, including the one the spinner reports after its adapter and first
        // position are set, leaves selection mode, stores the position as the new source, and
        // reloads that source.
        spTypeFrom.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                AppLog.e(TAG, "loadData nItemSelectedListener .....")
                loading?.visibility = View.VISIBLE
                resetDelete()
                Pref.putInt(this@FragmentVideoList.context!!, "PREF_KEY_lIST_VIDEO_ROOT", position)
                loadData {
                    loading?.visibility = View.GONE
                }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        // listMediaType runs first because it calls vertical(), which creates the adapter. Every
        // load submits through adapterFileVertical?, so a load without an adapter would show
        // nothing.
        listMediaType()
        deleteEvent()

        loading?.visibility = View.VISIBLE
        // The banner view is required here; onCreateView fails if the layout has no adLargeBanner.
        AdsBanner(adLarge!!)

        adsInterstitial = context?.let { AdsInterstitial(it, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") }
        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun deleteFile() {
        if(adapterFileVertical == null) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            deleteCheckedFiles(this@FragmentVideoList)
            resetDelete()
            loadData {
                loading?.visibility = View.GONE
            }
        }
    }

    /**
     * Leaves selection mode in the fragment and the adapter but does not uncheck the items;
     * cancelSelect adds that.
     */
    private fun resetDelete() {
        isSelectedAll = false
        adapterFileVertical?.isDelete = false
        parentDelete.visibility = View.GONE
        tvTextDeleteAll.text = getString(R.string.all)
    }

    private var pendingDeleteUri: Uri? = null

    /**
     * Deletes first without asking. On Android Q and later, a RecoverableSecurityException is
     * turned into the system consent request. The URI is stored before launching so that
     * intentSenderResult can retry the same item. Other exceptions, and non-recoverable security
     * exceptions, end the call with nothing deleted.
     */
    internal fun deleteImage(uri: Uri) {
        try {
            // Thử xóa mà không cần xin quyền
            requireContext().contentResolver.delete(uri, null, null)
        } catch (e: SecurityException) {
            // Nếu là Android Q+ và bị từ chối quyền truy cập
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val recoverableSecurityException = e as? RecoverableSecurityException
                if (recoverableSecurityException != null) {
                    val intentSender = recoverableSecurityException.userAction.actionIntent.intentSender
                    val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()
                    pendingDeleteUri = uri
                    intentSenderLauncher.launch(intentSenderRequest)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Needs API 30 for MediaStore.createTrashRequest. The true argument moves the URIs to the
     * trash after one system confirmation, whose result goes to requestSecurityDeleteList. An
     * empty list shows a toast instead.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal fun deleteListImage(uris: ArrayList<Uri>) {

        if (uris.isNotEmpty()) {
            val pendingIntent: PendingIntent = MediaStore.createTrashRequest(requireContext().contentResolver, uris, true)
            val sender: IntentSender = pendingIntent.intentSender
            val intentSenderRequest = IntentSenderRequest.Builder(sender).build()
            requestSecurityDeleteList.launch(intentSenderRequest)
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Although it is declared after the functions that use it, this initializer still runs during
     * construction, in declaration order. registerForActivityResult must be called before the
     * fragment is created.
     */
    private val intentSenderLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        intentSenderResult(result)
    }

    /**
     * After the user grants consent, deleteImage is called again with the stored URI. If it throws
     * again, it starts a new consent request.
     */
    private fun intentSenderResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Sau khi người dùng đồng ý → thử xóa lại
            pendingDeleteUri?.let { uri ->
                lifecycleScope.launch {
                    deleteImage(uri)
                }
            }
        }
    }

    /**
     * Builds the vertical list and its adapter with three callbacks: show the selection bar in
     * delete mode, play an item, and copy one item's file to MediaStore when that file exists.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun vertical() {
        rvListMedia?.layoutManager = LinearLayoutManager(context)
        adapterFileVertical = AdapterFileVertical(
            isNewVersion(),
            {
                if(adapterFileVertical?.isDelete == true) {
                    parentDelete.visibility = View.VISIBLE
                }
            },
            { uri: String?, name: String?, isError: Boolean ->
                loading?.visibility = View.VISIBLE
                if (isError) {
                    activity?.let {
                        // The range includes both ends. With the default PREF_MAX_RANDOM of 3, the
                        // value is 0..3, so the interstitial shows in 1 of 4 plays on this path. A
                        // stored 0 shows it every time. The video starts from the ad's callback.
                        val random = Random.nextInt(0..Pref.getInt(requireContext(), "PREF_MAX_RANDOM", 3))
                        if (random <= 0) {
                            adsInterstitial?.show(it) { showVideo(uri, name) }
                        } else {
                            showVideo(uri, name)
                        }
                    }
                    adapterFileVertical?.notifyDataSetChanged()
                } else {
                    showVideo(uri, name)
                }
            },
            { mediaFile: MediaFile? ->
                mediaFile?.path?.let { path ->
                    val file = File(path)
                    if (file.exists()) {
                        copyToGallery(arrayListOf(file))
                    }
                }
            }
        )
        rvListMedia?.adapter = adapterFileVertical
    }

    /**
     * Hides the spinner that the play callback showed, then opens the player.
     */
    internal fun showVideo(uri: String?, name: String?) {
        loading?.visibility = View.GONE
        gotoActivityPlayVideo(uri, name)
    }

    private fun deleteEvent() {

        // Setting a click listener makes the bar clickable, so taps on it are taken by the bar and
        // do not reach the list behind it.
        parentDelete.setOnClickListener {
            // Do nothing on click
         }

        btCancelDelete.setOnClickListener {
            cancelSelect()
        }

        btDelete.setOnClickListener {
            val alertDialog = DialogWarning(requireActivity())
            alertDialog.hasCancelButton(true)
            // Counts the checked items in the adapter's current list, or 0 without an adapter.
            // Confirming the dialog calls deleteFile.
            val count = adapterFileVertical?.currentList?.count { mediaFile: MediaFile -> mediaFile.isChecked }  ?: 0
            alertDialog.show("", "${getString(R.string.delete)} $count file") { deleteFile() }
        }

        // Toggles between checking and unchecking every item and switches the button label to
        // match.
        btAllSelect.setOnClickListener {
            if (!isSelectedAll) {
                adapterFileVertical?.selectAllItem(true)
                tvTextDeleteAll.text = getString(R.string.bo_chon)
            } else {
                adapterFileVertical?.selectAllItem(false)
                tvTextDeleteAll.text = getString(R.string.all)
            }
            isSelectedAll = !isSelectedAll
        }

        btShare.setOnClickListener {
            val listSelected = adapterFileVertical?.currentList
            val uris = ArrayList<Uri>()
            val files = ArrayList<File>()
            var count = 0
            // Items with no content URI (source 0), or whose file is gone (other sources),
            // are skipped and not counted. With nothing left, only the toast shows.
            listSelected?.forEach {
                if (it.isChecked) {
                    if (root == 0) {
                        it.contentUri?.let { uri ->
                            count ++
                            uris.add(uri)
                        }
                    } else {
                        it.path?.let { path ->
                            val file = File(path)
                            if (file.exists()) {
                                count ++
                                files.add(file)
                            }
                        }
                    }
                }
            }
            // For source 0 the content URIs go to the share chooser. For other sources the files
            // are copied into MediaStore, which is why loadData shows the export icon and the note
            // for those sources.
            if(count > 0) {
                if (root == 0) {
                    if (uris.isNotEmpty()) {
                        shareFiles(uris)
                    }
                } else {
                    if (files.size > 0) {
                        copyToGallery(files)
                    }
                }
            } else {
                Toast.makeText(context, getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On the IO dispatcher, inserts one MediaStore video row per file, using the file name and the
     * video/mp4 type, and streams the file's bytes into it. A file whose insert returns null is
     * skipped. Back on the main thread it hides the spinner and clears the selection.
     */
    private fun copyToGallery(list: ArrayList<File>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            loading?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                val resolver = requireContext().contentResolver
                list.forEach { file ->
                    val values = ContentValues().apply {
                        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    }
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                        resolver.openOutputStream(uri)?.use { output ->
                            file.inputStream().use { input -> input.copyTo(output) }
                        }
                    }
                }
            }
            loading?.visibility = View.GONE
            cancelSelect()
        }
    }

    /**
     * Sends every URI in one ACTION_SEND_MULTIPLE intent through a chooser; requestShare clears
     * the selection when it returns.
     */
    private fun shareFiles(list: ArrayList<Uri>) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            type = "video/*"
        }
        requestShare.launch(Intent.createChooser(shareIntent, "Share video to..."))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun cancelSelect() {
        resetDelete()
        adapterFileVertical?.selectAllItem(false)
        adapterFileVertical?.notifyDataSetChanged()
    }

    /**
     * A null URI opens nothing. The name, when present, goes to the player under
     * "KEY_NAME_FROM_URI".
     */
    private fun gotoActivityPlayVideo(uri: String?, name: String?) {
        uri?.let {
            val intent = Intent(context, ActivityPlayer::class.java)
            intent.data = Uri.parse(uri)
            name?.let { n -> intent.putExtra("KEY_NAME_FROM_URI", n) }
            requestActivityPlayVideo.launch(intent)
        }
    }

    /**
     * Takes the source from the pref, not from the spinner. For source 0 it hides select-all and
     * the note and shows the share icon. For any other source it shows select-all, the note and
     * the export icon.
     */
    private fun loadData(completed: () -> Unit) {
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        root = Pref.getInt(requireContext(), "PREF_KEY_lIST_VIDEO_ROOT", 0)
        btAllSelect.visibility = if (root == 0) View.GONE else View.VISIBLE
        if (root != 0) {
            note.visibility = View.VISIBLE
            icShare?.setImageResource(R.drawable.ic_export)
        } else {
            icShare?.setImageResource(R.drawable.ic_share)
            note.visibility = View.GONE
        }
        loadJob = launchLoad(root, completed)
    }

    /**
     * The root parameter shadows the field. Each branch sorts the list by path in descending
     * string order, so ".../b.mp4" comes before ".../a.mp4". Each branch calls completed whether
     * or not it found files. A missing folder or context gives an empty list, and a null
     * MediaStore result is submitted as null.
     */
    private fun launchLoad(root: Int, completed: () -> Unit): Job? {
        return when (root) {
            0 -> {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    val listMediaFromStore = FileSearchV2.queryVideo(requireContext(), PATH_FOLDER_VIDEO)?.sortedWith(compareByDescending<MediaFile> { it.path })
                    adapterFileVertical?.root = 0
                    adapterFileVertical?.usingTemporary(false)
                    adapterFileVertical?.submitList(listMediaFromStore)
                    completed()
                }
            }
            1 -> {
                // For sources 1 and 2 the adapter's root is set before the coroutine starts; for
                // source 0 it is set inside the coroutine.
                adapterFileVertical?.root = 1
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    val folderPrimary = context?.let { VideoFileHelper.getAppVideoDir(it) }
                    val listMediaFile = folderPrimary?.let { if(it.exists()) FileSearchV2.getListFile(it) else null }?.sortedWith(compareByDescending<MediaFile> { it.path })
                    adapterFileVertical?.usingTemporary(true)
                    if (listMediaFile != null) {
                        adapterFileVertical?.submitList(listMediaFile)
                        completed()
                    } else {
                        adapterFileVertical?.submitList(ArrayList())
                        completed()
                    }
                    // This branch sets only the note text. The note colour comes from an earlier
                    // source-2 load, if there was one.
                    note.text = getString(R.string.this_is_a_non_share_folder)
                }
            }
            else -> {
                adapterFileVertical?.root = 2
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    val folderSecondary = context?.let { VideoFileHelper.getSecondaryVideoDir(it) }
                    val listMediaFile = folderSecondary?.let { if(it.exists()) FileSearchV2.getListFile(it) else null }?.sortedWith(compareByDescending<MediaFile> { it.path })
                    adapterFileVertical?.usingTemporary(true)
                    if (listMediaFile != null) {
                        adapterFileVertical?.submitList(listMediaFile)
                        completed()
                        // For the secondary folder, the note's text tells whether the folder was
                        // found: one text when it was found and one when it is absent.
                        note.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        note.text = getString(R.string.this_is_a_non_share_folder)
                    } else {
                        adapterFileVertical?.submitList(ArrayList())
                        completed()
                        note.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        note.text = getString(R.string.khong_co_the_nho)
                    }
                }
            }
        }
    }

    /**
     * The layout listener removes itself on the first layout, so it scrolls to the top only once.
     * vertical() then creates the adapter that every load uses.
     */
    private fun listMediaType() {
        rvListMedia?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                rvListMedia?.smoothScrollToPosition(0)
            }
        })
        rvListMedia?.setHasFixedSize(true)
        vertical()
    }
}
