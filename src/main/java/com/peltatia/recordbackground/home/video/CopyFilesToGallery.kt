/*
 * Copies each file into the gallery on the IO dispatcher while the fragment's progress dialog
 * tracks the count, then dismisses it and, 500 ms later, selects position 1 of the fragment's
 * spinner.
 */
package com.peltatia.recordbackground.home.video

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyFilesToGallery(fragment: FragmentVideoList, files: ArrayList<File>) {
    val total = files.size
    if (fragment.progressDialog?.isShow() == false) {
        fragment.progressDialog?.show()
    }
    fragment.progressDialog?.setMaxProgress(total)
    for (i in files.indices) {
        val file = files[i]
        // Missing files are skipped without a copy, but progress still advances past them.
        if (file.exists()) {
            withContext(Dispatchers.IO) {
                copyFileToGallery(fragment, file)
            }
        }
        fragment.progressDialog?.setProgress(i)
    }
    fragment.progressDialog?.dismiss()
    Handler(Looper.getMainLooper()).postDelayed({
        fragment.spTypeFrom.setSelection(1)
    }, 500)
}
