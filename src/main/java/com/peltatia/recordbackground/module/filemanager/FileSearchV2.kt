/*
 * Builds lists of video records from three sources: the shared video collection filtered by a path
 * substring, the videos in the trash, and a plain listing of one folder. queryVideo runs on the IO
 * dispatcher and picks the query by SDK level. On Q and later, if the query or the reading of its
 * rows throws, the partial results are dropped and the legacy path-column query runs instead. Both
 * query paths build each item's content URI from the row id. The paths fill MediaFile differently:
 * addDate is always in milliseconds, and path and size come either from columns or from the file
 * on disk.
 */
package com.peltatia.recordbackground.module.filemanager

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Build
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.model.MediaFile

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSearchV2 {

    companion object {
        private const val TAG = "FileSearch"

        /**
         * Runs on Dispatchers.IO, so the blocking resolver and file calls stay off the caller's
         * thread. The return type is nullable, but both branches return a list, which is empty
         * when nothing matches. filter is used inside a SQL LIKE pattern, so any % or _ in it acts
         * as a wildcard.
         */
        suspend fun queryVideo(context: Context, filter: String): List<MediaFile>? = withContext(Dispatchers.IO) {
            return@withContext if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                queryAfterQ(context, filter)
            } else {
                queryBeforeQ(context, filter)
            }
        }
        /**
         * Matches RELATIVE_PATH against filterPath, with the newest DATE_ADDED first. A null
         * cursor gives an empty list. An exception from the query, from column lookup or from any
         * row restarts the whole search through queryBeforeQ, so callers never see a half-filled
         * list from this method.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        private fun queryAfterQ(context: Context, filterPath: String): ArrayList<MediaFile> {
            val mResults = ArrayList<MediaFile>()
            val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.RELATIVE_PATH,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
            )
            var cursor: Cursor?
            val selection = MediaStore.Video.Media.RELATIVE_PATH + " like ?"
            // The filter is wrapped as %filter%, so "Rec" matches any relative path that contains
            // it, including deeper subfolders. An empty filter gives "%%", which matches every row
            // whose path is not null.
            val selectionArgs = arrayOf("%$filterPath%")
            try {
                cursor = context.contentResolver.query(collection, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC")
            } catch (e: java.lang.Exception) {
                // The query throwing is not reported to the caller; the legacy DATA-based query
                // answers instead.
                return queryBeforeQ(context, filterPath)
            }
            if (cursor == null) {
                return mResults
            }
            try {
                // use closes the cursor even when the loop throws, before control reaches the
                // catch below.
                cursor.use {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a column the
                    // cursor lacks, and the outer catch turns that into the legacy fallback.
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)
                    val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)
                    val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)
                    val relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RELATIVE_PATH)
                    val fileTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                    val descriptionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DESCRIPTION)
                    val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                    val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val dateAdded = cursor.getLong(dateColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val relativePath = cursor.getString(relativePathColumn)
                        val description = cursor.getString(descriptionColumn)
                        val size = cursor.getLong(sizeColumn)
                        val duration = cursor.getLong(durationColumn)

                        // Rows from this query carry no file path, so this URI is how callers
                        // reach the video.
                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        )

                        val fileType = cursor.getString(fileTypeColumn)
                        // DATE_ADDED is in seconds while File.lastModified is in milliseconds, so
                        // it is scaled to match the other paths: 12 becomes 12000.
                        val video = MediaFile(
                            id = id,
                            displayName = displayName,
                            addDate = (dateAdded * 1000L),
                            type = fileType,
                            contentUri = contentUri,
                            path = null,
                            parentPath = relativePath,
                            description = description,
                            size = size,
                            videoDuration = duration
                        )
                        mResults.add(video)
                    }
                }
            } catch (e: Exception) {
                // Any rows already added are discarded here, because the fallback builds a new
                // list.
                return queryBeforeQ(context, filterPath)
            }
            return mResults
        }

        /**
         * Matches the absolute DATA path, so the filter can also hit folder names higher up or the
         * file name itself. Date, size and parent come from the file on disk, not from the row. A
         * row that fails is logged and skipped alone. An exception from the query call itself is
         * not caught, so it reaches the caller, including the fallback call from queryAfterQ.
         */
        private fun queryBeforeQ(context: Context, filterPath: String): ArrayList<MediaFile> {
            val mResults = ArrayList<MediaFile>()
            val collection: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.Media.DURATION,
            )

            val selection = MediaStore.Video.Media.DATA + " like ?"
            val selectionArgs = arrayOf("%$filterPath%")

            // Not wrapped in try, unlike queryAfterQ, so a resolver exception leaves this method.
            val cursor: Cursor? = context.contentResolver.query(collection, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC")

            // A null cursor skips the block and yields an empty list.
            cursor?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)
                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)
                val fileTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val descriptionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DESCRIPTION)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)

                while (cursor.moveToNext()) {
                    // The try sits inside the loop, so one bad row does not stop the rows after
                    // it.
                    try {
                        val id = cursor.getLong(idColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val data = cursor.getString(dataColumn)
                        val description = cursor.getString(descriptionColumn)
                        val duration = cursor.getLong(durationColumn)

                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        )

                        val fileType = cursor.getString(fileTypeColumn)
                        // A null DATA value makes the File constructor throw NullPointerException,
                        // which the catch below turns into a skipped row.
                        val file = File(data)
                        // For a file that is missing or unreadable, lastModified and length return
                        // 0, so such rows are kept with addDate 0 and size 0 rather than dropped.
                        val fileDatetime = file.lastModified()
                        val fileSize = file.length()
                        // This is an absolute directory path, whereas queryAfterQ stores
                        // RELATIVE_PATH in parentPath, so the format of parentPath depends on
                        // which query produced the item. A bare name with no directory gives null.
                        val fileParent: String? = file.parentFile?.path

                        mResults.add(
                            MediaFile(
                                id = id,
                                displayName = displayName,
                                addDate = fileDatetime,
                                type = fileType,
                                contentUri = contentUri,
                                path = data,
                                parentPath = fileParent,
                                description = description,
                                size = fileSize,
                                videoDuration = duration
                            )
                        )
                    } catch (e: Exception) {
                        // The row is logged and skipped; the loop goes on with the next row.
                        AppLog.e(TAG, "Error find sql " + e)
                    }
                }
            }
            return mResults
        }

        /**
         * Lists only the direct entries of folder, with no recursion and no filter on type, so
         * subdirectories and non-video files are included too. Items are not in MediaStore, so id
         * and videoDuration are -1, type and contentUri are null, and description is set to the
         * literal marker "FROM_SDCARD".
         */
        suspend fun getListFile(folder: File): List<MediaFile> {
            return withContext(Dispatchers.IO) {
                // listFiles returns null when folder is not a directory or cannot be read; that
                // counts as zero entries here.
                val count = folder.listFiles()?.size ?: 0
                val mListFile = ArrayList<MediaFile>()
                // An empty or unreadable folder returns an empty list before the loop.
                if (count <= 0) return@withContext mListFile

                for (file in folder.listFiles()!!) {
                    val video = MediaFile(
                        id = -1,
                        displayName = file.name,
                        addDate = file.lastModified(),
                        type = null,
                        contentUri = null,
                        path = file.absolutePath,
                        parentPath = file.parentFile?.absolutePath,
                        description = "FROM_SDCARD",
                        size = file.length(),
                        videoDuration = -1
                    )
                    mListFile.add(video)
                }
                return@withContext mListFile
            }

        }

        /**
         * Lists only trashed videos, with an optional RELATIVE_PATH substring filter; an empty
         * filter lists them all. Unlike queryAfterQ, it has no fallback: a failed query returns an
         * empty list, and a failure mid-read returns the rows read so far. It is not a suspend
         * function and does no dispatching, so it blocks the calling thread.
         */
        @RequiresApi(Build.VERSION_CODES.R)
        fun queryTrash(context: Context, filter: String = ""): ArrayList<MediaFile> {
            val mResults = ArrayList<MediaFile>()
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.RELATIVE_PATH,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.IS_TRASHED,
            )
            val queryArgs = Bundle()
            // Trashed rows are left out of queries by default; MATCH_INCLUDE brings them in, and
            // the IS_TRASHED selection then keeps only those rows.
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
            if (filter.isNotEmpty()) {
                // For filter "Movies", the selection is IS_TRASHED = 1 AND RELATIVE_PATH LIKE ?
                // with the argument "%Movies%".
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Media.IS_TRASHED + " = 1 AND " + MediaStore.Video.Media.RELATIVE_PATH + " LIKE ?")
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    arrayOf("%$filter%")
                )
            } else {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Media.IS_TRASHED + " = 1")
            }
            // Rows are ordered by DATE_MODIFIED, while addDate is taken from DATE_ADDED. As a
            // result, the returned list need not be sorted by addDate.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Video.Media.DATE_MODIFIED + " DESC")
            val cursor: Cursor?
            try {
                // The Bundle form of query is needed to pass QUERY_ARG_MATCH_TRASHED, which the
                // selection-string form cannot carry.
                cursor = context.contentResolver.query(collection, projection, queryArgs, null)
            } catch (e: java.lang.Exception) {
                return mResults
            }
            if (cursor == null) {
                return mResults
            }
            try {
                // use closes the cursor before the catch below runs, even on failure.
                cursor.use {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)
                    val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)
                    val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)
                    val relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RELATIVE_PATH)
                    val fileTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                    val descriptionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DESCRIPTION)
                    val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                    // A missing column throws here, before any row is read, so the method then
                    // returns an empty list.
                    val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val dateAdded = cursor.getLong(dateColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val relativePath = cursor.getString(relativePathColumn)
                        val description = cursor.getString(descriptionColumn)
                        val size = cursor.getLong(sizeColumn)
                        val duration = cursor.getLong(durationColumn)

                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        )

                        val fileType = cursor.getString(fileTypeColumn)
                        val video = MediaFile(
                            id = id,
                            displayName = displayName,
                            addDate = (dateAdded * 1000L),
                            type = fileType,
                            contentUri = contentUri,
                            path = null,
                            parentPath = relativePath,
                            description = description,
                            size = size,
                            videoDuration = duration
                        )
                        mResults.add(video)
                    }
                }
            } catch (e: Exception) {
                // Keep whatever was read before the failure
            }
            // The list holds every row added before any failure, in DATE_MODIFIED order.
            return mResults
        }
    }
}
