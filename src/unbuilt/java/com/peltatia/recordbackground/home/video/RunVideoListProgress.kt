/*
 * Shows the fragment's progress dialog with a maximum of 100, then runs the merge on the IO
 * dispatcher. It closes the dialog afterwards, and a second later it sets spTypeFrom to position
 * 1.
 */
package com.peltatia.recordbackground.home.video

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runVideoListProgress(fragment: FragmentVideoList, destinationFile: File){

    if(fragment.context == null){
        return
    }

    if(fragment.progressDialog?.isShow() == true) {
        fragment.progressDialog?.dismiss()
    }
    var totalSize = destinationFile.length()
    // This gives whole KiB, so 5000 bytes becomes 4.
    totalSize /= 1024
    
    fragment.progressDialog?.setMaxProgress(100)
    fragment.progressDialog?.show()

    withContext(Dispatchers.IO){
        MergeVideo.appendVideoMergeVideoList(fragment, destinationFile, totalSize)
    }

    fragment.progressDialog?.dismiss()
    Handler(Looper.getMainLooper()).postDelayed({fragment.spTypeFrom.setSelection(1)}, 1000)


}
