/*
 * Builds a dialog where the user turns a timed alarm on or off, picks its date and time, and
 * schedules it as delayed work. The switch state is stored under PREF_KEY_IS_ALARM. The chosen
 * moment lives in the shared Calendar calDate, which getDateTime creates lazily and the date and
 * time pickers edit in place. show wires the Cancel and OK buttons; OK turns calDate into a delay
 * from now and hands it to AlarmWorkCommon with a callback that sets the preference back to false.
 * The switch, clear and each new OK cancel any work scheduled before.
 */
package com.peltatia.recordbackground.module.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.ConstantsKt.MINUTE_ADD
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.SizeScreen
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DialogAlarmSetting(val activity: Activity, val tag: String) {

    private val dialog: Dialog
    private var btDate: LinearLayout
    private var btTime: LinearLayout
    private var tvDate: TextView
    private var tvTime: TextView
    private var swAlarm: SwitchCompat
    private val tvTitle: TextView
    private val tvNoiDung: TextView
    private val btCancel: Button
    private val parentTitle: LinearLayout
    private val btOk: Button
    /**
     * Mirrors the switch and decides which branch OK takes.
     */
    private var enableAlarm = false
    /**
     * Null means no time chosen yet; it is reset to null by turning the switch off or by clear.
     */
    private var calDate: Calendar? = null
    /**
     * Holds the work scheduled by the last OK so that a later OK, the switch or clear can cancel
     * it.
     */
    private var alarmWorkCommon: com.peltatia.recordbackground.service.alarm.AlarmWorkCommon? = null

    init {
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_alarm_setting)

        // set dialog styles
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        // Multiplying by 3 and then dividing by 3 leaves SizeScreen.getWidth() unchanged, so the
        // dialog takes that full width.
        lp.width = SizeScreen.getWidth() * 3 / 3
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        btDate = dialog.findViewById(R.id.btDate)
        btTime = dialog.findViewById(R.id.btTime)
        tvDate = dialog.findViewById(R.id.tvDate)
        tvTime = dialog.findViewById(R.id.tvTime)
        swAlarm = dialog.findViewById(R.id.swAlarm)
        tvTitle = dialog.findViewById(R.id.tv_title)
        tvNoiDung = dialog.findViewById(R.id.tvNoiDung)
        btCancel = dialog.findViewById(R.id.btCancel)
        parentTitle = dialog.findViewById(R.id.parentTitle)
        btOk = dialog.findViewById(R.id.btOk)

        btDate.setOnClickListener {
            setUpDate()
        }
        btTime.setOnClickListener {
            setUpTime()
        }

        // The switch is restored before its listener is attached, so this initial setting does not
        // run the listener. calDate still starts null.
        enableAlarm = Pref.getBoolean(activity, "PREF_KEY_IS_ALARM", false)
        swAlarm.isChecked = enableAlarm
        // Each toggle is saved at once, whether or not OK is pressed. Turning on fills calDate if
        // empty and writes the date, the time and a summary: the starting_after text, then HH:mm,
        // then the long date. Turning off cancels scheduled work and drops calDate, so the next
        // enable starts again from the current time.
        swAlarm.setOnCheckedChangeListener { _, isChecked ->
            enableAlarm = isChecked
            Pref.putBoolean(activity, "PREF_KEY_IS_ALARM", isChecked)
            // update noi dung
            if (enableAlarm) {
                // enable alarm
                val timer = getDateTime()
                updateTextDate(timer)
                val sDate: String =
                    DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(timer)
                val sTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(timer)
                val text = String.format("%s %s - %s", activity.getString(R.string.starting_after), sTime, sDate)
                tvNoiDung.setText(text)
            } else {
                // disable alarm
                alarmWorkCommon?.cancelAll()
                calDate = null
                tvNoiDung.setText("")
            }
        }
    }

    fun show(function: ((String) -> Unit)?) {
        btCancel.setOnClickListener {
            dialog.dismiss()
        }
        btOk.setOnClickListener {
            if (enableAlarm) {
                // A null calDate gives 0, which is never later than now, so it falls to the error
                // toast. Example: an alarm at 10:30:00 with now at 10:00:00 gives a diff of
                // 1,800,000 ms.
                val alarmTime = calDate?.timeInMillis ?: 0L
                val timeStart = System.currentTimeMillis()
                if (alarmTime > timeStart) {
                    // Only a time still ahead gives the caller the summary text.
                    function?.invoke(tvNoiDung.text.toString())
                    // khoi tao cong viec timer
                    val diff = alarmTime - timeStart
                    // A new OK replaces the alarm set before.
                    alarmWorkCommon?.cancelAll()
                    alarmWorkCommon =
                        com.peltatia.recordbackground.service.alarm.AlarmWorkCommon(activity, tag, diff) {
                            // ham call back khi het thoi gian
                            Pref.putBoolean(activity, "PREF_KEY_IS_ALARM", false)
                        }
                    alarmWorkCommon?.enqueueWork()
                } else {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
                }
            } else {
                // With the switch off, the caller gets an empty string and any pending work is
                // cancelled.
                function?.invoke("")
                // Huy cong viec timer
                alarmWorkCommon?.cancelAll()
                alarmWorkCommon = null
            }
            // Reached on every OK path, including the error toast, so the dialog closes either
            // way.
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun getDateTime(): Date? {
        if (calDate == null) {
            calDate =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Starts from the current moment in the first configured locale. API 24 and up
                    // read the locale list; older versions read the single locale field.
                    Calendar.getInstance(activity.resources.configuration.locales[0])
                } else {
                    Calendar.getInstance(activity.resources.configuration.locale)
                }

            // Minutes past 59 are carried into the next hour by the lenient Calendar. For example,
            // minute 55 plus 10 becomes minute 5 of the following hour.
            val minutes = calDate!!.get(Calendar.MINUTE)
            calDate!!.set(Calendar.MINUTE, minutes + MINUTE_ADD)
        }
        // Later calls return the existing calDate untouched, so edits made by the pickers persist.
        return calDate?.time
    }

    /**
     * Long date style of the default locale; a null date gives an empty string.
     */
    private fun getFormatDate(date: Date?): String {
        if (date != null) {
            return DateFormat.getDateInstance(
                DateFormat.LONG,
                Locale.getDefault()
            ).format(date)
        } else {
            return ""
        }
    }

    /**
     * 24-hour HH:mm in the default locale; a null date gives an empty string.
     */
    private fun getFormatTime(date: Date?): String {
        if (date != null) {
            return SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(date)
        } else {
            return ""
        }
    }

    private fun setUpDate() {
        // Ensures calDate exists, so the picker opens on the current alarm time.
        getDateTime()
        calDate?.let {
            // The picker is seeded with calDate's year, zero-based month and day. Its OK callback
            // sets those values on calDate and keeps the hour and minute already chosen.
            val picker = DialogDatePicker(
                activity,
                it.get(Calendar.YEAR),
                it.get(Calendar.MONTH),
                it.get(Calendar.DAY_OF_MONTH),
                { year, monthOfYear, dayOfMonth ->
                    // call if OK
                    calDate?.set(year, monthOfYear, dayOfMonth)
                    updateTextDate(getDateTime())
                },
                {
                    // call if cancel
                }
            )
        } ?: run {
            Toast.makeText(activity, "ban_chua_chon_thoi_gian_hen_gio", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setUpTime() {
        getDateTime()
        calDate?.let {
            val timePicker = DialogTimePicker(
                activity,
                it,
                it.get(Calendar.HOUR_OF_DAY),
                it.get(Calendar.MINUTE),
                { hourOfDay, minute ->
                    // update neu bam OK
                    // if time timer < now => add day
                    // neu tgian < timestamp
                    val now = Calendar.getInstance()
                    calDate?.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calDate?.set(Calendar.MINUTE, minute)

                    calDate?.let {
                        // If the chosen moment is already past, it moves one day ahead. Example:
                        // now 22:00 and a pick of 07:30 on today's date gives 07:30 tomorrow. A
                        // date still ahead, set earlier with the date picker, is kept as it is.
                        if (it.timeInMillis < now.timeInMillis) {
                            it.add(Calendar.DAY_OF_MONTH, 1)
                        }
                    }
                    updateTextDate(getDateTime())
                },
                {
                    // update neu bam huy
                }
            )
        } ?: run {
            Toast.makeText(activity, "Error timer, Please reopen the app", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null date leaves both labels unchanged.
     */
    private fun updateTextDate(date: Date?) {
        if (date != null) {
            tvDate.setText(getFormatDate(date))
            tvTime.setText(getFormatTime(date))
        }
    }

    /**
     * Drops the chosen time and cancels the scheduled work, but leaves the dialog open.
     */
    fun clear() {
        calDate = null
        alarmWorkCommon?.cancelAll()
        alarmWorkCommon = null
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShow(): Boolean = dialog.isShowing

    fun setCanceledOnTouchOutside(value: Boolean) {
        dialog.setCanceledOnTouchOutside(value)
    }
}
