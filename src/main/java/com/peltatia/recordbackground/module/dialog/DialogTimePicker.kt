/*
 * Shows a modal, non-cancellable 12-hour time picker as soon as it is constructed, starting at the
 * given hour and minute. The picker's change listener keeps the hour and minute fields current. OK
 * passes the last selected values to result, and Cancel calls cancel; both then dismiss the
 * dialog. Callers never call a show method, because init ends by displaying the dialog.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker

import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.SizeScreen

import java.util.Calendar

class DialogTimePicker(
    private val activity: Activity,
    private val calendarPicked: Calendar,
    private var hour: Int,
    private var minute: Int, // time
    result: (hour: Int, minute: Int) -> Unit,
    cancel: () -> Unit
) {

    /**
     * Public so callers can dismiss or query the dialog, since init has already shown it.
     */
    val dialog: Dialog = Dialog(activity)

    private val btCancel: Button
    private val btOk: Button
    private val timePicker: TimePicker


    private val tvWarning: TextView

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_time_picker)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        // Width is nine tenths of the screen width, using integer math, so a 1080-pixel screen
        // gives 1080 * 9 / 10 = 972.
        layoutParams.width = SizeScreen.getWidth() * 9 / 10
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window?.attributes = layoutParams
        btCancel = dialog.findViewById(R.id.btCancel)
        btOk = dialog.findViewById(R.id.btOk)

        timePicker = dialog.findViewById(R.id.timePicker)

        tvWarning = dialog.findViewById(R.id.tvWarning)
        tvWarning.visibility = View.GONE
        timePicker.setIs24HourView(false)
        val cal = calendarPicked.clone() as Calendar
        // API 23 added the hour and minute properties, and older releases only offer currentHour
        // and currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = hour
            timePicker.minute = minute
        } else {
            timePicker.currentHour = hour
            timePicker.currentMinute = minute
        }
        timePicker.setOnTimeChangedListener { _, hourOfDay, pickedMinute ->
            hour = hourOfDay
            minute = pickedMinute
            cal.set(Calendar.HOUR, hourOfDay)

            cal.set(Calendar.MINUTE, minute)

        }
        btCancel.setOnClickListener {
            cancel()
            dialog.dismiss()
        }
        btOk.setOnClickListener {
            result(hour, minute)
            dialog.dismiss()
        }
        dialog.show()
    }
}
