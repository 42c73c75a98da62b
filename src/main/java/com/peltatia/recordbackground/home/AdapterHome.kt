/*
 * Provides the home screen's two pager pages, titled from string resources: a camera page at
 * position 0 and the video list for every other position.
 */
package com.peltatia.recordbackground.home

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.home.camera.FragmentCamera
import com.peltatia.recordbackground.home.camera.FragmentCameraV0
import com.peltatia.recordbackground.home.video.FragmentVideoList

class AdapterHome (private val fr: FragmentActivity) : FragmentStateAdapter(fr) {
    val tabsName = arrayOf(fr.getString(R.string.record), fr.getString(R.string.video))
    /**
     * This is created once with the adapter, and createFragment returns this same instance each
     * time rather than a new one.
     */
    private val fragmentVideoList : FragmentVideoList
    init {
        fragmentVideoList = FragmentVideoList()
    }

    override fun createFragment(position: Int): Fragment {
        val isUsingOldVersion = Pref.getBoolean(fr.baseContext, "KEY_USING_OLD_VERSION_125", true)
        return if (position == 0)
            // FragmentCamera is used only on API 26 (O) or later with the stored flag false; for
            // example, API 25, or the flag at its default true, gives FragmentCameraV0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isUsingOldVersion) FragmentCamera()
            else FragmentCameraV0() else fragmentVideoList
    }


    override fun getItemCount(): Int = tabsName.size
}
