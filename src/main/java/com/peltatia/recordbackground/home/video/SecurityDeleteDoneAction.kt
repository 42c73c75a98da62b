package com.peltatia.recordbackground.home.video

import android.view.View

/**
 * Redraws the whole list, then hides the loading view.
 */
class SecurityDeleteDoneAction(private val list: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        list.adapterFileVertical?.notifyDataSetChanged()
        list.loading?.visibility = View.GONE
    }
}
