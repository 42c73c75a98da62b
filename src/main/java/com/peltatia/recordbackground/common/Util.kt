/*
 * Builds per-camera descriptions of which video sizes can be recorded, and holds small UI,
 * formatting and navigation helpers. The camera2 path reads each camera's characteristics, derives
 * a horizontal field of view for its label, and keeps only MediaRecorder output sizes whose
 * aspect-ratio string is in an allowed set. Each kept size is tagged with the CamcorderProfile
 * quality that calculateQuality picks from its height. The other helpers stand alone: unit
 * conversion, vibration, toasts, size and duration text, and starting activities.
 */
package com.peltatia.recordbackground.common

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Size
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.model.CameraSize
import com.peltatia.recordbackground.model.Fractions
import com.peltatia.recordbackground.model.SizeSupported
import com.peltatia.recordbackground.videolist.ActivityPlayer
import java.util.Locale
import java.util.concurrent.TimeUnit

class Util {
    companion object {

        /**
         * Returns one CameraSize per id in cameraIdList, in that order, and attaches the raw
         * characteristics to each entry for later use; a camera with no stream configuration map
         * still appears, with an empty size list.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun getListCameraV2(context: Context): ArrayList<CameraSize> {
            var list: ArrayList<CameraSize> = ArrayList()
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING)
                val physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                val physicalFoc = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)

                // Horizontal field of view in degrees, 0 when the sensor data is missing
                var fov = 0
                if (physicalSize != null && physicalFoc != null && physicalFoc.isNotEmpty()) {
                    // Field of view is 2·atan(sensorWidth / (2·focalLength)), using only the first
                    // listed focal length; e.g. width 6.4 mm and focal 4.0 mm give atan(0.8) ≈
                    // 0.675 rad, doubled ≈ 1.349 rad ≈ 77.3°, truncated to 77.
                    val aspect: Float = (physicalSize.width / (2f * physicalFoc[0]))
                    fov = Math.toDegrees(2.0 * (Math.atan(aspect.toDouble()))).toInt()
                }

                val configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val listSize = ArrayList<SizeSupported>()
                if (configs != null) {
                    // Sizes are asked for the MediaRecorder target, so the list reflects what can
                    // be recorded, not what can be previewed.
                    val supportSizes = configs.getOutputSizes(MediaRecorder::class.java)
                    if (supportSizes != null) {
                        for (size in supportSizes) {
                            val width = size.width
                            val height = size.height
                            @Suppress("DEPRECATION")
                            val fraction = Fractions(width, height).toString()

                            // A size is kept only if the string form of Fractions(width, height)
                            // equals one of the listed ratios; any other string drops the size
                            // without a fallback, so the list can end up empty.
                            when (fraction) {
                                //Square
                                "1/1",
                                "3/4", "4/3", "16/9", "21/9",
                                //Portrait
                                "9/16", "9/21" -> {
                                    listSize.add(SizeSupported(width, height, calculateQuality(size)))
                                }
                            }
                        }
                    } else {
                        // No output sizes reported: fall back to the 480p profile
                        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
                        // CamcorderProfile.get(int) reads the profile of the device's default
                        // camera, not of cameraId, so this fallback size may not belong to the
                        // camera being described.
                        listSize.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality))
                    }
                }

                val name = when (cameraDirection) {
                    CameraCharacteristics.LENS_FACING_BACK -> context.getString(R.string.cam_sau)
                    CameraCharacteristics.LENS_FACING_FRONT -> context.getString(R.string.cam_trc)
                    CameraCharacteristics.LENS_FACING_EXTERNAL -> context.getString(R.string.camera_ngoai)
                    else -> "Camera $cameraId"
                }

                // Camera ids must be numeric strings here, since String.toInt throws
                // NumberFormatException on anything else; the label reads as the facing name, a
                // space, then the degrees, such as "<back label> 77°".
                val cameraSize = CameraSize(cameraId.toInt(), "$name $fov°", listSize)
                cameraSize.characteristics = characteristics
                list.add(cameraSize)
            }
            return list
        }

        /**
         * Maps a size to a quality by height alone; e.g. 1280x720 gives QUALITY_720P and 3840x2160
         * gives QUALITY_2160P. The four ranges cover every integer height.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun calculateQuality(size: Size): Int {
            return when  {
                size.height >= 2160 -> CamcorderProfile.QUALITY_2160P
                size.height in 1080..2159 -> CamcorderProfile.QUALITY_1080P
                size.height in 720..1079 -> CamcorderProfile.QUALITY_720P
                size.height < 720 -> CamcorderProfile.QUALITY_480P
                else -> {
                    CamcorderProfile.QUALITY_480P
                }
            }
        }

        /**
         * Legacy Camera variant with no aspect-ratio filter: every reported video size is kept,
         * and a null or empty size list is replaced by the single QUALITY_HIGH profile size.
         */
        private fun getListSizeCamera(parameters: Camera.Parameters?) : ArrayList<SizeSupported> {
            val list = ArrayList<SizeSupported>()
            val listSize = parameters?.supportedVideoSizes
            if (listSize != null && listSize.size > 0) {
                for (size in listSize) {
                    // Starts at QUALITY_1080P so heights from 1080 to 2159 need no branch of their
                    // own; e.g. 1440 stays 1080P.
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
                    list.add(SizeSupported(size.width, size.height, quality, ""))
                }
                if (list.size <= 0) {
                    val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                    list.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality, ""))
                }
            } else {
                val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                list.add(SizeSupported(profile.videoFrameWidth, profile.videoFrameHeight, profile.quality, ""))
            }
            return list
        }

        /**
         * Converts dp to pixels, adding 0.5 before truncating so positive results round to
         * nearest; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
         */
        fun dp(context: Context, value: Int): Int {
            return (value * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        fun nameCamera(context: Context, fov: Float): String {
            return context.getString(R.string.camera_type_default)
        }

        fun vibrate(context: Context) {
            // Vibration is on unless the preference has been stored as false; API 26 and above use
            // a one-shot VibrationEffect, older versions the deprecated duration call.
            if (Pref.getBoolean(context, "PREF_TYPE_VIBRATE", true)) {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrate for 50 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(50)
                }
            }
        }

        /**
         * The path is handed to ActivityPlayer only as the intent's data Uri.
         */
        fun startVideo(context: Context, path: String?) {
            val intent = Intent(context, ActivityPlayer::class.java)
            intent.data = Uri.parse(path)
            context.startActivity(intent)
        }
        /**
         * Any exception while creating or showing the toast is discarded, so callers get no signal
         * that nothing was shown.
         */
        fun showToast(context: Context?, message: String?) {
            try {
                val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }catch (e: Exception) {}
        }

        /**
         * Divides by 1024 per step but moves to the next unit once the value reaches 1000; e.g.
         * 1,500,000 bytes gives 1464.84 KB, which is at least 1000, so 1.43 MB. Null or
         * non-positive sizes return an empty string, and sizes under 1024 bytes show as a fraction
         * of a KB, such as 512 giving 0.50 KB.
         */
        fun showSizeFile(fileSize: Long?): String {
            if (fileSize != null && fileSize > 0) {
                var temp = fileSize / 1024f
                if (temp < 1000) {
                    return String.format(Locale.US, "%.2f KB", temp)
                } else {
                    temp /= 1024
                    if (temp < 1000) {
                        return String.format(Locale.US, "%.2f MB", temp)
                    } else {
                        temp /= 1024
                        return String.format(Locale.US, "%.2f GB", temp)
                    }
                }
            }
            return ""
        }

        /**
         * Hours are not wrapped, while minutes and seconds are remainders; e.g. 3,725,000 ms gives
         * 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05".
         */
        fun videoTime(millis: Long): String {
            return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
        }
        /**
         * Relaunches this app's own launcher entry; FLAG_ACTIVITY_NEW_TASK is needed because the
         * context may not be an Activity.
         */
        fun startHomeActivity(context: Context) {
            var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // With no launch intent, opens a market: details URI for this package instead.
                intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("market://details?id=" + context.packageName)
                context.startActivity(intent)
            }
        }
    }
}
