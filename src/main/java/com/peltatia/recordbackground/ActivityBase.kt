/*
 * Base activity that applies the language settings from LanguageCommon, colours the status bar,
 * and offers helpers for a shared title bar and a loading indicator. The language update runs
 * twice: first on the context handed to attachBaseContext, whose result becomes the base context,
 * then again in onCreate. Subclasses must call createLoading after their layout is set and before
 * showLoading or dismissLoading, because both do nothing while progressBar is null.
 */
package com.peltatia.recordbackground

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.peltatia.recordbackground.module.language.LanguageCommon
import com.google.firebase.analytics.FirebaseAnalytics

open class ActivityBase : AppCompatActivity() {

    private var progressBar: ProgressBar? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageCommon.updateResource(this)
        // Clearing the translucent flag and adding the bar-background flag are both needed for
        // statusBarColor to take effect on API 21 and later.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorAccent)
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(baseContext)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageCommon.updateResource(newBase))
    }

    protected open fun setActionBar(title: String?) {
        // Both views are optional; a layout without R.id.back or R.id.title just skips that part.
        val back = findViewById<RelativeLayout>(R.id.back)
        val tvTitle = findViewById<TextView>(R.id.title)
        back?.setOnClickListener {
            finish()
        }
        tvTitle?.text = title
    }

    protected open fun createLoading() {
        // The bar starts hidden; if the layout has no R.id.progressBar the field stays null and
        // the later show and dismiss calls do nothing.
        progressBar = findViewById(R.id.progressBar)
        if (progressBar == null) return
        progressBar!!.visibility = View.GONE
    }

    protected open fun showLoading() {
        if (progressBar == null) return
        progressBar!!.visibility = View.VISIBLE
    }

    protected open fun dismissLoading() {
        if (progressBar == null) return
        progressBar!!.visibility = View.GONE
    }
}
