/*
 * Shows a date picker dialog as soon as it is constructed, starting on the given year, month and
 * day. Picker changes overwrite those three constructor fields. Ok passes their current values to
 * result and then dismisses, and cancel runs the cancel callback and dismisses. Dates before the
 * moment of construction cannot be picked, because the picker's minimum comes from a Calendar
 * built for the device's primary locale.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.SizeScreen
import java.util.Calendar

class DialogDatePicker(
    activity: Activity,
    private var year: Int,
    private var monthOfYear: Int,
    private var dayOfMonth: Int,
    private val result: (Int, Int, Int) -> Unit, private val cancel: () -> Unit
) {

    private val dialog: Dialog = Dialog(activity)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_date_picker)
        // Back presses and outside touches are turned off, so the dialog closes only through ok or
        // cancel, and each of those runs a callback.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = WindowManager.LayoutParams()
        val window: Window? = dialog.window
        lp.copyFrom(window?.attributes)
        lp.width = SizeScreen.getWidth() * 9 / 10
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp
        val btCancel = dialog.findViewById<Button>(R.id.btCancel)
        val btOk = dialog.findViewById<Button>(R.id.btOk)
        val dtPicker = dialog.findViewById<DatePicker>(R.id.datePicker)
        var today: Calendar? = null
        // On API 24 and above the locale is the first entry of the locale list. Older versions use
        // the single locale field.
        today = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Calendar.getInstance(activity.resources.configuration.locales.get(0))
        else
            Calendar.getInstance(activity.resources.configuration.locale)
        // DatePicker months start at zero, so monthOfYear 0 means January. The listener writes
        // into the class fields, which the ok handler reads later.
        dtPicker.init(
            year, monthOfYear, dayOfMonth
        ) { _, year, month, day ->
            this@DialogDatePicker.year = year
            this@DialogDatePicker.monthOfYear = month
            this@DialogDatePicker.dayOfMonth = day
        }

        dtPicker.minDate = today.timeInMillis
        btCancel.setOnClickListener {
            cancel()
            dialog.dismiss()
        }

        btOk.setOnClickListener {
            result(this@DialogDatePicker.year, this@DialogDatePicker.monthOfYear, this@DialogDatePicker.dayOfMonth)
            dialog.dismiss()
        }

        dialog.show()
    }

    fun getDialog(): Dialog {
        return dialog
    }


}
