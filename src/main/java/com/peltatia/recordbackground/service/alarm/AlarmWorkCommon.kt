package com.peltatia.recordbackground.service.alarm

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.service.RecordEvent
import org.greenrobot.eventbus.EventBus

/**
 * One delayed start of recording under tag. When delayMs has passed it runs callback, asks the
 * running recorder service to start recording (REQUEST_START_RECORD) and tells the record tab that
 * the alarm has fired (ALARM_START_RECORD). The alarm lives only as long as the app process.
 */
class AlarmWorkCommon(
    private val activity: Activity,
    private val tag: String,
    private val delayMs: Long,
    private val callback: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private val work = Runnable { onTime() }
    private var listener: AlarmManager.OnAlarmListener? = null

    fun enqueueWork() {
        AppLog.e(tag, "enqueueWork $delayMs")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A listener alarm needs no receiver and no exact-alarm permission. Elapsed time is
            // used because the dialog passes a delay, not a wall-clock time.
            val alarmListener = AlarmManager.OnAlarmListener { onTime() }
            listener = alarmListener
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMs,
                tag,
                alarmListener,
                handler
            )
        } else {
            // Before API 24 there are no listener alarms. The delay does not count deep sleep.
            handler.postDelayed(work, delayMs)
        }
    }

    fun cancelAll() {
        handler.removeCallbacks(work)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listener?.let {
                (activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it)
            }
        }
        listener = null
    }

    private fun onTime() {
        AppLog.e(tag, "onTime")
        listener = null
        callback()
        EventBus.getDefault().post(RecordEvent(RecordEvent.RecordEventType.REQUEST_START_RECORD.ordinal))
        EventBus.getDefault().post(RecordEvent(RecordEvent.RecordEventType.ALARM_START_RECORD.ordinal))
    }
}
