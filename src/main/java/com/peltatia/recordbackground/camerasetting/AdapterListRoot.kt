/*
 * Spinner adapter listing three save locations by string resource: gallery at position 0,
 * temporary at 1 and SD card at 2. The base ArrayAdapter holds no items, so getCount reports the
 * array size instead.
 */
package com.peltatia.recordbackground.camerasetting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R

class AdapterListRoot(private val activity: Activity) : ArrayAdapter<Any>(activity, 0) {
    private val list: Array<Int> =
        arrayOf(R.string.save_to_gallery, R.string.save_to_temporary, R.string.save_to_sdcard)

    private fun getCustomView(position: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(activity)
        val row = inflater.inflate(R.layout.item_select_video_root, parent, false)
        val label = row.findViewById<TextView>(R.id.name)
        // The resource is resolved through the activity when the row is built, so the label
        // follows the activity's current locale.
        label.text = activity.getString(list[position])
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
