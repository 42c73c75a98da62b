/*
 * RecyclerView ListAdapter that shows one row per CameraSize, with its name and a spinner of its
 * supported video sizes. Each bind builds a fresh AdapterVideoSize, restores the stored choice for
 * that camera id, and installs a listener that writes each new choice back to Pref. The key
 * depends on isOldVersion and the API level: when isOldVersion is false and the device is above
 * API 26 it is PREF_SELECT_CAMERA_QUALITY_ plus the id, otherwise PREF_SELECT_CAMERA_QUALITY_V0_
 * plus the id; reads and writes follow the same rule. Stored values join width, height and quality
 * with x, such as 1920x1080x5.
 */
package com.peltatia.recordbackground.camerasetting.v0

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.model.CameraSize
import com.peltatia.recordbackground.model.SizeSupported

class AdapterCameraSize(val isOldVersion: Boolean) :
    ListAdapter<CameraSize, RecyclerView.ViewHolder>(CameraSize.diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(R.layout.item_camera_size, parent, false)
        return ItemCameraSize(layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val camera = currentList[position]
        // The cast holds because onCreateViewHolder only ever creates ItemCameraSize holders.
        val holderItem = holder as ItemCameraSize
        holderItem.tvName.text = camera.name
        AppLog.e("onBindViewHolder", "camera.listSize " + camera.listSize.size)
        holderItem.showVideoSize(camera.id, camera.listSize)
    }

    /**
     * Declared inner so the spinner code can read the adapter's isOldVersion.
     */
    inner class ItemCameraSize(val view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val spVideoSize: AppCompatSpinner = view.findViewById(R.id.spVideoSize)

        /* Fills the spinner with the camera's video sizes and restores the saved choice */
        fun showVideoSize(cameraId: Int, listSize: ArrayList<SizeSupported>) {
            val adapterSize =
                AdapterVideoSize(view.context, listSize)
            spVideoSize.adapter = adapterSize
            val sizeSave: String? = if (!isOldVersion) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    Pref.getString(
                        view.context, "PREF_SELECT_CAMERA_QUALITY_" + cameraId, "")
                } else {
                    Pref.getString(
                        view.context,
                        "PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, "")
                }
            } else {
                Pref.getString(view.context, "PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId, "")
            }
            // Default is the last size; with an empty list this is -1.
            var selection = listSize.size - 1
            if (sizeSave != null && sizeSave != "") {
                val splitSize = sizeSave.split("x")
                for (i in listSize.indices) {
                    // The size check needs the three-part form written by the listener below; the
                    // last entry whose width and height match wins, and with no match the default
                    // stays.
                    if (splitSize.size > 2 && splitSize[0].toInt() == listSize[i].width
                        && splitSize[1].toInt() == listSize[i].height
                    ) {
                        selection = i
                    }
                }
            } else {
                // With nothing stored, the last entry with height 720 is chosen, so for 640x480,
                // 1280x720, 1920x1080 the index is 1; without any 720 entry the last size stays
                // selected.
                for (i in listSize.indices) {
                    // select 720p
                    if (listSize[i].height == 720) {
                        selection = i
                    }
                }
            }
            spVideoSize.setSelection(selection)
            spVideoSize.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view1: View?, position: Int, id: Long) {
                    // A failure while saving is only logged, so the stored choice keeps its
                    // previous value.
                    try {
                        if (!isOldVersion) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                                Pref.putString(
                                    spVideoSize.context,
                                    "PREF_SELECT_CAMERA_QUALITY_" + cameraId,
                                    listSize[position].width.toString() + "x" + listSize[position].height + "x" + listSize[position].quality)
                            } else {
                                Pref.putString(
                                    spVideoSize.context,
                                    "PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId,
                                    listSize[position].width.toString() + "x" + listSize[position].height + "x" + listSize[position].quality)
                            }
                        } else {
                            Pref.putString(
                                spVideoSize.context,
                                "PREF_SELECT_CAMERA_QUALITY_V0_" + cameraId,
                                listSize[position].width.toString() + "x" + listSize[position].height + "x" + listSize[position].quality)
                        }
                    } catch (e: Exception) {
                        AppLog.e("ActivityCameraSetting", "showListVideoSizeCameraBack " + e.message)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
