/*
 * Holds a video's path and name and passes both to the fragment's showVideo when invoked.
 */
package com.peltatia.recordbackground.home.video

class ShowVideoAction(
    private val fragment: FragmentVideoList,
    private val path: String,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        fragment.showVideo(path, name)
    }
}
