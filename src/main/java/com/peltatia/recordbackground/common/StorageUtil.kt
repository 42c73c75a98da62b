/*
 * Moves recorded videos into the shared video collection and resolves media document URIs to file
 * paths. copyToGallery writes a MediaStore row and streams the file into it on Android Q and
 * later. On earlier versions it writes the file straight into a folder under external storage. It
 * also keeps a "new video" marker list as one string under a caller-given Pref key, where each
 * entry is wrapped in parentheses, so that entries can be appended, found and removed by
 * substring.
 */
package com.peltatia.recordbackground.common

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class StorageUtil{
    companion object{
        /**
         * TAB_MY_GALLERY, TAB_ALL_GALLERY and GALLERY all share the value 0.
         */
        const val TAB_MY_GALLERY = 0
        const val TAB_TEMPORARY = 1
        const val TAB_SD_CARD = 2
        const val TAB_ALL_GALLERY = 0
        const val GALLERY = 0
        const val TEMPORARY = 1
        const val SD_CARD = 2

        /**
         * onProgress gets the count of read-write passes so far, not a byte count. A file read in
         * three chunks reports 1, 2, 3. Both streams are closed in finally, even if a write
         * throws.
         */
        private fun copyFile(inputStream: InputStream, outputStream: OutputStream, onProgress: (Long) -> Unit) {
            try {
                val buffer = ByteArray(1024)
                var size: Int
                var total = 0L
                while (inputStream.read(buffer).also { size = it } > 0) {
                    outputStream.write(buffer, 0, size)
                    total++
                    onProgress(total)
                }
            } finally {
                outputStream.close()
                inputStream.close()
            }
        }

        /**
         * Returns the "_data" value of the first matching row, or null when the query returns no
         * cursor or no rows. The cursor is always closed.
         */
        private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            val columns = arrayOf("_data")
            try {
                cursor = context.contentResolver.query(uri!!, columns, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index: Int = cursor.getColumnIndexOrThrow("_data")
                    return cursor.getString(index)
                }
            } finally {
                cursor?.close()
            }
            return null
        }

        private fun getPathFromUri(context: Context, uri: Uri): String? {
            // A document id such as "video:42" splits into the type "video" and the row id "42",
            // which then fills the "_id=?" selection.
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":").toTypedArray()
            val type = split[0]

            var contentUri: Uri? = null
            var selection: String? = null
            when (type) {
                "image" -> {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    selection = "_id=?"
                }
                "video" -> {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    selection = "_id=?"
                }
                "audio" -> {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    selection = "_id=?"
                }
            }

            // For a type other than image, video or audio, contentUri stays null and the uri!! in
            // getDataColumn throws. An id without ":" makes split[1] throw.
            return getDataColumn(context, contentUri, selection, arrayOf(split[1]))
        }

        /**
         * Appends "(value)" to the stored string. For example, "(a)" plus "b" becomes "(a)(b)". A
         * null value leaves the store unchanged.
         */
        fun addMarkNewVideo(context: Context, keyRoot: String, value: String?) {
            if (value != null) {
                val current = Pref.getString(context, keyRoot, "")
                Pref.putString(context, keyRoot,(current + "(" + value + ")"))
            }
        }

        fun copyToGallery(context: Context, fileInput: File, onProgress: (Long) -> Unit): Uri? {
            val currentMilis = System.currentTimeMillis()
            val fileName = fileInput.name

            val resolver: ContentResolver = context.contentResolver
            val inputStream = FileInputStream(fileInput)
            val outputStream: OutputStream?
            var uri: Uri? = null
            // From Q on, the row is inserted with RELATIVE_PATH and the bytes are written through
            // the returned content URI. DATE_TAKEN is in milliseconds and DATE_ADDED is in
            // seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.DATE_TAKEN, currentMilis)
                values.put(MediaStore.MediaColumns.DATE_ADDED, currentMilis / 1000)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, PATH_FOLDER_VIDEO)
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                outputStream = if (uri != null) resolver.openOutputStream(uri) else null
            } else {
                // Before Q, the target folder under the external storage root is created if
                // needed. The row records the absolute path in DATA, and the returned Uri is a
                // file URI.
                val directory = Environment.getExternalStorageDirectory().toString() + File.separator + PATH_FOLDER_VIDEO
                val folder = File(directory)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val filePath = File(folder, fileName).absolutePath

                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.DATE_ADDED, currentMilis / 1000)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                values.put(MediaStore.MediaColumns.DATA, filePath)
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                outputStream = FileOutputStream(filePath)
                uri = Uri.fromFile(File(filePath))
            }

            // The output stream is null only when the Q insert returns no URI. In that case the
            // input is closed, a toast is shown, and the null uri is returned.
            if (outputStream != null) {
                copyFile(inputStream, outputStream, onProgress)
            } else {
                inputStream.close()
                Toast.makeText(context, "Error, outputStream is null", Toast.LENGTH_SHORT).show()
            }
            return uri
        }

        /**
         * No bytes are copied. The returned File simply wraps the path that the MediaStore holds
         * for uri.
         */
        fun copyToInternal(context: Context, uri: Uri): File {
            val pathFromUri = getPathFromUri(context, uri)
            return File(pathFromUri)
        }

        /**
         * Removes every "(uriOrPath)" occurrence and reports whether one existed. For example,
         * "(a)(b)" with "a" becomes "(b)" and returns true. The string is written back even when
         * nothing matched.
         */
        fun removeMarkNewVideo(context: Context, keyRoot: String, uriOrPath: String): Boolean {
            var current = Pref.getString(context, keyRoot, "").orEmpty()
            val mark = "(${uriOrPath})"
            val isExist = current.contains(mark)
            if (isExist) {
                current = current.replace("($uriOrPath)", "")
            }
            Pref.putString(context, keyRoot, current)
            return isExist
        }

        /**
         * After this, removeMarkNewVideo returns false for every entry until new marks are added.
         */
        fun resetMarkNewVideo(context: Context, keyRoot: String) {
            Pref.putString(context, keyRoot, "")
        }
    }
}
