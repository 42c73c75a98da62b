/*
 * Shows the names of the given CameraSize entries in a spinner-style list, using one row builder
 * for both the shown row and the drop-down entries.
 */
package com.peltatia.recordbackground.home.camera

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.model.CameraSize

/**
 * The ArrayAdapter is built with no resource and no items, so listCamera alone drives getCount and
 * the row text.
 */
class AdapterListCamera(private val activity: Context, private val listCamera: ArrayList<CameraSize>) : ArrayAdapter<Any>(activity, 0) {
    /**
     * Inflates a new item_select_video_root row on every call, ignoring convertView, and fills its
     * name text from the CameraSize at this position.
     */
    private fun getCustomView(position: Int, group:ViewGroup) : View {
        val inflater: LayoutInflater = LayoutInflater.from(activity)
        val view: View = inflater.inflate(R.layout.item_select_video_root, group, false)
        val nameTv: TextView = view.findViewById<View>(R.id.name) as TextView
        nameTv.text = listCamera[position].name
        return view
    }

    override fun getCount(): Int {
        return listCamera.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }
}
