/*
 * Holds one media entry's metadata, mostly nullable, with a DiffUtil callback matching by id and
 * comparing constructor values.
 */
package com.peltatia.recordbackground.model

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

data class MediaFile(
	val id: Long,
	val displayName: String?,
	val addDate: Long?,
	val type: String?,
	val contentUri: Uri?,
	val path: String?,
	val parentPath: String?,
	val description: String?,
	val size: Long?,
	val videoDuration: Long? = 0
) {
	/**
	 * Equality ignores this flag, so changing only it reports no content change.
	 */
	var isChecked = false
	
	companion object {
		val diffCallback = object : DiffUtil.ItemCallback<MediaFile>() {
			override fun areItemsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
				return oldItem.id == newItem.id
			}
			
			override fun areContentsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
				return oldItem == newItem
			}
		}
	}
}
