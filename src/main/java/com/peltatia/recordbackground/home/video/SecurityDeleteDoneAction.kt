/*
 * Redraws the whole list adapter and hides the loading indicator, the same steps as
 * DeleteFileDoneAction.
 */
package com.peltatia.recordbackground.home.video

import android.view.View

class SecurityDeleteDoneAction(private val fragment: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        fragment.adapterFileVertical?.notifyDataSetChanged()
        fragment.loading?.visibility = View.GONE
    }
}
