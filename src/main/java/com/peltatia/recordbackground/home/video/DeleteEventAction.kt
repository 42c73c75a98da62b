/*
 * Shows the fragment's loading indicator, then starts its file deletion.
 */
package com.peltatia.recordbackground.home.video

import android.view.View

class DeleteEventAction(private val fragment: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        fragment.loading?.visibility = View.VISIBLE
        fragment.deleteFile()
    }
}
