/*
 * Wraps the fragment's toTop call as a no-argument function object.
 */
package com.peltatia.recordbackground.home.video

class ToTopAction(private val fragment: FragmentVideoList) : () -> Unit {
    override fun invoke() {
        fragment.toTop()
    }
}
