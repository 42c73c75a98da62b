/*
 * Inflates the help page layout and shows or hides its helpZoom and lineBeautiful sections
 * together, based on one stored boolean.
 */
package com.peltatia.recordbackground.helpnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref

class FragmentHelpNew1 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_help_new, container, false)
        val helpZoom = view.findViewById<LinearLayout>(R.id.helpZoom)
        val lineBeautiful = view.findViewById<FrameLayout>(R.id.lineBeautiful)
        // The default of true means that while "KEY_USING_OLD_VERSION_125" has never been stored,
        // both sections start as GONE; only a stored false makes them VISIBLE.
        if (Pref.getBoolean(requireContext(), "KEY_USING_OLD_VERSION_125", true)) {
            helpZoom.visibility = View.GONE
            lineBeautiful.visibility = View.GONE
        } else {
            lineBeautiful.visibility = View.VISIBLE
            helpZoom.visibility = View.VISIBLE
        }

        return view
    }
}
