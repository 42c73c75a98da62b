/*
 * Shows a dialog, opened from its constructor, for choosing a recording length in whole minutes or
 * choosing unlimited with a checkbox. Its starting state comes from the stored
 * PREF_KEY_VIDEO_DURATION value. The seek bar, the checkbox listener and the ok button all share
 * the minute field and the checkbox state. getSecond turns minutes into seconds, or gives
 * DURATION_VIDEO_UNLIMITED while the box is checked, and showTime formats that value for display.
 * The dialog does not write the preference itself: ok only passes the seconds to result, and
 * cancel dismisses without calling it.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.SizeScreen
import com.peltatia.recordbackground.module.dialog.DialogDurationPickerKt.DURATION_VIDEO_UNLIMITED
import com.peltatia.recordbackground.module.dialog.DialogDurationPickerKt.MINUTE_MAX

class DialogDurationPicker(private val activity: Activity, result: (Int) -> Unit) {

    private val dialog: Dialog = Dialog(activity)
    /**
     * This default stays in place when the stored value is unlimited, so unchecking the box then
     * shows 0h5'.
     */
    private var minute = 5
    private var isUnlimited = false
    private val btCancel: Button
    private val btOk: Button
    private val cbUnlimited: CheckBox
    private val durationSeekBar: AppCompatSeekBar
    private val tvDuration: TextView

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_duration_picker)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val lp = WindowManager.LayoutParams()
        val window: Window? = dialog.window
        lp.copyFrom(window?.attributes)
        lp.width = SizeScreen.getWidth() * 3 / 3
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        btCancel = dialog.findViewById(R.id.btCancel)
        btOk = dialog.findViewById(R.id.btOk)
        cbUnlimited = dialog.findViewById(R.id.cbUnlimited)
        durationSeekBar = dialog.findViewById(R.id.durationSeekBar)
        tvDuration = dialog.findViewById(R.id.tvDuration)
        durationSeekBar.max = MINUTE_MAX

        // Stored duration is in seconds; -1 means unlimited
        val duration = Pref.getInt(activity, "PREF_KEY_VIDEO_DURATION", DURATION_VIDEO_UNLIMITED)
        if (duration == DURATION_VIDEO_UNLIMITED) {
            cbUnlimited.isChecked = true
            durationSeekBar.isEnabled = false
            tvDuration.isEnabled = false
            tvDuration.text = activity.getString(R.string.unlimited)
        } else {
            durationSeekBar.isEnabled = true
            tvDuration.isEnabled = true
            showTime(getSecond(minute))
            // Integer division drops leftover seconds: a stored 330 gives 5 minutes. The change
            // listener is attached only later, so setting the progress here does not run it.
            minute = duration / 60
            durationSeekBar.progress = minute
        }

        // Redraws the label with the minute value just loaded from the preference.
        showTime(getSecond(minute))
        durationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Zero is not allowed. Dragging to 0 snaps the bar back to 1, and that assignment
                // calls this listener again with progress 1.
                if (progress <= 0) {
                    durationSeekBar.progress = 1
                    minute = 1
                    showTime(getSecond(minute))
                    return
                }
                minute = progress
                showTime(getSecond(minute))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        btCancel.setOnClickListener {
            dialog.dismiss()
        }

        btOk.setOnClickListener {
            result(getSecond(this@DialogDurationPicker.minute))

            dialog.dismiss()
        }

        cbUnlimited.setOnCheckedChangeListener { _, isChecked ->
            isUnlimited = isChecked
            if (isChecked) {
                durationSeekBar.isEnabled = false
                tvDuration.isEnabled = false
                tvDuration.text = activity.getString(R.string.unlimited)
            } else {
                durationSeekBar.isEnabled = true
                tvDuration.isEnabled = true
                showTime(getSecond(minute))
            }
            durationSeekBar.isEnabled = !cbUnlimited.isChecked
        }

        dialog.show()
    }

    /**
     * The checkbox wins over the argument, so ok returns DURATION_VIDEO_UNLIMITED whenever the box
     * is checked, whatever the slider says.
     */
    private fun getSecond(minute: Int): Int {
        if (cbUnlimited.isChecked) {
            return DURATION_VIDEO_UNLIMITED
        }
        return minute * 60
    }

    private fun showTime(second: Int) {
        val minute = second / 60
        // Minutes are split into hours and the minutes left over: 90 minutes becomes 1h30'.
        val time = "${(minute / 60)}h${(minute % 60)}'"
        if (cbUnlimited.isChecked) {
            tvDuration.text = activity.getString(R.string.unlimited)
        } else {
            tvDuration.text = time
        }
    }

    fun getDialog(): Dialog {
        return dialog
    }
}
