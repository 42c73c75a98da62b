/*
 * Lists trashed media with a thumbnail, name, size, time, date, duration and parent folder in each
 * row. The adapter-wide isDelete flag switches rows between viewing and selecting. A long press
 * turns it on, redraws every row and reports the item to longClick. After that, taps and checkbox
 * clicks flip each MediaFile's isChecked instead of opening the video. Selection is stored on the
 * MediaFile objects, so it survives rebinding, and selectAllItem sets it across the whole current
 * list.
 */
package com.peltatia.recordbackground.trash

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.model.MediaFile
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.R)
class AdapterListTrash(
    private val longClick: (MediaFile) -> Unit,
    private val showVideo: (file: String, name: String?) -> Unit
) : ListAdapter<MediaFile, RecyclerView.ViewHolder>(MediaFile.diffCallback) {
    /**
     * Nothing in this class sets it back to false; any code that resets it must also refresh the
     * list before the rows change.
     */
    var isDelete = false

    inner class ItemFile(val view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Public, unlike the other views, because onBindViewHolder shows, hides and checks it.
         */
        val cbSelect: CheckBox =        view.findViewById(R.id.cbSelect)
        private val image: ImageView =          view.findViewById(R.id.imgThumbnail)
        private val fileName: TextView =        view.findViewById(R.id.fileName)
        private val status: TextView =          view.findViewById(R.id.status)
        private val tvVideoDuration: TextView = view.findViewById(R.id.tvVideoDuration)
        private val tvInfo: TextView =          view.findViewById(R.id.info)
        private val parentFile: TextView =      view.findViewById(R.id.parentFile)
        fun loadUI(mediaFile: MediaFile) {
            val uriVideo = mediaFile.contentUri
            // ngay tao file
            val datetaken = mediaFile.addDate
            // The same addDate is formatted twice, as a full locale date and as a time, and the
            // info line reads "size | time date".
            val formatDate = DateFormat.getDateInstance(
                DateFormat.FULL,
                Locale.getDefault()
            )
            val dateFormatted = formatDate.format(datetaken) ?: ""
            // "HH" is the 24-hour clock, so no AM/PM marker is needed.
            val formatTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val timeFormatted = formatTime.format(datetaken) ?: ""
            val size = mediaFile.size
            tvInfo.text = "${Util.showSizeFile(size)} | $timeFormatted $dateFormatted"
            val duration = mediaFile.videoDuration
            // thoi gian video
            if (duration != null && duration > 0L) {
                tvVideoDuration.text = Util.videoTime(duration)
            } else tvVideoDuration.text = ""
            // Both branches set the text because recycled views would otherwise keep the previous
            // row's values.
            if (mediaFile.parentPath != null) {
                parentFile.text = mediaFile.parentPath
            } else parentFile.text = ""
            fileName.text =     mediaFile.displayName
            // If building the Glide request throws, the placeholder drawable is loaded instead.
            // thumbnail(0.03f) first shows a copy at 3% of full size.
            try {
                Glide
                    .with(image)
                    .load(uriVideo)
                    .centerCrop()
                    .thumbnail(0.03f)
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(image)
            } catch (_: Exception) {
                Glide
                    .with(image)
                    .load(R.drawable.ic_thumbnail)
                    .centerCrop()
                    .thumbnail(0.03f)
                    .into(image)
            }
        }
    }

    fun selectAllItem(isSelectAllItem: Boolean) {
        // Only the item flags change, so notifyDataSetChanged is what redraws the checkboxes.
        currentList.forEach { mediaFile -> mediaFile.isChecked = isSelectAllItem }
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = ItemFile(
        LayoutInflater.from(parent.context).inflate(R.layout.item_video_trash, parent, false)
    )

    override fun submitList(list: List<MediaFile>?) {
        super.submitList(list)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The listeners capture currentItem and are replaced on every bind, so a recycled view
        // acts on the item it now shows.
        val currentItem =     currentList[position]
        val viewHolder =      holder as ItemFile
        val uriVideo =        currentItem.contentUri
        if (isDelete) {
            viewHolder.cbSelect.visibility = View.VISIBLE
            viewHolder.cbSelect.isChecked = currentItem.isChecked
        } else viewHolder.cbSelect.visibility = View.GONE
        // Returning false leaves the long press unconsumed, so the view's click handling can still
        // run when the press ends.
        viewHolder.itemView.setOnLongClickListener {
            isDelete = true
            this.notifyDataSetChanged()
            longClick(currentItem)
            return@setOnLongClickListener false
        }

        viewHolder.itemView.setOnClickListener {
            if (!isDelete) {
                showVideo(uriVideo.toString(), currentItem.displayName)
            } else {
                // In select mode a tap flips the item's flag and mirrors it on the checkbox
                // without rebinding the row.
                currentItem.isChecked = !currentItem.isChecked // Đảo ngược trạng thái item
                viewHolder.cbSelect.isChecked = currentItem.isChecked
            }
        }
        viewHolder.cbSelect.setOnClickListener {
            // The checkbox has already toggled itself; setting it from isChecked keeps the view
            // and the item in step.
            currentItem.isChecked = !currentItem.isChecked // Đảo ngược trạng thái item
            viewHolder.cbSelect.isChecked = currentItem.isChecked
        }
        viewHolder.loadUI(currentItem)
    }
}
