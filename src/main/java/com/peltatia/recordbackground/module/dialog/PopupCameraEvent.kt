/*
 * Builds a popup of three edit options for a video Uri and places it beside an anchor view. Each
 * option passes the Uri and an edit-type string to a separate editor app looked up by package
 * name. If launching that app throws, ActivityEditVideo opens with a store address so the app can
 * be obtained. The content is measured once in init so showUp can use its size before any layout
 * pass, and showUp toggles, closing the popup if it is already open.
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

class PopupCameraEvent(
    context: Context, uri: Uri
) {
    private val popupWindowCompat: PopupWindow
    val context: Context
    val uri: Uri

    private val ctStop: LinearLayout
    private val ctPause: LinearLayout
    private val ctContinue: LinearLayout


    init {
        this.context = context
        this.uri = uri
        popupWindowCompat = PopupWindow(context)
        popupWindowCompat.setBackgroundDrawable(BitmapDrawable())
        popupWindowCompat.isOutsideTouchable = true
        val layout = LayoutInflater.from(context).inflate(R.layout.popup_select_edit, null)
        popupWindowCompat.contentView = layout
        // UNSPECIFIED specs let the content take its natural size, filling measuredWidth and
        // measuredHeight for showUp.
        popupWindowCompat.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        ctStop = layout.findViewById(R.id.ctStop)
        ctPause = layout.findViewById(R.id.ctPause)
        ctContinue = layout.findViewById(R.id.ctContinue)

        ctStop.setOnClickListener {
            openTakeApp(CUT)
            popupWindowCompat.dismiss()
        }
        ctPause.setOnClickListener {
            openTakeApp(ROTATE)
            popupWindowCompat.dismiss()
        }
        ctContinue.setOnClickListener {
            openTakeApp(FLIP)
            popupWindowCompat.dismiss()
        }


    }

    private fun installEditVideo() {
        val intent = Intent(context, ActivityEditVideo::class.java)
        intent.putExtra(
            "KEY_GET_URL",
            "https://play.google.com/store/apps/details?id=com.hayhayapps.editvideo"
        )
        context.startActivity(intent)
    }

    private fun openTakeApp(nameAppSelect: String) {
        try {
            val packageManager = context.packageManager
            // A null result when the package is absent still reaches startActivity, and any
            // exception thrown while launching leads to installEditVideo.
            val intent =
                packageManager.getLaunchIntentForPackage("com.hayhayapps.editvideo")
            intent?.data = uri
            intent?.putExtra("KEY_TYPE_EDIT", nameAppSelect)
            context.startActivity(intent)
        } catch (e: Exception) {
            installEditVideo()
        }

    }


    fun dismiss() {
        popupWindowCompat.dismiss()
    }

    fun showUp(parent: View) {
        if (popupWindowCompat.isShowing) {
            popupWindowCompat.dismiss()
        } else {
            val location = IntArray(2)
            parent.getLocationOnScreen(location)
            // Opens above the anchor only when the anchor's top is more than twice the popup
            // height plus 100 pixels below the screen top. For example, a popup 200 pixels tall
            // needs location[1] above 500, or else it opens just below the anchor. Either way the
            // popup's right edge lines up with the anchor's right edge.
            if (location[1] > popupWindowCompat.contentView.measuredHeight * 2 + 100) {
                popupWindowCompat.showAtLocation(
                    parent, Gravity.TOP or Gravity.START, location[0] - popupWindowCompat.contentView.measuredWidth + parent.width,
                    location[1] - popupWindowCompat.contentView.measuredHeight
                )
            } else {
                popupWindowCompat.showAtLocation(
                    parent,
                    Gravity.TOP or Gravity.START,
                    location[0] - popupWindowCompat.contentView.measuredWidth + parent.width,
                    location[1] + parent.height
                )
            }
        }
    }

    companion object {
        private const val CUT = "CUT"
        private const val FLIP = "FLIP"
        private const val ROTATE = "ROTATE"
        private const val CROP = "CROP"

    }
}
