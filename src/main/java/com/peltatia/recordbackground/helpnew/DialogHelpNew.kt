/*
 * Shows a dialog with a tabbed help pager and an OK button. onCreateView inflates the layout,
 * gives the ViewPager2 an AdapterDialogHelpNew, links the TabLayout so tab titles come from the
 * adapter's tabsName, and makes OK store a flag and close.
 */
package com.peltatia.recordbackground.helpnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class DialogHelpNew : DialogFragment() {
    private var viewPager: ViewPager2? = null
    private var adapterHelpNew: AdapterDialogHelpNew? = null
    private var tabHelp: TabLayout? = null
    private var btOk: Button? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_help_new, container, false)
        viewPager = view.findViewById(R.id.vpHelpNew)
        tabHelp = view.findViewById(R.id.tabHelp)
        // This is null when the fragment has no activity, and then the pager and tabs get no
        // adapter at all.
        adapterHelpNew = activity?.let { AdapterDialogHelpNew(it) }
        adapterHelpNew?.let {
            viewPager?.adapter = it
            // The adapter is set before attach so the mediator can build one tab per page, titled
            // "Note" and "Preview" by position.
            TabLayoutMediator(
                tabHelp!!, viewPager!!
            ) { tab, position ->
                tab.text = adapterHelpNew?.tabsName?.get(position)
            }.attach()
        }
        btOk = view.findViewById(R.id.btOk)
        btOk?.setOnClickListener {
            // Writes false under "PREF_KEY_SHOW_HELP_NEW2" before dismissing; if the context is
            // already gone, the dialog still closes without writing.
            this@DialogHelpNew.context?.let { Pref.putBoolean(it, "PREF_KEY_SHOW_HELP_NEW2", false) }
            this@DialogHelpNew.dismiss()
        }
        return view
    }
}
