/*
 * Binds a list of MediaFile entries to vertical video rows. Each row switches between a selection
 * checkbox, an export button or a more-options popup, depending on isDelete and isTemporary. root
 * picks one of three preference keys that hold "new video" marks. Binding reads those marks to
 * label rows and sets checkHasNewVideo. Tapping a row passes its path to
 * StorageUtil.removeMarkNewVideo under that key and hands the result to showVideo. Binding the
 * last row while no row was labelled new resets the whole key, and submitList clears the flag so
 * each new list is checked again.
 */
package com.peltatia.recordbackground.home.video

import android.annotation.SuppressLint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.StorageUtil
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.model.MediaFile
import com.peltatia.recordbackground.module.dialog.PopupSelectEdit
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class AdapterFileVertical(
    private val isNewVersion: Boolean,
    private val longClick: (MediaFile) -> Unit,
    private val showVideo: (String, String?, Boolean) -> Unit,
    private val exportGallery: (MediaFile) -> Unit
) : ListAdapter<MediaFile, RecyclerView.ViewHolder>(MediaFile.diffCallback) {
    /**
     * Chooses the preference key by value: 0 gallery, 1 temporary, 2 SD card; null or any other
     * value skips reading, removing and resetting marks.
     */
    var root: Int? = null
    /**
     * Set true by loadUI when a bound row matches a mark, cleared by submitList, and read when the
     * last row is bound.
     */
    private var checkHasNewVideo = false
    /**
     * Selection mode for every row; a change only shows once rows are rebound, as the long-click
     * handler does with notifyDataSetChanged.
     */
    var isDelete = false
    var isTemporary = false

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val file = currentList[position]
        val fileItem = holder as ItemFile
        // On API 29+ the content URI wins when present, otherwise the file path; this string is
        // both the mark to remove and what showVideo receives.
        val path = if (Build.VERSION.SDK_INT >= 29 && file.contentUri != null) file.contentUri else file.path
        // The modes exclude each other: selection shows only the checkbox, temporary shows only
        // the export button, otherwise only ctMore is shown.
        if (isDelete) {
            fileItem.cbSelect.visibility = View.VISIBLE
            fileItem.cbSelect.isChecked = file.isChecked
            fileItem.btExport.visibility = View.GONE
            fileItem.ctMore.visibility = View.GONE
        } else {
            fileItem.cbSelect.visibility = View.GONE

            if (isTemporary) {
                fileItem.btExport.visibility = View.VISIBLE
                fileItem.ctMore.visibility = View.GONE
            } else {
                fileItem.ctMore.visibility = View.VISIBLE
                fileItem.btExport.visibility = View.GONE
            }
        }
        // Redraws the whole list so every row shows its checkbox, then tells the caller which file
        // was pressed.
        fileItem.itemView.setOnLongClickListener {
            isDelete = true
            notifyDataSetChanged()
            longClick(file)
            // Returning false leaves the long press unconsumed, so the following release can still
            // reach the click listener, which now runs in selection mode.
            false
        }
        fileItem.itemView.setOnClickListener {
            // Toggles the model flag and mirrors it to the checkbox directly, without rebinding
            // the row.
            if (isDelete) {
                file.isChecked = !file.isChecked
                fileItem.cbSelect.isChecked = file.isChecked
            } else {
                // Result of removing this path's mark under the key chosen by root; false when
                // root is null or outside 0..2.
                val valuePref: Boolean = when (root) {
                    0 -> {
                        StorageUtil.removeMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_GALLERY", "$path")
                    }
                    1 -> {
                        StorageUtil.removeMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_TEMPORARY", "$path")
                    }
                    2 -> {
                        StorageUtil.removeMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_SDCARD", "$path")
                    }
                    else -> {
                        false
                    }
                }
                showVideo("$path", file.displayName, valuePref)
            }
        }
        fileItem.cbSelect.setOnClickListener {
            file.isChecked = !file.isChecked
            fileItem.cbSelect.isChecked = file.isChecked
        }
        fileItem.btExport.setOnClickListener {
            exportGallery(file)
        }
        // Opens the edit popup only when a content URI exists; otherwise the tap does nothing.
        fileItem.ctMore.setOnClickListener {
            if (file.contentUri != null) PopupSelectEdit(
                fileItem.ctMore.context,
                file.contentUri!!
            ).showUp(fileItem.ctMore)
        }
        fileItem.loadUI(file)

        // Once the last item is bound without any new video shown, clear the new-video marks
        if (position >= currentList.size - 1 && !checkHasNewVideo) {
            when (root) {
                0 -> StorageUtil.resetMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_GALLERY")
                1 -> StorageUtil.resetMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_TEMPORARY")
                2 -> StorageUtil.resetMarkNewVideo(fileItem.itemView.context, "PREF_NEW_VIDEO_SDCARD")
                else -> {}
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_vertical, parent, false)
        return ItemFile(v)
    }

    /**
     * Inner class, so it reads the adapter's isNewVersion, isTemporary and root and writes
     * checkHasNewVideo.
     */
    inner class ItemFile(val view: View) : RecyclerView.ViewHolder(view) {
        val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
        val btExport: Button = view.findViewById(R.id.btExport)
        private val image: ImageView = view.findViewById(R.id.imgThumbnail)
        private val fileName: TextView = view.findViewById(R.id.fileName)
        private val status: TextView = view.findViewById(R.id.status)
        private val tvVideoDuration: TextView = view.findViewById(R.id.tvVideoDuration)
        private val tvInfo: TextView = view.findViewById(R.id.info)
        private val parentFile: TextView = view.findViewById(R.id.parentFile)
        val ctMore: RelativeLayout = view.findViewById(R.id.ctMore)

        @SuppressLint("SetTextI18n")
        fun loadUI(mediaFile: MediaFile) {
            // Unlike onBindViewHolder, temporary files always load their thumbnail from the file
            // path.
            var path = if (Build.VERSION.SDK_INT >= 29 && !isTemporary && mediaFile.contentUri != null) mediaFile.contentUri else mediaFile.path
            // New layout: size text, " | ", a 12-hour "hh:mm:ss" time without AM/PM, then the full
            // locale date; the old layout shows time and MM/dd/yyyy only.
            if (isNewVersion) {
                val createdDate = mediaFile.addDate
                val dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
                val date = dateFormat.format(createdDate) ?: ""
                val time = SimpleDateFormat("hh:mm:ss", Locale.getDefault()).format(createdDate) ?: ""
                tvInfo.text = Util.showSizeFile(mediaFile.size) + " | " + time + " " + date
            } else {
                val createdDate = mediaFile.addDate
                val pattern = "hh:mm:ss  MM/dd/yyyy"
                val formatter = SimpleDateFormat(pattern, Locale.getDefault())
                val date = formatter.format(createdDate) ?: ""
                tvInfo.text = date
            }
            // A null, zero or negative duration leaves the duration label empty.
            val totalTime = mediaFile.videoDuration ?: 0L
            if (totalTime > 0) {
                tvVideoDuration.text = Util.videoTime(totalTime)
            } else {
                tvVideoDuration.text = ""
            }
            // Only set when parentPath is present.
            mediaFile.parentPath?.let {
                parentFile.text = it
            }
            fileName.text = mediaFile.displayName
            // Reads the same key that onBindViewHolder uses for removal; a root outside 0..2 means
            // no row is labelled new.
            val markNewStringVideo: String = when (root) {
                0 -> {
                    Pref.getString(view.context, "PREF_NEW_VIDEO_GALLERY", "") ?: ""
                }
                1 -> {
                    Pref.getString(view.context, "PREF_NEW_VIDEO_TEMPORARY", "") ?: ""
                }
                2 -> {
                    Pref.getString(view.context, "PREF_NEW_VIDEO_SDCARD", "") ?: ""
                }
                else -> {
                    ""
                }
            }
            // Marks are matched as parenthesised entries, so a row counts as new if "(contentUri)"
            // or "(path)" appears in the stored string.
            if (markNewStringVideo.contains("(${mediaFile.contentUri})") || markNewStringVideo.contains("(${mediaFile.path})")) {
                status.text = itemView.context.getString(R.string.video_new)
                checkHasNewVideo = true
            } else {
                status.text = ""
            }
            // If starting the load throws, the placeholder drawable is shown instead;
            // thumbnail(0.03f) first shows a preview at 3% of full size.
            try {
                Glide.with(image).load(path).centerCrop().thumbnail(0.03f).placeholder(R.drawable.ic_thumbnail).into(image)
            } catch (exception: Exception) {
                Glide.with(image).load(R.drawable.ic_thumbnail).centerCrop().thumbnail(0.03f).into(image)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAllItem(isSelectAllItem: Boolean) {
        // Updates the model flag of every item, then rebinds all rows so the checkboxes follow.
        currentList.forEach { mediaFile -> mediaFile.isChecked = isSelectAllItem }
        notifyDataSetChanged()
    }

    /**
     * Clears the flag so new-video detection starts over for the submitted list.
     */
    override fun submitList(list: List<MediaFile>?) {
        super.submitList(list)
        checkHasNewVideo = false
    }

    /**
     * Only stores the flag; rows change their buttons on their next bind.
     */
    fun usingTemporary(isTemporary: Boolean) {
        this.isTemporary = isTemporary
    }
}
