/*
 * Drives the alarm dialog that btAlarm opens and follows one alarm from the chosen time to a
 * recording start. Switching the alarm on fills a summary and stores PREF_KEY_IS_ALARM, and OK
 * schedules an AlarmManager alarm and copies the summary onto btAlarm. When the looper clock
 * reaches the alarm, the bus carries a start request and then the alarm-fired event, and the
 * button text, the stored flag and the scheduled alarms are all cleared. setUp must build the
 * activity and idle the looper before btAlarm can be found, and the collector registers last.
 * Tests move time only through advance(), in whole minutes.
 */
package com.peltatia.recordbackground.service.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.home.RecordEvents
import com.peltatia.recordbackground.home.freshEventBus
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmWorkCommonTest {
    /**
     * Collects the codes of events posted on the bus; tests compare its codes list with the
     * ordinals below.
     */
    private val events = RecordEvents()
    private lateinit var controller: ActivityController<HomeActivity>
    private lateinit var btAlarm: Button
    /**
     * A getter, so every read asks the shadow AlarmManager again and sees the alarms as they stand
     * after the latest tap.
     */
    private val alarms
        get() = shadowOf(
            RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        ).scheduledAlarms

    @Before
    fun setUp() {
        freshEventBus()
        // With auto-schedule on, a scheduled alarm fires by itself once the looper clock passes
        // its time, which is how advance() triggers the recording.
        ShadowAlarmManager.setAutoSchedule(true)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Runs the work the launch posted to the main looper; without it the record tab may not be
        // in place yet and btAlarm would not be found.
        shadowOf(Looper.getMainLooper()).idle()
        // the record tab (FragmentCameraV0) as HomeActivity shows it
        btAlarm = controller.get().findViewById(R.id.btAlarm)
        // Registered after the launch, so the collected codes come only from what each test does.
        EventBus.getDefault().register(events)
    }

    @After
    fun tearDown() {
        // Unregisters before the activity is destroyed, so nothing posted during teardown reaches
        // the collector.
        EventBus.getDefault().unregister(events)
        controller.destroy()
    }

    /** Taps btAlarm and returns the alarm dialog it shows. */
    private fun openAlarm(): Dialog {
        btAlarm.performClick()
        // Relies on the click showing the dialog at once, so the latest dialog is the one just
        // opened.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * idleFor moves the main looper's clock forward by the span and runs every task and alarm that
     * falls due within it.
     */
    private fun advance(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    /**
     * The collector stores integer codes, so the expected values are the enum ordinals.
     */
    private val start = RecordEventType.REQUEST_START_RECORD.ordinal
    private val fired = RecordEventType.ALARM_START_RECORD.ordinal

    @Test
    fun alarmStartsRecordingWhenTimeComes() {
        val dialog = openAlarm()
        dialog.findViewById<SwitchCompat>(R.id.swAlarm).performClick()
        val summary = dialog.findViewById<TextView>(R.id.tvNoiDung).text.toString()
        assertTrue(summary.startsWith("Recording starts at"))
        assertTrue(Pref.getBoolean(controller.get(), "PREF_KEY_IS_ALARM", false))
        dialog.findViewById<Button>(R.id.btOk).performClick()
        assertEquals(summary, btAlarm.text.toString())

        // The default alarm is five minutes ahead, so four minutes fire nothing and two more
        // minutes (six in all) pass it.
        advance(4)
        assertTrue(events.codes.isEmpty())
        advance(2)
        // The alarm posts the start request first and the alarm-fired event second.
        assertEquals(listOf(start, fired), events.codes)
        assertEquals("", btAlarm.text.toString())
        assertFalse(Pref.getBoolean(controller.get(), "PREF_KEY_IS_ALARM", true))
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun switchOffCancelsAndSwitchOnAgainSchedulesOneAlarm() {
        var dialog = openAlarm()
        val swAlarm = dialog.findViewById<SwitchCompat>(R.id.swAlarm)
        swAlarm.performClick()
        dialog.findViewById<Button>(R.id.btOk).performClick()
        // a second OK replaces the first alarm
        dialog = openAlarm()
        dialog.findViewById<Button>(R.id.btOk).performClick()
        // Two OKs in a row still leave only one scheduled alarm.
        assertEquals(1, alarms.size)

        dialog = openAlarm()
        swAlarm.performClick()
        dialog.findViewById<Button>(R.id.btOk).performClick()
        // With the switch turned off, OK clears the button text and cancels the alarm; ten
        // minutes, well past the five-minute default, bring no event.
        assertEquals("", btAlarm.text.toString())
        assertTrue(alarms.isEmpty())
        advance(10)
        assertTrue(events.codes.isEmpty())

        // on again: a fresh time 5 minutes ahead, not 1970
        dialog = openAlarm()
        swAlarm.performClick()
        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        assertTrue(dialog.findViewById<TextView>(R.id.tvDate).text.contains(year))
        dialog.findViewById<Button>(R.id.btOk).performClick()
        // After this OK exactly one alarm exists, and six minutes pass its five-minute default, so
        // it fires.
        assertEquals(1, alarms.size)
        advance(6)
        assertEquals(listOf(start, fired), events.codes)
    }

    @Test
    fun timeAlreadyPastShowsErrorAndSchedulesNothing() {
        val dialog = openAlarm()
        dialog.findViewById<SwitchCompat>(R.id.swAlarm).performClick()
        // 00:00 is earlier than now, so it moves to tomorrow; then today is picked as the date
        dialog.findViewById<View>(R.id.btTime).performClick()
        val timeDialog = ShadowDialog.getLatestDialog()
        // Sets the time picker to 00:00 before confirming it.
        timeDialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 0; minute = 0 }
        timeDialog.findViewById<Button>(R.id.btOk).performClick()
        dialog.findViewById<View>(R.id.btDate).performClick()
        val dateDialog = ShadowDialog.getLatestDialog()
        val today = Calendar.getInstance()
        // Today's date together with 00:00 gives a moment that has already passed.
        dateDialog.findViewById<DatePicker>(R.id.datePicker).updateDate(
            today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)
        )
        dateDialog.findViewById<Button>(R.id.btOk).performClick()

        dialog.findViewById<Button>(R.id.btOk).performClick()
        // OK on a past time shows the "Error" toast and schedules nothing; one more minute
        // confirms that nothing was queued.
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(alarms.isEmpty())
        advance(1)
        assertTrue(events.codes.isEmpty())
    }
}
