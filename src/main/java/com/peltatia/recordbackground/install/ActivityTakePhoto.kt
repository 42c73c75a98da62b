/*
 * Fills the shared install layout with the take-photo text and an install button. The URL extra is
 * read once in onCreate, and each tap uses it: the tap opens it through IntentCommon and then
 * finishes, or shows an error toast when it is missing.
 */
package com.peltatia.recordbackground.install

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.IntentCommon

class ActivityTakePhoto : ActivityBase() {

    private lateinit var btInstallApps: Button
    private lateinit var  tvInstallContent: TextView

    private fun showContent(){
        tvInstallContent.text = getString(R.string.use_take_photo)
        btInstallApps.text =  getString(R.string.install)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_apps)
        setActionBar(getString(R.string.take_a_picture))

        btInstallApps = findViewById(R.id.installApps)
        tvInstallContent = findViewById(R.id.installContent)
        // Without this extra, the button only shows the toast and the screen stays open.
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
        // The texts are set again each time the activity starts.
        showContent()
    }
}
