package com.peltatia.recordbackground.home.video

/**
 * Forwards to the fragment's toTop when invoked.
 */
class ToTopAction(private val list: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        list.toTop()
    }
}
