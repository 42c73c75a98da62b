/*
 * Wraps a platform Dialog as a reusable message box with an optional title, body text, an OK
 * button and a Cancel button that starts hidden. Layout and view lookups happen once in init. Each
 * show call rewrites the title, text and OK handler before displaying, so one instance can be
 * shown again and again with new content. Call hasCancelButton before show to reveal Cancel and
 * attach its callback; both buttons run their callback, then dismiss.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.SizeScreen

class DialogWarning(activity: Activity) {
    private val dialog: Dialog = Dialog(activity)
    private val tvNoiDung: TextView
    private val tvTitle: TextView
    private val btCancel: Button
    private val parentTitle: LinearLayout
    private val btOk: Button

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_warning)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        // Multiplying by 3 and dividing by 3 leaves the full screen width.
        layoutParams.width = SizeScreen.getWidth() * 3 / 3
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window?.attributes = layoutParams
        tvNoiDung = dialog.findViewById(R.id.tv_noi_dung)
        tvTitle = dialog.findViewById(R.id.tv_title)
        btCancel = dialog.findViewById(R.id.btCancel)
        parentTitle = dialog.findViewById(R.id.parentTitle)
        // Cancel stays hidden until hasCancelButton(true, ...) is called, so by default only OK
        // appears.
        btCancel.visibility = View.GONE
        btOk = dialog.findViewById(R.id.btOk)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun hasCancelButton(visible: Boolean) {
        hasCancelButton(visible, null)
    }

    fun hasCancelButton(visible: Boolean, onCancel: (() -> Unit)?) {
        if (visible) {
            btCancel.visibility = View.VISIBLE
            btCancel.setOnClickListener {
                onCancel?.invoke()
                dismiss()
            }
        } else {
            btCancel.visibility = View.GONE
        }
    }

    val isShow: Boolean
        get() = dialog.isShowing

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        dialog.setCanceledOnTouchOutside(cancel)
    }

    fun show(desc: String) {
        show("", desc, null)
    }

    fun show(title: String, desc: String) {
        show(title, desc, null)
    }

    fun show(title: String, desc: String, onOk: (() -> Unit)?) {
        // An empty title hides the whole title container instead of leaving a blank row, and
        // show(desc) relies on this by passing an empty title.
        when (title.isEmpty()) {
            true -> parentTitle.visibility = View.GONE
            else -> {
                parentTitle.visibility = View.VISIBLE
                tvTitle.text = title
            }
        }
        tvNoiDung.text = desc
        btOk.setOnClickListener {
            onOk?.invoke()
            dialog.dismiss()
        }
        dialog.show()
    }
}
