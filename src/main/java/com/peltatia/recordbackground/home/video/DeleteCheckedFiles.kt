/*
 * Deletes every checked item in the fragment's vertical list, choosing the route by the item's
 * origin and the Android version.
 */
package com.peltatia.recordbackground.home.video

import android.net.Uri
import android.os.Build
import java.io.File

fun deleteCheckedFiles(frag: FragmentVideoList) {
    val listUriFile = arrayListOf<Uri>()
    for (i in 0 until frag.adapterFileVertical!!.currentList.size) {
        val mediaFile = frag.adapterFileVertical!!.currentList[i]
        if (mediaFile.isChecked) {
            // FROM_SDCARD items are deleted straight from the file system by path; other items are
            // deleted through their content Uri.
            if (mediaFile.description == "FROM_SDCARD") {
                if (mediaFile.path != null) {
                    val file = File(mediaFile.path!!)
                    file.delete()
                }
            } else {
                if (mediaFile.contentUri != null) {
                    // On Android 11 and later, Uris are collected and passed to deleteListImage as
                    // one batch after the loop; on older versions each is deleted at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        listUriFile.add(mediaFile.contentUri!!)
                    } else {
                        frag.deleteImage(mediaFile.contentUri!!)
                    }
                }
            }
        }
    }

    if (listUriFile.size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        frag.deleteListImage(listUriFile)
    }
}
