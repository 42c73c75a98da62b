/*
 * Puts the newest addDate first by comparing the arguments in reverse; entries with null dates end
 * up last.
 */
package com.peltatia.recordbackground.home.video

import com.peltatia.recordbackground.model.MediaFile
import kotlin.comparisons.compareValues

class LoadDataDateComparator3 : Comparator<MediaFile> {
    override fun compare(o1: MediaFile, o2: MediaFile): Int {
        return compareValues(o2.addDate, o1.addDate)
    }
}
