package com.peltatia.recordbackground.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.host.MediaStoreProvider
import com.peltatia.recordbackground.model.MediaFile
import com.google.firebase.database.FirebaseDatabase
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Starts HomeActivity as AppLauncher does: permissions granted, bindService gets the recorder service's binder. */
fun startHome(): HomeActivity {
    System.setProperty(FirebaseDatabase.FILE_PROPERTY, File("src/test/resources/firebase-database.json").absolutePath)
    val app = shadowOf(RuntimeEnvironment.getApplication())
    app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE)
    val service = Robolectric.buildService(CameraServiceV0::class.java).create().get()
    app.setComponentNameAndServiceForBindService(ComponentName(service, CameraServiceV0::class.java), service.onBind(null))
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
}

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
