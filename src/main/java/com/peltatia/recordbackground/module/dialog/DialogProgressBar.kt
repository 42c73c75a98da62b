/*
 * Wraps a dialog that shows a progress bar, a percentage label and a cancel button. Callers set
 * the maximum with setMaxProgress and push values through setProgress while the dialog is shown
 * with show. Pressing cancel only dismisses the dialog and notifies no caller.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.peltatia.recordbackground.R

class DialogProgressBar(private val context: Context) {

    companion object {
        private const val TAG = "FFMPEGProgressBar"
    }

    private var progressbarDialog = Dialog(context)
    private var loading: ProgressBar
    private var textProgress: TextView
    private var title: TextView
    private var cancel: Button

    init {
        progressbarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressbarDialog.setContentView(R.layout.dialog_progress)
        // Back presses and outside touches cannot close the dialog; only the cancel button or
        // dismiss can.
        progressbarDialog.setCancelable(false)
        progressbarDialog.setCanceledOnTouchOutside(false)
        val lp = WindowManager.LayoutParams()
        loading = progressbarDialog.findViewById<ProgressBar>(R.id.loading)
        textProgress = progressbarDialog.findViewById<TextView>(R.id.textProgress)
        title = progressbarDialog.findViewById<TextView>(R.id.title)
        cancel = progressbarDialog.findViewById<Button>(R.id.btCancel)
        cancel.setOnClickListener {
            progressbarDialog.dismiss()
        }
    }

    fun dismiss() {
        progressbarDialog.dismiss()
    }

    fun isShow() = progressbarDialog.isShowing


    fun setMaxProgress(max: Int) {
        loading.max = max
    }

    /**
     * The label prints the raw value with a percent sign, not a share of the maximum: progress 50
     * with max 200 shows 50 %. The text change is posted to the label's message queue, while the
     * bar value is set directly.
     */
    fun setProgress(progress: Int) {
        loading.progress = progress
        textProgress.post {
            textProgress.text = "$progress %"
        }
    }

    fun show() {
        progressbarDialog.show()
    }

}
