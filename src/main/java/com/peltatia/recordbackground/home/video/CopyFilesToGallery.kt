package com.peltatia.recordbackground.home.video

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies each existing file in order. Missing files are skipped but still advance the progress
 * index.
 */
suspend fun copyFilesToGallery(list: FragmentVideoList, files: ArrayList<File>) {
    val total = files.size
    if (list.progressDialog?.isShow() == false) {
        list.progressDialog?.show()
    }
    list.progressDialog?.setMaxProgress(total)
    for (i in files.indices) {
        val f = files[i]
        if (f.exists()) {
            // Only the copy runs on the IO dispatcher; dialog updates stay in the caller's
            // context.
            withContext(Dispatchers.IO) {
                copyFileToGallery(list, f)
            }
        }
        list.progressDialog?.setProgress(i)
    }
    list.progressDialog?.dismiss()
    // The spinner change is posted to the main looper and runs 500 ms later.
    Handler(Looper.getMainLooper()).postDelayed({
        list.spTypeFrom.setSelection(1)
    }, 500)
}
