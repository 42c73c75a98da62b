/*
 * Drives a background video-recording screen: onStart binds to CameraServiceV0, user actions
 * (start, stop, flash, hard-button use) go to the service as Messenger messages, and progress
 * comes back as EventBus RecordEvent posts handled on the main thread. Preview size, camera
 * choice, flash, hard-button use and orientation are stored through Pref, and onCreateView and
 * initUi restore the views from those keys before attaching listeners. Starting a recording and
 * enabling hard buttons both depend on a two-stage permission check: runtime permissions first,
 * then the overlay permission on Android M and later. The bound and bindingService flags are
 * shared by the connection callback, sendToService and stopService, and messages are dropped while
 * bound is false.
 */
package com.peltatia.recordbackground.home.camera

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.camerasetting.ActivityCameraSetting
import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.ConstantsKt
import com.peltatia.recordbackground.common.IntentCommon
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.install.ActivityTakePhoto
import com.peltatia.recordbackground.module.admob.AdsBanner
import com.peltatia.recordbackground.module.dialog.DialogAlarmSetting
import com.peltatia.recordbackground.module.dialog.DialogCanDrawOverlays
import com.peltatia.recordbackground.module.dialog.DialogGuidePermission
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.permission.Permission
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import com.google.android.gms.ads.AdView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view fields stay null until onCreateView assigns them, and most handlers dereference them
 * with !!, so those handlers can only run after the view exists.
 */
class FragmentCameraV0 : Fragment() {

    private var ctAds: ScrollView? = null
    private var swUsingHardButton: SwitchCompat? = null
    private var btSetting: RelativeLayout? = null
    private var btOrientation: RelativeLayout? = null
    private var btTake: RelativeLayout? = null
    private var swUsingFlash: SwitchCompat? = null
    private var btStart: Button? = null
    private var preview: CheckBox? = null

    private var radioGroup: RadioGroup? = null
    /**
     * Set when the orientation button is pressed during a recording. The
     * RECORD_THE_VIDEO_COMPLETED branch of onMessageEvent reads it, rotates, then clears it.
     */
    private var enableOrientation = false

    private var btStop: Button? = null
    private var imageShow: ImageView? = null
    private var videoNumber: TextView? = null
    private var tvShowTime: TextView? = null
    private var icOrientation: ImageView? = null
    /**
     * Wraps the binder received in onServiceConnected. sendToService only uses it while bound is
     * true.
     */
    private var cameraService: Messenger? = null
    private var dialogAlarmSetting: DialogAlarmSetting? = null

    /**
     * True from onServiceConnected until disconnect or unbind. It gates every message in
     * sendToService.
     */
    private var bound = false
    /**
     * Holds the return value of bindService, so it is true as soon as the bind request is
     * accepted, before bound.
     */
    private var bindingService = false
    private var serviceIntent: Intent? = null

    private var ctMainContent: RelativeLayout? = null
    private var ctAlarm: LinearLayout? = null
    private var tvAlarm: TextView? = null

    private var loading: ProgressBar? = null
    private var mDialogNotify: DialogWarning? = null
    private lateinit var mAdView: AdView
    private var btAlarm: Button? = null

    /**
     * Pref key under which the view id of the checked camera radio button is stored.
     */
    private val KEY_GET_ID_RDBUTTON = "KEY_GET_ID_RDBUTTON"
    private var idRdChooseCamera = R.id.rbCamSau
    private var dialogPermissionWarning: DialogWarning? = null


