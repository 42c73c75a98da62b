/*
 * Feeds a spinner-style list with two flash choices and draws both the shown row and each
 * drop-down entry through one custom row builder.
 */
package com.peltatia.recordbackground.home.camera

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R

class AdapterFlash(private val mActivity: Activity) : ArrayAdapter<Any>(mActivity, 0) {

    /**
     * Holds SelectFlash ordinals, so position 0 maps to NO_FLASH and 1 to ALWAYS_FLASH; getCount
     * reads this array's size, not the ArrayAdapter's own empty item list.
     */
    private val flashTypes = arrayOf(SelectFlash.NO_FLASH.ordinal, SelectFlash.ALWAYS_FLASH.ordinal)

    /**
     * Ignores convertView and inflates a fresh item_flash row on every call; the when has no else
     * branch, so a value matching neither ordinal keeps the layout's own text.
     */
    private fun getCustomView(position: Int, group: ViewGroup): View {
        val inflater = LayoutInflater.from(mActivity)
        val view = inflater.inflate(R.layout.item_flash, group, false)
        val nameTv = view.findViewById<TextView>(R.id.name)
        when {
            flashTypes[position] == SelectFlash.NO_FLASH.ordinal -> {
                nameTv.text = mActivity.getString(R.string.no_flash)
            }
            flashTypes[position] == SelectFlash.ALWAYS_FLASH.ordinal -> {
                nameTv.text = mActivity.getString(R.string.always_flash)
            }
        }
        return view
    }

    override fun getCount(): Int {
        return flashTypes.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }
}
