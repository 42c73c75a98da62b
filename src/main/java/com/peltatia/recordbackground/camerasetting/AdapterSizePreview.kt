/*
 * Spinner adapter offering two preview sizes, each a SizePreview pairing a label with a pixel
 * value derived from SizeScreen.getWidth(). The list is built once in init; ArrayAdapter's
 * constructor has already set context by then. getItem is overridden to return the SizePreview
 * itself, so callers can read the size for the selected position.
 */
package com.peltatia.recordbackground.camerasetting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.SizeScreen
import com.peltatia.recordbackground.model.SizePreview

class AdapterSizePreview(private val activity: Activity) : ArrayAdapter<Any>(activity, 0) {
    private val list: ArrayList<SizePreview> = ArrayList()

    init {
        createList()
    }

    private fun createList() {
        // Integer division truncates: a width of 1080 gives 270 for the be entry and 360 for the
        // lon entry; a width of 1000 gives 250 and 333.
        list.add(SizePreview(context.getString(R.string.be), SizeScreen.getWidth() / 4))
        list.add(SizePreview(context.getString(R.string.lon), SizeScreen.getWidth() / 3))
    }

    private fun getCustomView(position: Int, parent: ViewGroup): View {
        val layoutInflater =
            LayoutInflater.from(activity)
        val row = layoutInflater.inflate(R.layout.item_select_video_root, parent, false)
        val label = row.findViewById<TextView>(R.id.name)
        label.text = list[position].name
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

    override fun getItem(position: Int): SizePreview {
        return list[position]
    }

}
