/*
 * Spinner adapter with two fixed labels, Mono at position 0 and Stereo at position 1, used for
 * both the closed view and the drop-down. The base ArrayAdapter holds no items, so getCount is
 * overridden to report the array size. Each call inflates a new item_select_video_root row and
 * ignores convertView.
 */
package com.peltatia.recordbackground.camerasetting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R

class AdapterAudio(private val activity: Activity) : ArrayAdapter<Any>(activity, 0) {
    private val list: Array<String> = arrayOf("Mono", "Stereo")

    private fun getCustomView(position: Int, parent: ViewGroup): View {
        val layoutInflater =
            LayoutInflater.from(activity)
        val row = layoutInflater.inflate(R.layout.item_select_video_root, parent, false)
        val label = row.findViewById<TextView>(R.id.name)
        label.text = list[position]
        return row
    }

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
