package com.peltatia.recordbackground

import android.Manifest
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.FirebaseDatabase
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app in its host: HomeActivity through Robolectric, as the launcher would start it.
 * Run with `mvn -B test -Dtest=AppLauncher`; prints the views that show and writes target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, File("src/test/resources/firebase-database.json").absolutePath)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE)
        // bindService hands the record tab the real recorder service's binder
        val service = Robolectric.buildService(CameraServiceV0::class.java).create().get()
        app.setComponentNameAndServiceForBindService(ComponentName(service, CameraServiceV0::class.java), service.onBind(null))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        printViews(root, 0)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/home-screen.png (${bitmap.width}x${bitmap.height})")
    }

    private fun printViews(view: View, depth: Int) {
        if (!view.isShown) return
        val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (name?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }
}
