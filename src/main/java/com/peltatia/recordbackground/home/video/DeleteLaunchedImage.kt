/*
 * Passes a single content Uri to the fragment's deleteImage.
 */
package com.peltatia.recordbackground.home.video

import android.net.Uri

fun deleteLaunchedImage(fragment: FragmentVideoList, uri: Uri){
    fragment.deleteImage(uri)
}
