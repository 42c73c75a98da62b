/*
 * Wraps one Android Dialog built from a fixed layout that has ok, cancel and help buttons, an
 * optional title and a description. The constructor inflates the layout, sizes the window and
 * caches the views. Each show overload then sets click handlers on that same dialog and displays
 * it, so every call replaces the listeners left by the call before. The three-callback show sets
 * all three buttons and leaves the text as it is, while the text overloads fill in the title and
 * description and set only the ok button.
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

class DialogCanDrawOverlays(activity: Activity) {

    private val dialog: Dialog = Dialog(activity)
    private val tvNoiDung: TextView
    private val tvTitle: TextView
    private val btCancel: Button
    private val btHelp: Button
    private val parentTitle: LinearLayout
    private val btOk: Button

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_warning_draw_overlay)

        val lp = WindowManager.LayoutParams()
        val window: Window? = dialog.window
        lp.copyFrom(window?.attributes)
        // Multiplying by 3 and then dividing by 3 leaves the width unchanged, so the dialog spans
        // the full screen: 1080 pixels stays 1080.
        lp.width = SizeScreen.getWidth() * 3 / 3
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        tvNoiDung = dialog.findViewById(R.id.tv_noi_dung)
        tvTitle = dialog.findViewById(R.id.tv_title)
        btCancel = dialog.findViewById(R.id.btCancel)
        btHelp = dialog.findViewById(R.id.btHelp)
        parentTitle = dialog.findViewById(R.id.parentTitle)
        btOk = dialog.findViewById(R.id.btOk)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShow() = dialog.isShowing

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        dialog.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Cancel and ok run their callback first and then close the dialog. Help runs its callback and
     * leaves the dialog open.
     */
    fun show(
        ok: () -> Unit,
        cancel: () -> Unit,
        help: () -> Unit
    ) {

        btCancel.setOnClickListener {
            cancel()
            dismiss()
        }

        btOk.setOnClickListener {
            ok()
            dialog.dismiss()
        }

        btHelp.setOnClickListener {
            help()
        }
        dialog.show()
    }

    fun show(description: String) {
        show("", description, null)
    }

    fun show(title: String, description: String) {
        show(title, description, null)
    }

    /**
     * An empty title hides the whole title container instead of showing a blank header. A null
     * function makes ok only dismiss.
     */
    fun show(title: String, description: String, function: (() -> Unit)?) {
        if (title.isEmpty()) {
            parentTitle.visibility = View.GONE
        } else {
            parentTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }
        tvNoiDung.text = description

        btOk.setOnClickListener {
            function?.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

}
