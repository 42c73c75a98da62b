/*
 * Converts a running copied count into a percentage for the fragment's progress dialog.
 */
package com.peltatia.recordbackground.home.video

class CopyProgressAction(
    private val total: Long,
    private val fragment: FragmentVideoList
) : (Long) -> Unit {
    override fun invoke(copied: Long) {
        // Multiplying before dividing keeps integer precision: 250 of 1000 gives 25.
        val percent = (copied * 100 / total).toInt()
        fragment.progressDialog?.setProgress(percent)
    }
}
