/*
 * Copies one file into the gallery through StorageUtil and reports progress to the fragment's
 * dialog as a percentage of the given total.
 */
package com.peltatia.recordbackground.home.video

import android.net.Uri
import com.peltatia.recordbackground.common.StorageUtil
import java.io.File

fun copyVideoToGallery(fragment: FragmentVideoList, file: File, total: Long): Uri? {
    return StorageUtil.copyToGallery(
        fragment
            .requireContext(), file, CopyProgressAction(total, fragment)
    )
}
