package com.peltatia.recordbackground.common

import android.content.res.Resources

/**
 * Size of the screen in pixels, read from the system display metrics.
 */
object SizeScreen {
    @JvmStatic
    fun getWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
