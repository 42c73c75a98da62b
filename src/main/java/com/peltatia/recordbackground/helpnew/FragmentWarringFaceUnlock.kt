/*
 * Shows a fixed warning screen with no behaviour of its own. The fragment only inflates its layout
 * and leaves attaching it to the container to the fragment manager.
 */
package com.peltatia.recordbackground.helpnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.peltatia.recordbackground.R

class FragmentWarringFaceUnlock : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_warring_face_unlock, container, false)
    }
}
