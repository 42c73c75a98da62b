/*
 * Offers two flash choices, no flash and always flash, as a dropdown list whose entries are
 * FlashMode ordinals. Both the closed view and the dropdown row come from inflateItem, which
 * inflates a new item_flash row on every call and labels it from string resources.
 */
package com.peltatia.recordbackground.service.v2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.peltatia.recordbackground.R

class FlashModeAdapter(private val activity: Activity) : ArrayAdapter<Any>(activity, 0) {
    /**
     * Positions map to this array, so position 0 is no flash and position 1 is always flash;
     * getCount returns its size of two.
     */
    private val flashModes = arrayOf(FlashMode.NO_FLASH.ordinal, FlashMode.ALWAYS_FLASH.ordinal)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = inflateItem(position, parent)

    override fun getCount(): Int = flashModes.size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        inflateItem(position, parent)

    private fun inflateItem(position: Int, parent: ViewGroup): View {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_flash, parent, false)
        val name = itemView.findViewById<TextView>(R.id.name)
        // Matches on ordinal values, so an entry that equals neither ordinal leaves the name text
        // as inflated.
        when (flashModes[position]) {
            FlashMode.NO_FLASH.ordinal      ->
                name.text =     activity.getString(R.string.no_flash)

            FlashMode.ALWAYS_FLASH.ordinal  ->
                name.text =     activity.getString(R.string.always_flash)
        }
        return itemView
    }
}
