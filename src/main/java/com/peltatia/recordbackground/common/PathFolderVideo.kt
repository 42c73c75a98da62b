package com.peltatia.recordbackground.common

/**
 * The gallery folder of the recordings, relative to a storage root; the value lives in ConstantsKt.
 */
val PATH_FOLDER_VIDEO: String
    get() = ConstantsKt.getPATH_FOLDER_VIDEO()
