/*
 * Fills the shared install layout with the edit-video text and an install button. onCreate reads
 * the URL extra once, and each tap uses it: the tap opens it through IntentCommon and closes the
 * screen, or shows an error toast when the URL is missing.
 */
package com.peltatia.recordbackground.install

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.IntentCommon

class ActivityEditVideo : ActivityBase() {

    private lateinit var btInstallApps: Button
    private lateinit var  tvInstallContent: TextView

    private fun showContent(){
        tvInstallContent.text = getString(R.string.use_edit_video)
        btInstallApps.text =  getString(R.string.install)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_apps)
        setActionBar(getString(R.string.edit))

        btInstallApps = findViewById(R.id.installApps)
        tvInstallContent = findViewById(R.id.installContent)
        // A null or empty URL is checked only on tap, so the screen still opens without one.
        val url = intent.getStringExtra("KEY_GET_URL")

        btInstallApps.setOnClickListener {
            if(url == null || url == ""){
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            IntentCommon.openUrl(this, url)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Resetting the texts in onStart repeats it on every return to the screen.
        showContent()
    }
}
