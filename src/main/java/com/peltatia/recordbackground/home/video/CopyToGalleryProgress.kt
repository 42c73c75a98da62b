package com.peltatia.recordbackground.home.video

// Progress callback that ignores copy progress.
object CopyToGalleryProgress : (Long) -> Unit {
    /**
     * Empty on purpose: batch copies report progress per file, not per byte.
     */
    override fun invoke(copied: Long) {
    }
}
