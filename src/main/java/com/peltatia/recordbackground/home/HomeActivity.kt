/*
 * Runs the app's home screen: a ViewPager2 of tabs from AdapterHome, a lock overlay, and share and
 * storage-permission icons in the header. onCreate sets up consent, ads, a partial wake lock and
 * the views, then starts the permission check. initUI builds the tabs and click listeners only
 * once the required permissions are granted, either at once or after the runtime request. If they
 * are denied, a warning dialog opens app settings, and returning from there reruns the check.
 * After onStart registers the activity with EventBus, record events can show camera error dialogs
 * or switch to the second page.
 */
package com.peltatia.recordbackground.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager2.widget.ViewPager2
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.IntentCommon
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.helpnew.DialogHelpNew
import com.peltatia.recordbackground.module.admob.AdsAppOpen
import com.peltatia.recordbackground.module.admob.GDPR
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.dialog.DialogWarningPermissionStorage
import com.peltatia.recordbackground.module.firebase.FirebaseDataUtils
import com.peltatia.recordbackground.module.permission.PERMISSIONS_REQUIRED
import com.peltatia.recordbackground.module.permission.Permission
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.RecordEvent.RecordEventType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : ActivityBase() {

    companion object {
        private val TAG = HomeActivity::class.java.simpleName
    }

    private var loading: ProgressBar? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var mVpHome: ViewPager2
    private lateinit var mTabHome: TabLayout
    private var mAdapterHome: AdapterHome? = null
    private var adsAppOpen: AdsAppOpen? = null
    /**
     * Set once in onCreate by checkRequestPerMissionStorage and read by the page listener, so the
     * storage icon reflects the permission state at launch.
     */
    private var showIconPermission: Boolean = false
    private var dialogPermissionWarning: DialogWarning? = null
    private var dialogWarning: DialogWarning? = null
    private var mDialogHelpNew: DialogHelpNew? = null
    private var ctLock: RelativeLayout? = null
    private var btLogin: Button? = null
    private var icLock: ImageView? = null
    private var icShare: ImageView? = null
    private var icPermissionStorage: ImageView? = null
    /**
     * On page index 1 the lock and share icons are hidden and the storage icon shows only when
     * showIconPermission is true. Every other page shows lock and share and hides the storage
     * icon.
     */
    private val listenerChangeVpHome = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (position == 1) {
                icLock?.visibility = View.GONE
                icShare?.visibility = View.GONE
                if (showIconPermission) {
                    icPermissionStorage?.visibility = View.VISIBLE
                } else {
                    icPermissionStorage?.visibility = View.GONE
                }
            } else {
                icLock?.visibility = View.VISIBLE
                icShare?.visibility = View.VISIBLE
                icPermissionStorage?.visibility = View.GONE
            }
            super.onPageSelected(position)
        }
    }

    /**
     * The wake lock below is acquired with no timeout and is held until onDestroy releases it.
     */
    @SuppressLint("WakelockTimeout")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // GDPR
        GDPR(this@HomeActivity)

        FirebaseDataUtils.updateValueRandom(this@HomeActivity)

        // admob
        adsAppOpen = AdsAppOpen {}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codeCacheDir.setReadOnly()
        }

        try {
            // Any exception from clearing is swallowed so startup continues.
            Pref.clear(this, 132)
        } catch (_: Exception) {
        }

        // If creating or acquiring the lock throws, the error is ignored and wakeLock may stay
        // null, which the later safe-call release tolerates.
        try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, packageName)
            wakeLock?.acquire()
        } catch (_: Exception) {}

        adsAppOpen?.fetchAd(this)
        loading = findViewById(R.id.progressBar)
        loading?.visibility = View.VISIBLE

        // back press
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AppLog.e(TAG, "onBackPressed")
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(startMain)
            }
        })
        // end back press

        mVpHome = findViewById(R.id.vpHome)
        // All views must be looked up before checkRequestPermissions, because initUI reads the
        // lateinit mVpHome and the icons and would throw if the lookup came later.
        mTabHome = findViewById(R.id.tabHome)
        ctLock = findViewById(R.id.ctLock)
        btLogin = findViewById(R.id.btLogin)
        icLock = findViewById(R.id.icLock)
        icPermissionStorage = findViewById(R.id.icPermissionStorage)
        icShare = findViewById(R.id.icShare)
        loading?.visibility = View.GONE
        checkRequestPermissions()
        checkRequestPerMissionStorage()

    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.e(TAG, "onDestroy")
        mVpHome.unregisterOnPageChangeCallback(listenerChangeVpHome)
        // Resets the alarm flag so it does not survive the activity.
        Pref.putBoolean(this, "PREF_KEY_IS_ALARM", false)
        wakeLock?.release()
        // Pairs with the guarded register in onStart. Because the activity stays registered from
        // onStart until here, events still arrive while it is stopped.
        EventBus.getDefault().unregister(this)
    }

    override fun finish() {
        super.finish()
        AppLog.e(TAG, "finish")
    }

    //region EventBus
    override fun onStart() {
        super.onStart()
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Events are matched by RecordEventType ordinal, so the code must carry the enum's ordinal. A
     * null event falls to the empty else branch. Both camera error cases act only when the event
     * has a message, and they do nothing until initUI has created dialogWarning. Their dialog
     * callback finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        when (event?.code) {
            RecordEventType.ERROR_CAMERA_OPEN_ERROR.ordinal -> {
                if (event.message != null) {
                    dialogWarning?.show("", getString(R.string.the_camera_is_being_used_for_another_app_please_try_again_later)) {
                        finish()
                    }
                }
            }
            RecordEventType.ERROR_CAMERA_EVICTED.ordinal -> {
                if (event.message != null) {
                    dialogWarning?.show("", getString(R.string.warning_unlock_face)) {
                        finish()
                    }
                }
            }
            RecordEventType.SHOW_LIST_THUMBNAIL_VIDEO.ordinal -> {
                // Index 1 is the second tab, the same page on which the listener hides the lock
                // and share icons.
                mVpHome.setCurrentItem(1)
            }
            else -> {

            }
        }
    }
    //endregion

    //#region request permission
    private val requestPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    )
    { _ ->
        AppLog.e(TAG, "requestPermissionRequest result")
        loading?.visibility = View.GONE
        // The granted-results map is ignored. The permission state is re-read instead, and on
        // failure the warning offers a route to app settings.
        if (Permission.checkPermissionsAfterRequest(this)) {
            afterRequestPermission()
        } else {
            val title = getString(R.string.permission)
            val message = getString(R.string.permission_request)
            showDialogNotify(title, message)
        }
    }

    /**
     * Runs after the overlay settings screen returns, whatever the result code.
     */
    private val requestOverlayForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkOverlayPermission()
        }

    private fun afterRequestPermission() {
        dismissDialogPermissionNotify()
        initUI()

        // The overlay request is made only on API 23 and later, only when the flag is true (its
        // default), and only when drawing over other apps is not yet allowed.
        if (Pref.getBoolean(baseContext, "KEY_USING_OLD_VERSION_125", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    val intent =
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                    requestOverlayForResult.launch(intent)
                }
            }
        }
    }

    private fun checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The dialog is created lazily and reused, so repeated checks show the same
                // instance.
                if(dialogPermissionWarning == null) {
                    dialogPermissionWarning = DialogWarning(this@HomeActivity)
                }
                val title = getString(R.string.permission)
                val message = getString(R.string.you_need_to_install_permission_to_draw_on_other_apps)
                dialogPermissionWarning?.show(title, message) {
                    goToSetPermission()
                }
            }
        }
    }

    private fun checkRequestPerMissionStorage() {
        if (Permission.hasPermissionsStorage(this)) {
            showIconPermission = false
        } else {
            showIconPermission = true
        }
    }

    /**
     * Returning from app settings closes any permission warning and reruns the full check. That
     * may launch the runtime request again or reach initUI.
     */
    private val requestGotoSettingPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            dismissDialogPermissionNotify()
            checkRequestPermissions()
        }

    private fun checkRequestPermissions() {
        // On the granted path the spinner is hidden here. On the request path it is hidden later
        // by the permission result callback.
        loading?.visibility = View.VISIBLE
        if (Permission.hasPermissions(this)) {
            initUI()
            loading?.visibility = View.GONE
        } else {
            AppLog.e(TAG, "requestVideoPermissions")
            requestVideoPermissions()
        }
    }

    private fun dismissDialogPermissionNotify() {
        dialogPermissionWarning?.dismiss()
    }

    /**
     * Opens this app's details settings page. The launcher for that result reruns
     * checkRequestPermissions when the user comes back.
     */
    internal fun goToSetPermission() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        requestGotoSettingPermission.launch(intent)
    }

    private fun initUI() {
        // A return from app settings runs this again; the tabs are already set up.
        if (mAdapterHome != null) return
        dialogWarning = DialogWarning(this)
        // A camera-eviction message stored earlier is shown once and then cleared, so it does not
        // repeat on the next launch.
        val msgError = Pref.getString(this, "PREF_KEY_ERROR_EVICTED_CAMERA", "")
        if (msgError?.isNotEmpty() == true) {
            dialogWarning?.show("", msgError) {}
        }
        Pref.putString(this, "PREF_KEY_ERROR_EVICTED_CAMERA", "")
        mAdapterHome = AdapterHome(this)
        // Keeps up to three pages on each side of the current one alive, so tab fragments are not
        // recreated when switching.
        mVpHome.offscreenPageLimit = 3
        mVpHome.adapter = mAdapterHome
        icLock?.visibility = View.VISIBLE
        icShare?.visibility = View.VISIBLE
        // Each tab title is taken from the adapter's tabsName by position. A missing entry leaves
        // the title null.
        TabLayoutMediator(mTabHome, mVpHome) { tab, position ->
            tab.text = mAdapterHome?.tabsName?.get(position)
        }.attach()

        // Registered only here, after the adapter exists, so page callbacks never see an empty
        // pager.
        mVpHome.registerOnPageChangeCallback(listenerChangeVpHome)

        // show help
        mDialogHelpNew = if (Pref.getBoolean(this, "PREF_KEY_SHOW_HELP_NEW2", true)) {
            DialogHelpNew().apply {
                show(supportFragmentManager, "")
            }
        } else {
            null
        }

        // Locking shows the overlay and persists the state. login reverses both, and the check at
        // the end of initUI restores the overlay on the next launch.
        icLock?.setOnClickListener {
            ctLock?.visibility = View.VISIBLE
            Pref.putBoolean(this@HomeActivity, "PREF_LOCK", true)
        }

        icShare?.setOnClickListener {
            IntentCommon.share(this@HomeActivity, "https://play.google.com/store/apps/details?id=com.mayquay.camerabimat")
        }

        // The storage icon is visible only on page 1 when storage permission was missing at
        // launch. Its dialog leads to app settings.
        icPermissionStorage?.setOnClickListener {
            val dialog = DialogWarningPermissionStorage(this@HomeActivity)
            val title = getString(R.string.permission)
            val message = getString(R.string.Neu_ban_da_tung_go_ung_dung_mot_so_file_se_bi_an)
            dialog.show(title, message) {
                goToSetPermission()
            }
        }

        btLogin?.setOnClickListener {
            login()
        }

        if (Pref.getBoolean(this, "PREF_LOCK", false)) {
            ctLock?.visibility = View.VISIBLE
        } else {
            ctLock?.visibility = View.GONE
        }
    }

    private fun login() {
        ctLock?.visibility = View.GONE
        Pref.putBoolean(this, "PREF_LOCK", false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun requestVideoPermissions() {
        requestPermissionRequest.launch(PERMISSIONS_REQUIRED)
    }

    /**
     * Each call replaces dialogPermissionWarning with a new dialog, so
     * dismissDialogPermissionNotify closes only the most recent one.
     */
    private fun showDialogNotify(title: String, message: String) {
        dialogPermissionWarning = DialogWarning(this).apply {
            show(title, message) {
                goToSetPermission()
            }
        }
    }
    //#endregion
}
