/*
 * Describes cameras through the legacy android.hardware.Camera API for the same CameraSize and
 * SizeSupported model the camera2 code fills. Each camera is opened briefly to read its
 * parameters, its video sizes are filtered by aspect-ratio string and graded by height, and then
 * it is released. Whenever no usable size is found, the QUALITY_HIGH profile size is used, so
 * every returned camera has at least one size.
 */
package com.peltatia.recordbackground.common

import android.content.Context
import android.hardware.Camera
import android.media.CamcorderProfile
import android.os.Build
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.model.CameraSize
import com.peltatia.recordbackground.model.Fractions
import com.peltatia.recordbackground.model.SizeSupported

class UtilV0 {
    companion object {
        const val TAG = "UtilV0"
        /**
         * Always returns exactly two entries, for indices 0 and 1, whether or not the device has
         * both cameras.
         */
        fun getListCameraV0(context: Context): java.util.ArrayList<CameraSize> {
            val list = java.util.ArrayList<CameraSize>()
            if (list.isEmpty()) {
                list.add(createCameraV0(0, context))
                list.add(createCameraV0(1, context))
            }
            return list
        }

        /**
         * If Camera.open fails, the error is logged and the camera still gets an entry built from
         * the fallback size.
         */
        private fun createCameraV0(index: Int, context: Context): CameraSize {
            var camera: Camera? = null
            try {
                camera = Camera.open(index)
            } catch (e: Exception) {
                AppLog.e("ActivityCameraSetting", "Camera Exception $e")
            }

            val listSize = if (camera != null) {
                getListSizeCameraV0(camera.parameters)
            } else {
                getListSizeCameraV0(null)
            }

            // The camera is released right after its parameters are read, so it is not held while
            // the rest of the app uses it; indices other than 0 and 1 get an empty name.
            camera?.release()
            val name = when (index) {
                0 -> context.getString(R.string.cam_sau)
                1 -> context.getString(R.string.cam_trc)
                else -> ""
            }

            return CameraSize(index, name, listSize)
        }

        /**
         * Each size's ratio string is logged, then only the allowed ratios are kept. Heights of at
         * least 2160 map to QUALITY_2160P on Lollipop and above; heights from 1080 to 2159 keep
         * the 1080P default; heights from 720 to 1079 map to 720P, and lower ones to 480P.
         */
        private fun getListSizeCameraV0(parameters: Camera.Parameters?): ArrayList<SizeSupported> {
            val listSizeSupport = ArrayList<SizeSupported>()
            val list = parameters?.supportedVideoSizes
            if (list != null) {
                if (list.size > 0) {
                    for (size in list) {
                        val fraction = Fractions(size.width, size.height).toString()
                        AppLog.e(TAG, fraction)
                        when (fraction) {
                            "1/1",
                            "3/4", "4/3", "16/9", "21/9",
                            //Portrait
                            "9/16", "9/21" -> {
                                var quality = CamcorderProfile.QUALITY_1080P
                                when {
                                    size.height >= 2160 -> {
                                        quality = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            CamcorderProfile.QUALITY_2160P
                                        } else {
                                            CamcorderProfile.QUALITY_1080P
                                        }
                                    }
                                    size.height < 1080 -> {
                                        quality = if (size.height >= 720) {
                                            CamcorderProfile.QUALITY_720P
                                        } else {
                                            CamcorderProfile.QUALITY_480P
                                        }
                                    }
                                }
                                listSizeSupport.add(SizeSupported(size.width, size.height, quality, ""))
                            }
                        }
                    }
                    // The filter can reject every size, so the QUALITY_HIGH size is added here as
                    // well as for a null or empty list.
                    if (listSizeSupport.size <= 0) {
                        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                        listSizeSupport.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality, ""))
                    }
                } else {
                    val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                    listSizeSupport.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality, ""))
                }
            } else {
                val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                listSizeSupport.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality, ""))
            }
            return listSizeSupport
        }
    }
}
