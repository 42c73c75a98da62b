/*
 * Supplies a spinner with three fixed entries: gallery, temporary and SD card. The base
 * ArrayAdapter holds no items, so getCount reports the size of the string-resource array instead.
 * Both the collapsed view and the dropdown view inflate a fresh row showing the label at that
 * position, without reusing convertView.
 */
package com.peltatia.recordbackground.home.video

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R

class AdapterSelectVideoRoot(
    private val activity: Activity
) : ArrayAdapter<Any>(activity, 0) {
    /**
     * String resource ids; a position indexes this array directly, so its order sets the order of
     * the entries.
     */
    private val list = arrayOf(R.string.my_gallery, R.string.temporary, R.string.sd_card)

    private fun getCustomView(position: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(activity)
        val view: View = inflater.inflate(R.layout.item_select_video_root, parent, false)
        val textViewName: TextView = view.findViewById(R.id.name)
        val name = activity.getString(list[position])
        textViewName.text = name
        return view
    }

    /**
     * Needed because the superclass was created with no items and would otherwise report zero.
     */
    override fun getCount(): Int {
        return list.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }
}
