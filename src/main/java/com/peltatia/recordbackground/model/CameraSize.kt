/*
 * Describes one camera by id, name and supported sizes, and can also carry camera2 characteristics
 * or legacy parameters. Its DiffUtil callback matches items by id and compares constructor values.
 */
package com.peltatia.recordbackground.model

import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import androidx.recyclerview.widget.DiffUtil
import java.util.ArrayList

data class CameraSize(
    val id: Int,
    val name: String,
    val listSize: ArrayList<SizeSupported>
) {

    /**
     * These are declared in the body, so data-class equality, hashCode and copy ignore both
     * fields.
     */
    var characteristics: CameraCharacteristics? = null
    var parameters: Camera.Parameters? = null

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<CameraSize>() {
            override fun areItemsTheSame(oldItem: CameraSize, newItem: CameraSize): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: CameraSize, newItem: CameraSize): Boolean {
                return oldItem == newItem
            }
        }
    }
}
