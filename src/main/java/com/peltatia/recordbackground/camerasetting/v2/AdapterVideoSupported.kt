/*
 * Feeds a spinner-style list with the supported video sizes, one row per SizeSupported entry. Both
 * the closed view and the drop-down rows go through the same builder, and each row shows the
 * width, the height and the Fractions text for that pair.
 */
package com.peltatia.recordbackground.camerasetting.v2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.model.Fractions
import com.peltatia.recordbackground.model.SizeSupported

/**
 * The base ArrayAdapter gets layout 0 and no items, so the number of rows and their content come
 * only from listSizeSupported through the overrides below.
 */
class AdapterVideoSupported(
    private val mActivity: Activity,
    private val listSizeSupported: ArrayList<SizeSupported>
) : ArrayAdapter<Any>(mActivity, 0) {

    /**
     * Inflates a new row on every call and does not reuse convertView. A size of 1920 by 1080
     * shows as "1920 x 1080 (…)", with the Fractions string form inside the parentheses.
     */
    private fun getCustomView(position: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(mActivity)
        val convertView = inflater.inflate(R.layout.item_video_supported, parent, false)
        val tvName = convertView.findViewById<TextView>(R.id.name)
        val sizeSupported = listSizeSupported[position]
        val fractions = Fractions(sizeSupported.width, sizeSupported.height)
        tvName.text = "${sizeSupported.width} x ${sizeSupported.height} ($fractions)"
        return convertView
    }

    override fun getCount(): Int {
        return listSizeSupported.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

}
