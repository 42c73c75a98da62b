/*
 * Copies one file into the gallery through StorageUtil, ignoring progress, and returns the
 * resulting Uri, possibly null.
 */
package com.peltatia.recordbackground.home.video

import android.net.Uri
import com.peltatia.recordbackground.common.StorageUtil
import java.io.File

fun copyFileToGallery(fragment: FragmentVideoList, file: File): Uri? {
    return StorageUtil.copyToGallery(
        fragment
            .requireContext(), file, CopyToGalleryProgress
    )
}
