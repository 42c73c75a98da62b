/*
 * Shows a non-focusable popup with two actions below an anchor view and reports the tapped action
 * to the caller through a TypeSelect callback, then closes itself. The first entry's icon and
 * label read restore or share depending on isRestore, but it reports SHARE in both cases. The
 * caller must therefore interpret SHARE using the same isRestore flag it passed in. Calling
 * showBottomView toggles the popup open or closed.
 */
package com.peltatia.recordbackground.module.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog

class PopupSelectMoreVideoPlay(
    context: Context,
    isRestore: Boolean,
    click: (typeSelect: TypeSelect) -> Unit,
) {

    private val popupWindowCompat: PopupWindow = PopupWindow(context)
    private val ctShare: LinearLayout
    private val ctDelete: LinearLayout
    private val ctContent: LinearLayout
    private val icShare: ImageView
    private val tvShare: TextView

    init {
        popupWindowCompat.setBackgroundDrawable(BitmapDrawable())
        popupWindowCompat.isOutsideTouchable = true
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.popup_video_play_more,
            null
        )
        popupWindowCompat.contentView = view
        popupWindowCompat.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // With focus off, the window underneath keeps input focus while the popup is visible.
        popupWindowCompat.isFocusable = false
        ctShare = view.findViewById(R.id.ctShare)
        ctDelete = view.findViewById(R.id.ctDeleteProject)
        ctContent = view.findViewById(R.id.ctContent)
        icShare = view.findViewById(R.id.icShare)
        tvShare = view.findViewById(R.id.tvShare)

        // Only the icon and text change with isRestore; the listener below is the same in both
        // modes.
        if (isRestore){
            icShare.setImageResource(R.drawable.ic_rotate)
            tvShare.text= context.getString(R.string.restore)
        }else{
            icShare.setImageResource(R.drawable.ic_share)
            tvShare.text= context.getString(R.string.share)
        }
        ctShare.setOnClickListener {
            click(TypeSelect.SHARE)
            popupWindowCompat.dismiss()
        }
        ctDelete.setOnClickListener {
            click(TypeSelect.DELETE)
            popupWindowCompat.dismiss()

        }
        AppLog.e(TAG,"hight popup ${ctContent.height}")
    }

    fun dismiss() {
        popupWindowCompat.dismiss()
    }

    fun isShow(): Boolean {
        return popupWindowCompat.isShowing
    }

    /**
     * Calling this while the popup is visible closes it; otherwise the popup drops down from the
     * anchor's bottom-left corner.
     */
    fun showBottomView(view: View) {
        if (popupWindowCompat.isShowing) {
            popupWindowCompat.dismiss()
        } else {
                popupWindowCompat.showAsDropDown(view)

        }
    }


    /**
     * Covers only the two outcomes the callback can receive; restore is reported as SHARE.
     */
    enum class TypeSelect {
        SHARE,
        DELETE
    }

    companion object {
        private const val TAG = "PopupSelectTemporaryMore"

    }
}