    /**
     * Two-stage check that reports through callbacks. requestDenyCamera runs before any dialog
     * appears, so the caller's state is reverted at once even if the user grants the overlay
     * permission afterwards. The overlay dialog gets three actions: open the overlay settings
     * screen, deny, or deny and open a help page through IntentCommon.openUrl.
     */
    private fun checkPermission(requestAllowCamera: () -> Unit, requestDenyCamera: () -> Unit) {
        val context = requireContext()
        if (Permission.checkPermissionsAfterRequest(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    requestDenyCamera.invoke()
                    DialogCanDrawOverlays(requireActivity()).show(
                        {
                            val myIntent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + requireActivity().packageName)
                            )
                            requestOverlayForResult.launch(myIntent)
                        }, requestDenyCamera,
                        {
                            requestDenyCamera.invoke()
                            IntentCommon.openUrl(
                                requireActivity(),
                                "https://recorder-help.example/camera-background-video-recorder/"
                            )
                        }
                    )
                    // Returning here means requestAllowCamera never runs on this path. The user
                    // has to toggle again after granting, because the overlay result callback does
                    // nothing.
                    return
                }
            }
            requestAllowCamera.invoke()
            return
        }
        requestDenyCamera.invoke()
        DialogGuidePermission(requireActivity()).show()
    }

    /**
     * Same checks as checkPermission but without any dialog. It is used when restoring saved
     * state, where prompting the user would be out of place.
     */
    private fun checkPermissionHardButton(
        requestAllowCamera: () -> Unit,
        requestDenyCamera: () -> Unit
    ) {
        val context = requireContext()
        if (Permission.checkPermissionsAfterRequest(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    requestDenyCamera.invoke()
                    return
                }
            }
            requestAllowCamera.invoke()

            return
        }
        requestDenyCamera.invoke()
    }

    /**
     * The result is deliberately ignored. The permission is checked again on the next user action.
     */
    private val requestOverlayForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Flips the stored orientation between the PORTRAIT and LANDSCAPE ordinals. The icon always
     * shows the orientation a press would switch to. Example: stored PORTRAIT writes LANDSCAPE,
     * shows ic_portrait and animates ctMainContent to 90 degrees over 1000 ms. rotation() takes an
     * absolute angle, so repeated presses alternate between 0 and 90 rather than adding up.
     */
    private fun changeOrientation() {
        val orientation = Pref.getInt(
            requireContext(),
            "PREF_ORIENTATION",
            Constants.OrientationRecord.PORTRAIT.ordinal
        )
        if (orientation == Constants.OrientationRecord.PORTRAIT.ordinal) {
            Pref.putInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.LANDSCAPE.ordinal
            )
            icOrientation!!.setImageResource(R.drawable.ic_portrait)
            ctMainContent!!.animate().rotation(90f).setDuration(1000L).start()
        } else {
            Pref.putInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.PORTRAIT.ordinal
            )
            icOrientation!!.setImageResource(R.drawable.ic_landscape)
            ctMainContent!!.animate().rotation(0f).setDuration(1000L).start()
        }
    }

    /**
     * Applies the stored orientation instantly, without animation, so the layout matches the
     * preference before the user interacts.
     */
    private fun firstCheckIcOrientation() {
        val orientation = Pref.getInt(
            requireContext(),
            "PREF_ORIENTATION",
            Constants.OrientationRecord.PORTRAIT.ordinal
        )
        if (orientation == Constants.OrientationRecord.PORTRAIT.ordinal) {
            icOrientation!!.setImageResource(R.drawable.ic_landscape)
            ctMainContent!!.rotation = 0f
        } else {
            icOrientation!!.setImageResource(R.drawable.ic_portrait)
            ctMainContent!!.rotation = 90f
        }
    }

    private fun dismissDialogPermissionNotify() {
        dialogPermissionWarning?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_camera_v0_86, container, false)
        ctMainContent = view.findViewById(R.id.ctMainContent)
        ctAds = view.findViewById(R.id.ctAds)
        btStart = view.findViewById(R.id.StartService)
        btStop = view.findViewById(R.id.StopService)
        btSetting = view.findViewById(R.id.btSetting)
        btOrientation = view.findViewById(R.id.btOrientation)
        btTake = view.findViewById(R.id.btTake)
        btAlarm = view.findViewById(R.id.btAlarm)
        radioGroup = view.findViewById(R.id.grChooseCamera)

        swUsingHardButton = view.findViewById(R.id.swUsingHardButton)
        swUsingFlash = view.findViewById(R.id.swUsingFlash)
        imageShow = view.findViewById(R.id.imageShow)
        videoNumber = view.findViewById(R.id.videoNumber)
        preview = view.findViewById(R.id.cbPreview)
        tvShowTime = view.findViewById(R.id.tvShowTime)
        icOrientation = view.findViewById(R.id.icOrientation)
        ctAlarm = view.findViewById(R.id.ctAlarm)
        tvAlarm = view.findViewById(R.id.tvAlarm)
        loading = view.findViewById(R.id.progressBar)
        mAdView = view.findViewById(R.id.adLargeBan)
        // The alarm dialog is created lazily and reused across clicks. Its callback writes the
        // chosen text into the button. The ALARM_START_RECORD event resets both the text and the
        // dialog.
        btAlarm?.setOnClickListener {
            if (dialogAlarmSetting == null) {
                dialogAlarmSetting =
                    DialogAlarmSetting(requireActivity(), TAG)
            }
            dialogAlarmSetting?.show {
                btAlarm?.text = it
            }
        }

        // Must run after icOrientation and ctMainContent are looked up, since it dereferences them
        // with !!.
        firstCheckIcOrientation()
        // Read before initUi, because initUi checks the radio button with this id.
        idRdChooseCamera = Pref.getInt(requireContext(), KEY_GET_ID_RDBUTTON, R.id.rbCamSau)
        mDialogNotify = DialogWarning(requireActivity())
        initUi()
        usingAdmobBannerAndSaleBanner()
        AppLog.e("FragmentCameraV0", "onCreateView")

        return view
    }

    private fun usingAdmobBannerAndSaleBanner() {
        AdsBanner(mAdView)
    }

    private fun initUi() {
        // The switch is restored before its listener is attached further down. Setting isChecked
        // here therefore writes no pref and sends no message to the service.
        val isUsingButtonHard =
            Pref.getBoolean(requireContext(), KEY_IS_USING_BUTTON_HARD, false)
        if (isUsingButtonHard) {
            checkPermissionHardButton({
                swUsingHardButton!!.isChecked = true
            }, {
                swUsingHardButton!!.isChecked = false
            })
        }

        // When checked, the full permission check runs. Allow stores true and shows the
        // hard-button help. Deny stores false and unchecks the switch, which fires this listener
        // again with false. checkPermission runs its callbacks before returning, so
        // compoundButton.isChecked at the send below already reflects the permission outcome.
        swUsingHardButton!!.setOnCheckedChangeListener { compoundButton, isChecked ->

            if (isChecked) {
                checkPermission({
                    if (isChecked) {
                        Pref.putBoolean(
                            requireContext(),
                            KEY_IS_USING_BUTTON_HARD, isChecked
                        )
                        showDialogHelpHardButton()
                    }
                }, {
                    Pref.putBoolean(requireContext(), KEY_IS_USING_BUTTON_HARD, false)
                    compoundButton.isChecked = false

                })

            } else {
                Pref.putBoolean(requireContext(), KEY_IS_USING_BUTTON_HARD, false)
                compoundButton.isChecked = false
            }
            AppLog.e("FragmentCameraV0", "swUsingHardButton $isChecked")
            sendToService(ConstantsKt.SEND_SELECTED_HARD_BUTTON, compoundButton.isChecked)
        }

        // The preview checkbox defaults to true. A change stops any recording before the new value
        // is stored.
        val isSmall = Pref.getBoolean(requireContext(), "KEY_PREF_SMAILL", true)
        preview!!.isChecked = isSmall
        preview!!.setOnCheckedChangeListener { _, isChecked ->
            stopCamera()
            Pref.putBoolean(requireContext(), "KEY_PREF_SMAILL", isChecked)
        }

        // The saved selection is applied before the listener is attached, so restoring it neither
        // stops the camera nor rewrites prefs.
        radioGroup!!.check(idRdChooseCamera)
        radioGroup!!.setOnCheckedChangeListener { _, checkedId ->
            stopCamera()
            // The flash switch is visible only for rbCamSau. Any other choice hides it with
            // INVISIBLE, so the layout space stays reserved.
            if (checkedId == R.id.rbCamSau) {
                Pref.putInt(requireContext(), "KEY_TYPE_CAMERA_V0", ConstantsKt.CAMERA_SAU, false)
                swUsingFlash!!.visibility = View.VISIBLE
            } else {
                Pref.putInt(requireContext(), "KEY_TYPE_CAMERA_V0", ConstantsKt.CAMERA_TRUOC, false)
                swUsingFlash!!.visibility = View.INVISIBLE
            }
            // Saving the raw view id lets the next onCreateView re-check the same button.
            Pref.putInt(requireContext(), KEY_GET_ID_RDBUTTON, checkedId)
        }

        // Restored before the listener for the same reason as the radio group: no stop and no
        // message are triggered.
        val isFlash = Pref.getBoolean(requireContext(), "KEY_IS_USING_FLASH_V0", false)
        swUsingFlash!!.isChecked = isFlash
        // The flag is stored, the recording is stopped, then SEND_SELECTED_FLASH carries the new
        // Boolean to the service.
        swUsingFlash!!.setOnCheckedChangeListener { _, isChecked ->
            Pref.putBoolean(requireContext(), "KEY_IS_USING_FLASH_V0", isChecked)
            stopCamera()
            sendToService(ConstantsKt.SEND_SELECTED_FLASH, isChecked)
        }

        // Uses the no-argument checkPermission, which calls startCamera only when both permission
        // stages pass.
        btStart!!.setOnClickListener {
            checkPermission()
        }
        btStop!!.setOnClickListener {
            stopCamera()
        }
        showImage()
        // Posts SHOW_LIST_THUMBNAIL_VIDEO on the default bus. This fragment's onMessageEvent has
        // no branch for that code.
        imageShow!!.setOnClickListener {
            val recordEvent = RecordEvent(
                RecordEvent.RecordEventType.SHOW_LIST_THUMBNAIL_VIDEO.ordinal,
                "1"
            )
            EventBus.getDefault().post(recordEvent)

        }
        // Recording is stopped before leaving. The progress bar shown here is hidden again at the
        // start of gotoSettingCamera.
        btSetting!!.setOnClickListener {
            stopCamera()
            loading!!.isVisible = true
            gotoSettingCamera()
        }
        btTake!!.setOnClickListener {
            openTakeApp()
        }

        btOrientation!!.setOnClickListener {
            // The status defaults to ENABLE_START when no recording status has been stored.
            val record =
                Pref.getInt(
                    requireContext(),
                    "V0_KEY_PREF_RECODING_STATUS",
                    CameraServiceV0.RecordingStatus.ENABLE_START.ordinal
                )
            // While recording, stop first and rotate once the video is saved
            if (record == CameraServiceV0.RecordingStatus.ENABLE_STOP.ordinal) {
                stopCamera()
                // Defers the rotation until the service reports the video as saved.
                enableOrientation = true

            } else {
                changeOrientation()
            }
        }

    }

    /**
     * Any exception from starting the external app's launch intent falls back to the install
     * screen.
     */
    private fun openTakeApp() {
        try {
            val intent = requireActivity().packageManager.getLaunchIntentForPackage(
                "com.hayhayapps.floatingtakephoto"
            )
            startActivity(intent)
        } catch (e: Exception) {
            installTakePhotoApp()
        }
    }

    private fun gotoSettingCamera() {
        loading!!.isGone = true
        val intent = Intent(
            requireContext(),
            ActivityCameraSetting::class.java
        )
        // The TAG extra tells ActivityCameraSetting which screen opened it.
        intent.putExtra("ActivityCameraSetting", TAG)
        requestActivitySetting.launch(intent)
    }

    /**
     * On RESULT_OK the service is unbound and stopped, this activity finishes, and a new
     * HomeActivity starts in a new task, so the whole screen is rebuilt with the changed settings.
     * Other result codes are only logged.
     */
    private val requestActivitySetting =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            AppLog.e("FragmentCameraV0", "requestActivitySetting fragmentcameravo " + it.resultCode)
            if (it.resultCode == Activity.RESULT_OK) {
                AppLog.e("FragmentCameraV0", "requestActivitySetting Activity.RESULT_OK")
                stopService()
                requireActivity().finish()
                val intent = Intent(activity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }

    /**
     * Coming back from the app details screen closes the permission warning. The next onStart
     * checks the permission again in startService.
     */
    private val requestGotoSettingPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            dismissDialogPermissionNotify()
        }

    /**
     * Opens ActivityTakePhoto and passes the store page address under KEY_GET_URL.
     */
    private fun installTakePhotoApp() {
        val intent = Intent(activity, ActivityTakePhoto::class.java)
        intent.putExtra(
            "KEY_GET_URL",
            "http://play.google.com/store/apps/details?id=com.hayhayapps.floatingtakephoto"
        )
        startActivity(intent)
    }

    /**
     * The unregister pairs with the register in onStart. stopService both unbinds and stops
     * CameraServiceV0, so destroying the fragment ends the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopService()
    }

    /**
     * Runs on the main thread because every branch touches views or dialogs. A null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        event?.let {
            val code = it.code
            if (code == RecordEvent.RecordEventType.SHOW_TIME_RECORD.ordinal) {
                tvShowTime!!.text = it.message
            } else if (code == RecordEvent.RecordEventType.LOW_STORAGE.ordinal) {
                // Low storage and low battery share mDialogNotify, so any visible warning is
                // dismissed first and only the latest one shows.
                if (mDialogNotify!!.isShow) {
                    mDialogNotify!!.dismiss()
                }
                val title = getString(R.string.thieu_bo_nho)
                mDialogNotify!!.show("", title)
            } else if (code == RecordEvent.RecordEventType.BATTERY_LOW.ordinal) {
                if (mDialogNotify!!.isShow) {
                    mDialogNotify!!.dismiss()
                }
                val title = getString(R.string.pin_duoi_10)
                mDialogNotify!!.show("", title)
            } else if (code == RecordEvent.RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal) {
                showImage()
                videoNumber!!.text = it.message + "video"
                if (enableOrientation) {
                    changeOrientation()
                }
                enableOrientation = false
                tvShowTime!!.text = ""
            } else if (code == RecordEvent.RecordEventType.REQUEST_DESTROY_APP.ordinal) {
                requireActivity().finish()
            } else if (code == RecordEvent.RecordEventType.REQUEST_OPEN_APP.ordinal) {
                Util.startHomeActivity(requireActivity())
            } else if (code == RecordEvent.RecordEventType.ALARM_START_RECORD.ordinal) {
                btAlarm?.text = ""
                dialogAlarmSetting?.clear()
                dialogAlarmSetting = null
            }
        }
    }

    /**
     * Loads the last saved path from Pref into the thumbnail view. thumbnail(0.03f) first shows a
     * copy at 3% of the target size. Exceptions are swallowed, so a failed load leaves the view
     * unchanged.
     */
    private fun showImage() {
        if (imageShow != null) {
            try {
                val uri = Pref.getString(requireContext(), "KEY_SAVE_PATH_SHOOTING", "")
                Glide.with(requireContext())
                    .load(uri)
                    .thumbnail(0.03f)
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(imageShow!!)

            } catch (e: Exception) {

            }
        }

    }

    /**
     * Binding happens before EventBus registration. The isRegistered guard is needed because
     * onStart runs on every return to the foreground, while unregister happens only in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        startService()
        AppLog.e("FragmentCameraV0", "onStart fragmentvo")
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Start-button variant. It calls startCamera directly instead of taking callbacks. The overlay
     * dialog's cancel action does nothing, and its help action only opens the page.
     */
    private fun checkPermission() {
        val context = requireContext()
        if (Permission.checkPermissionsAfterRequest(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    DialogCanDrawOverlays(requireActivity()).show(
                        {
                            val myIntent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + requireActivity().packageName)
                            )
                            requestOverlayForResult.launch(myIntent)
                        }, {},
                        {
                            IntentCommon.openUrl(
                                requireActivity(),
                                "https://recorder-help.example/camera-background-video-recorder/"
                            )
                        }
                    )
                    return
                }
            }
            startCamera()

            return
        }
        DialogGuidePermission(requireActivity()).show()
    }

    private fun startService() {
        serviceIntent = Intent(requireContext(), CameraServiceV0::class.java)

        // When FOREGROUND_SERVICE is not granted, the user gets a dialog leading to app settings
        // and no binding is attempted.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.FOREGROUND_SERVICE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val message = getString(R.string.note_permiision_foreground)
            showDialogNotify("", message)
            return
        }
        // Binding happens on every onStart. bound only becomes true in onServiceConnected, while
        // bindingService lets stopService unbind a connection that has not completed yet.
        bindingService = requireActivity().bindService(serviceIntent!!, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    private fun stopService() {
        // Unbinding only while a binding is held avoids the exception unbindService throws for a
        // connection that is not registered. The service is told to stop either way.
        if (bindingService) {
            requireActivity().unbindService(serviceConnection)
            bindingService = false
            bound = false
        }
        CameraServiceV0.stopCameraService(requireActivity())
    }

    /**
     * A single warning dialog is created lazily and reused. Touching outside cannot dismiss it,
     * and its action opens the app details settings.
     */
    private fun showDialogNotify(title: String, message: String) {
        if (dialogPermissionWarning == null) {
            dialogPermissionWarning = DialogWarning(requireActivity())
        }
        dialogPermissionWarning?.setCanceledOnTouchOutside(false)
        dialogPermissionWarning?.show(title, message) {
            goToSetPermission()
        }
    }

    private fun goToSetPermission() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // When the fragment has no context nothing is launched. The package URI points the
        // settings screen at this app's own details page.
        context?.let {
            intent.data = Uri.fromParts(
                "package", it.packageName,
                null
            )
            requestGotoSettingPermission.launch(intent)
        }
    }

    /**
     * bindService and unbindService must receive this same instance, which the single val
     * guarantees. onServiceDisconnected clears only bound and keeps cameraService, which is
     * harmless because sendToService checks bound first.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, boundService: IBinder) {
            cameraService = Messenger(boundService)
            bound = true
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            bound = false
        }
    }

    // Message codes: 3 flash, 4 hard button, 100 start recording, 101 stop recording
    private fun sendToService(action: Int, value: Any?) {
        // Messages sent before onServiceConnected, or after a disconnect, are dropped rather than
        // queued.
        if (bound) {
            // obtain() reuses a pooled Message. obj carries a Boolean or Int depending on the
            // caller.
            val msg = Message.obtain()
            msg.what = action
            msg.obj = value
            try {
                // A RemoteException, thrown when the service side has gone away, is printed and
                // otherwise ignored.
                cameraService!!.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    private fun startCamera() {
        // Clears the previous duration before a new recording reports its time.
        tvShowTime!!.text = ""
        sendToService(ConstantsKt.START_RECORD, 0)
    }

    private fun stopCamera() {
        sendToService(ConstantsKt.STOP_RECORD, 0)
    }

    companion object {
        /**
         * Passed to DialogAlarmSetting and ActivityCameraSetting to identify the caller.
         */
        const val TAG = "FragmentCameraV0"
        const val KEY_IS_USING_BUTTON_HARD = "KEY_IS_USING_BUTTON_HARD"
    }

    /**
     * Builds a two-line body, "- <volume up>\n- <volume down>\n", under the hard-button title.
     * Each call creates a new DialogWarning rather than reusing mDialogNotify.
     */
    internal fun showDialogHelpHardButton() {
        val volumeUpLine = "- " + getString(R.string.volume_up) + "\n"
        val volumeDownLine = "- " + resources.getString(R.string.volume_down) + "\n"
        val title = getString(R.string.su_phim_cung)
        DialogWarning(requireActivity()).show(title, volumeUpLine + volumeDownLine)
    }
}
