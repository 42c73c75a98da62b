package com.peltatia.recordbackground.home

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.host.MediaStoreProvider
import com.peltatia.recordbackground.model.MediaFile
import com.peltatia.recordbackground.service.RecordEvent
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender

/** Idles the main looper until [check] holds (5 s at most), for loads that finish on the IO dispatcher. */
fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!check() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The rows a video list shows. */
@Suppress("UNCHECKED_CAST")
fun listed(list: RecyclerView) = (list.adapter as ListAdapter<MediaFile, *>).currentList

/** The user agrees in the system's dialog that the trash/delete request of [activity] opened. */
fun consent(activity: Activity) {
    waitFor { shadowOf(activity).lastIntentSenderRequest != null }
    val request = shadowOf(activity).lastIntentSenderRequest
    val pending = (request.intentSender as RoboIntentSender).pendingIntent
    MediaStoreProvider.approve(activity, shadowOf(pending).savedIntent)
    shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Collects the codes of the RecordEvents posted on EventBus. */
class RecordEvents {
    val codes = mutableListOf<Int>()

    @Subscribe
    fun on(event: RecordEvent) {
        codes.add(event.code)
    }
}
