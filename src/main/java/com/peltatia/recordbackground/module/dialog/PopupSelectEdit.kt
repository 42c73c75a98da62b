/*
 * Shows a popup of four video edit actions (cut, rotate, flip, crop) for one video Uri. Tapping an
 * action tries to launch a separate editor app, passing the action name and the Uri as extras, and
 * then closes the popup. If launching throws, it opens ActivityEditVideo with a store page address
 * instead. The content view is measured once at construction, and showUp uses that measured size
 * to place the popup above or below its anchor.
 */
package com.peltatia.recordbackground.module.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.install.ActivityEditVideo

class PopupSelectEdit(
    val context: Context,
    val uri: Uri
) {

    private val popupWindowCompat: PopupWindow = PopupWindow(context)
    private val ctCut:LinearLayout
    private val ctRotate:LinearLayout
    private val ctFlip:LinearLayout
    private val ctCrop:LinearLayout

    init {
        // A background drawable is set together with isOutsideTouchable so that taps outside the
        // window can close the popup.
        popupWindowCompat.setBackgroundDrawable(BitmapDrawable())
        popupWindowCompat.isOutsideTouchable = true
        var view: View = LayoutInflater.from(context).inflate(
            R.layout.popup_select_edit,
            null
        )
        popupWindowCompat.contentView = view
        // Measuring with UNSPECIFIED specs gives the layout's natural size before it is ever
        // shown, which showUp needs for its position arithmetic.
        popupWindowCompat.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        ctCut= view.findViewById(R.id.ctCut)
        ctRotate= view.findViewById(R.id.ctRotate)
        ctFlip= view.findViewById(R.id.ctFlip)
        ctCrop= view.findViewById(R.id.ctCrop)
        // Each entry passes a literal action name that equals one of the companion constants, then
        // dismisses the popup whether or not the launch succeeded.
        ctCut.setOnClickListener {
            openTakeApp("CUT")
            popupWindowCompat.dismiss()
        }
        ctRotate.setOnClickListener {
            openTakeApp("ROTATE")
            popupWindowCompat.dismiss()
        }
        ctFlip.setOnClickListener {
            openTakeApp("FLIP")
            popupWindowCompat.dismiss()
        }
        ctCrop.setOnClickListener {
            openTakeApp("CROP")
            popupWindowCompat.dismiss()
        }
    }
    /**
     * Hands the store page address to ActivityEditVideo under KEY_GET_URL; it is reached only from
     * openTakeApp's catch block.
     */
    private fun installEditVideo() {
        val intent = Intent(context, ActivityEditVideo::class.java)
        intent.putExtra(
            "KEY_GET_URL",
            "https://play.google.com/store/apps/details?id=com.hayhayapps.editvideo"
        )
        context.startActivity(intent)
    }

    // Falls back to the store page when the editor app cannot be launched.
    private fun openTakeApp(editType: String) {
        try {
            // The launch intent is null when the package is not installed or has no launcher
            // entry; any exception raised from here or from startActivity falls through to
            // installEditVideo.
            val intent: Intent? =
                context.packageManager?.getLaunchIntentForPackage("com.hayhayapps.editvideo")
            intent?.putExtra("KEY_TYPE_EDIT", editType)
                ?.putExtra("uri", uri)
            context.startActivity(intent)
        }catch (ex:Exception){
            installEditVideo()
        }
    }

    fun dismiss() {
        popupWindowCompat.dismiss()
    }

    // Shows above the anchor when there is room, otherwise below it.
    fun showUp(view: View) {
        // Calling this while the popup is visible closes it instead of moving it, so repeated taps
        // on the anchor toggle it.
        if (popupWindowCompat.isShowing) {
            popupWindowCompat.dismiss()
        } else {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // The popup goes above only if the anchor's top is lower than twice the popup height
            // plus 100 px. For example, with a height of 300 and an anchor at y=800, 800 > 700, so
            // the popup's top sits at 500, just above the anchor. At y=600 it goes below the
            // anchor instead. In both cases the x value aligns the popup's right edge with the
            // anchor's right edge.
            if (location[1] > popupWindowCompat.contentView.measuredHeight * 2 + 100) {
                popupWindowCompat.showAtLocation(
                    view,
                    Gravity.START or Gravity.TOP,
                    location[0] - popupWindowCompat.contentView.measuredWidth + view.width,
                    location[1] - popupWindowCompat.contentView.measuredHeight
                )
            } else {
                popupWindowCompat.showAtLocation(
                    view,
                    Gravity.START or Gravity.TOP,
                    location[0] - popupWindowCompat.contentView.measuredWidth + view.width,
                    location[1] + view.height
                )
            }
        }
    }

    companion object {
        private const val CROP = "CROP"
        private const val CUT = "CUT"
        private const val FLIP = "FLIP"
        private const val ROTATE = "ROTATE"
    }
}
