/*
 * Supplies the two pages of the help dialog's pager: position 0 builds a FragmentWarringFaceUnlock
 * and any other position a FragmentHelpNew1, with tabsName fixing the page count.
 */
package com.peltatia.recordbackground.helpnew

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AdapterDialogHelpNew(private val fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    val tabsName = arrayOf("Note", "Preview")

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) FragmentWarringFaceUnlock() else FragmentHelpNew1()
    }

    override fun getItemCount(): Int = tabsName.size
}
