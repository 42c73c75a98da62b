/*
 * Spinner adapter that labels each SizeSupported entry by its width and height, for both the
 * closed view and the drop-down. The item count comes from the supplied list, since the base
 * ArrayAdapter holds no items, and every call inflates a new item_spinner row without reusing
 * convertView.
 */
package com.peltatia.recordbackground.camerasetting.v0

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.model.Fractions
import com.peltatia.recordbackground.model.SizeSupported

class AdapterVideoSize(
    private val mActivity: Context,
    private val mVideoSupportedList: ArrayList<SizeSupported>
) : ArrayAdapter<Any>(mActivity, 0) {
    var textColor = 0

    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater =
            LayoutInflater.from(mActivity)
        val row = layoutInflater.inflate(R.layout.item_spinner, parent, false)
        val labelText = row.findViewById<TextView>(R.id.name)
        val width = mVideoSupportedList[position].width
        val height = mVideoSupportedList[position].height
        Fractions(width, height).toString()
        val label: String
        // Widths of 4000 or more get a Test suffix: 1920 by 1080 shows 1920x1080, while 4096 by
        // 2160 shows 4096x2160 Test.
        label = if (width < 4000) {
            width.toString() + "x" + height+""
        } else {
            width.toString() + "x" + height + " Test"
        }
        labelText.text = label
        return row
    }

    override fun getCount(): Int {
        return mVideoSupportedList.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

}
