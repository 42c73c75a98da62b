package com.peltatia.recordbackground.home

import android.Manifest
import android.content.ComponentName
import com.google.firebase.database.FirebaseDatabase
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
