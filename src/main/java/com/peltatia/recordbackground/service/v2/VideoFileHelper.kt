/*
 * Hands out destination paths and MediaStore rows for recorded .mp4 files, each named by the
 * current epoch milliseconds. Every function that produces a path or URI also saves it under the
 * preference key KEY_SAVE_PATH_SHOOTING, so the latest destination can be read back later. On
 * Android Q and above, insertVideoIntoMediaStore creates the row first, and
 * finishVideoInMediaStore takes that same URI once the file is written. A plain file path can be
 * registered through insertVideoIntoGallery. hasEnoughStorage and getSecondaryVideoDir help pick a
 * folder to record into.
 */
package com.peltatia.recordbackground.service.v2

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.PATH_FOLDER_VIDEO
import com.peltatia.recordbackground.common.Pref
import java.io.File
import java.util.Calendar

class VideoFileHelper {
    companion object {

        // App specific storage

        fun getAppVideoDir(context: Context): File? {
            // Passing null gives the root of the app's external files directory; the result is
            // null when shared storage is unavailable.
            return context.getExternalFilesDir(null)
        }

        fun getAppVideoPath(context: Context): String {
            // A clock of 1234567890123 ms gives the name 1234567890123.mp4; two calls in the same
            // millisecond produce the same name.
            val fileName = System.currentTimeMillis().toString() + ".mp4"
            val directory = getAppVideoDir(context)
            // When the directory is null, File(null, name) resolves the bare name on its own, as a
            // relative path.
            if (directory != null && !directory.exists()) {
                directory.mkdirs()
            }
            val filePath = File(directory, fileName).absolutePath
            // Stored before returning, so the preference holds the most recent path handed out.
            Pref.putString(context, "KEY_SAVE_PATH_SHOOTING", filePath)
            return filePath
        }

        fun getPublicVideoPath(context: Context): String {
            val fileName = System.currentTimeMillis().toString() + ".mp4"
            // The folder sits at the top of shared external storage, joined with
            // PATH_FOLDER_VIDEO.
            val folderLocation = Environment.getExternalStorageDirectory().toString() + File.separator + PATH_FOLDER_VIDEO
            val directory = File(folderLocation)
            if (!directory.exists()) directory.mkdirs()
            val filePath = File(directory, fileName).absolutePath
            Pref.putString(context, "KEY_SAVE_PATH_SHOOTING", filePath)
            return filePath
        }

        fun insertVideoIntoGallery(context: Context, pathVideo: String) {
            // Missing files are skipped and any exception from insert is discarded, so the caller
            // gets no result either way.
            if (File(pathVideo).exists()) {
                try {
                    val values = ContentValues()
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    // DATA carries the absolute path, so the new row points at the file already on
                    // disk.
                    values.put(MediaStore.Video.Media.DATA, pathVideo)
                    context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                } catch (_: Exception) {
                }
            }
        }

        /**
         * ##   PHIEN BAN ANDROID >= Q
         */

        @RequiresApi(Build.VERSION_CODES.Q)
        fun insertVideoIntoMediaStore(context: Context): Uri? {
            // One timestamp feeds the name and both dates. DATE_TAKEN is in milliseconds and
            // DATE_ADDED in seconds, so 1234567890123 ms is stored as 1234567890.
            val currentTimeMillis = System.currentTimeMillis()
            val displayName = "$currentTimeMillis.mp4"
            var uri: Uri? = null
            try {
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.Video.Media.DATE_TAKEN, currentTimeMillis)
                    put(MediaStore.Video.Media.DATE_ADDED, currentTimeMillis / 1000)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    // RELATIVE_PATH puts the item under PATH_FOLDER_VIDEO on the external volume.
                    put(MediaStore.Video.Media.RELATIVE_PATH, PATH_FOLDER_VIDEO)
                }
                val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                uri = resolver.insert(collection, values)
                // If insert returns null or throws, nothing is stored and null is returned.
                uri?.let { Pref.putString(context, "KEY_SAVE_PATH_SHOOTING", it.toString()) }
            } catch (_: Exception) {
            }

            return uri
        }

        /**
         * Finishes a recording written through the row that insertVideoIntoMediaStore made: the
         * row gets the video's duration and leaves the pending state.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        fun finishVideoInMediaStore(context: Context, uri: Uri) {
            // The duration is read from the written content before any update. extractMetadata
            // gives milliseconds as a String, or null when it is not found, and that value is
            // stored unchanged.
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(context, uri)
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            mediaMetadataRetriever.release()
            val contentResolver: ContentResolver = context.contentResolver
            val values = ContentValues()

            // Đánh dấu là đang xử lý
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
            contentResolver.update(uri, values, null, null)

            // Hoàn tất lưu trữ dữ liệu và cập nhật là pending mới
            values.clear()
            // The second update clears the pending flag and writes the duration together, after
            // which other apps can see the item.
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            values.put(MediaStore.Video.Media.DURATION, duration)
            contentResolver.update(uri, values, null, null)
        }

        fun getSecondaryVideoDir(context: Context): File? {
            // Index 0 is the primary volume, so only a second entry counts. With a single volume
            // the result is null.
            val externals = ContextCompat.getExternalFilesDirs(context, null)
            if (externals.size > 1) {
                val file = externals[1]
                try {
                    if (!file.exists()) file.mkdirs()
                } catch (_: Exception) {
                }
                return file
            }
            return null
        }

        //Perform check storage
        fun hasEnoughStorage(folder: File): Boolean {
            // Free space is block size times available blocks. Below 128 MiB (134,217,728 bytes)
            // the result is false; with 4096-byte blocks, at least 32,768 blocks must be free. If
            // StatFs throws, the error is logged and the result is true.
            try {
                val stat = StatFs(folder.absolutePath)
                val freeBytes = stat.blockSizeLong * stat.availableBlocksLong
                val minimum = 128L * 1024L * 1024L
                if (freeBytes < minimum) {
                    return false
                }
            } catch (e: Exception) {
                AppLog.e("checkStorage >= O", "Exception ${e.message}")
            }
            return true
        }

        // Tao file quay
        fun createVideoFile(context: Context, fileSdcard: File): File {
            // The Calendar is built for the first configured locale, or from the older locale
            // field before N. The locale does not change the millisecond value used as the name.
            val timeStamp: String = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Calendar.getInstance(context.resources.configuration.locales[0]) else
                Calendar.getInstance(context.resources.configuration.locale)
            ).timeInMillis.toString()
            val fileName = "$timeStamp.mp4"
            val videoFile = File(fileSdcard, fileName)
            // Only the path is saved; no file is created on disk here.
            Pref.putString(context, "KEY_SAVE_PATH_SHOOTING", videoFile.absolutePath)
            return videoFile
        }
    }
}
