package com.peltatia.recordbackground.home.video

import android.view.View

/**
 * Shows the loading view before the deletion starts.
 */
class DeleteEventAction(private val list: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        list.loading?.visibility = View.VISIBLE
        list.deleteFile()
    }
}
