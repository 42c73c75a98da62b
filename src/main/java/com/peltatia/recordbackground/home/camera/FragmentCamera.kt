/*
 * Runs a control screen for a background camera service: it binds CameraServiceV2, sends it
 * integer commands, and updates its own views from RecordEvent posts. When a user changes the
 * camera, flash, hard-button, preview or orientation controls, the choice is saved in Pref and a
 * command goes out through sendToService as a Messenger Message. Commands are dropped until
 * onServiceConnected sets bound, so anything sent before the connection or after stopService is
 * lost. Events arriving on the main thread refresh the record button, timer, thumbnail and video
 * count, mostly by rereading Pref keys such as "KET_RECORD_STATUS". onStart binds the service and
 * registers with EventBus, and onDestroy unbinds, stops the service and unregisters.
 */
package com.peltatia.recordbackground.home.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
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
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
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
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.permission.Permission
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.v2.CameraServiceV2
import com.google.android.gms.ads.AdView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresApi(api = Build.VERSION_CODES.O)
class FragmentCamera : Fragment() {
    /**
     * True only from onServiceConnected until onServiceDisconnected or stopService; sendToService
     * checks it before touching cameraService.
     */
    private var bound = false
    /**
     * Holds the return value of bindService, so stopService knows an unbind is owed even before
     * the connection arrives.
     */
    private var bindingService = false
    private var spAdapterFlash: AdapterFlash? = null
    /**
     * Set on connect and never cleared; bound, not this field, decides whether it is used.
     */
    private var cameraService: Messenger? = null
    private lateinit var ctAds: ScrollView
    private lateinit var ctMainContent: RelativeLayout
    private lateinit var buttonCamera: Button
    internal var btAlarm: Button? = null
    private lateinit var btSetting: RelativeLayout
    private lateinit var btOrientation: RelativeLayout
    internal lateinit var spFlash: Spinner
    private lateinit var cbUsingHardButton: CheckBox
    internal lateinit var cbShowPreview: CheckBox
    private lateinit var imageShow: ImageView
    private lateinit var tvShowTime: TextView
    private lateinit var videoNumber: TextView
    private lateinit var mAdView: AdView
    /**
     * Set when orientation is tapped during a recording; the RECORD_THE_VIDEO_COMPLETED branch
     * applies the deferred rotation and then clears it.
     */
    private var enableOrientation = false


    private var dialogWarning: DialogWarning? = null
    private lateinit var btTake: RelativeLayout
    private lateinit var icOrientation: ImageView
    private var intentService: Intent? = null
    private lateinit var tvAlarm: TextView

    private var dialogAlarmSetting: DialogAlarmSetting? = null
    private lateinit var ctAlarm: LinearLayout

    private var loading: ProgressBar? = null
    private var dialogPermissionWarning: DialogWarning? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            cameraService = Messenger(service)
            bound = true
        }

        // Only bound is cleared here, so later commands are dropped until a new connection
        // replaces cameraService.
        override fun onServiceDisconnected(arg0: ComponentName) {
            bound = false
        }
    }
    /**
     * The result code is ignored; the overlay permission is read again directly and decides both
     * the Pref value and the box.
     */
    internal val requestOverlayForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val value: Boolean = Settings.canDrawOverlays(requireContext())
            Pref.putBoolean(requireContext(), "KEY_SHOW_PREVIEW", value)
            // If value is false and the box was checked, this change fires the cbShowPreview
            // listener's unchecked branch, which writes false again and sends SEND_RESIZE_PREVIEW.
            cbShowPreview.isChecked = value
            // The box is still checked from the tap that led here, so no change tells the service.
            if (value) sendToService(ConstantsKt.SEND_RESIZE_PREVIEW, -1)
        }

    }
    /**
     * Only RESULT_OK restarts things: the service is stopped, the host activity finishes and a
     * fresh HomeActivity starts in a new task. Any other result leaves the screen and service as
     * they were.
     */
    private val requestActivitySetting: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            stopService()
            activity?.finish()
            val i = Intent(activity, HomeActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        }
    }
    /**
     * Whatever the settings screen returns, the permission dialog closes; permissions are checked
     * again on the next record tap.
     */
    private val requestGotoSettingPermission: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        dismissDialogPermissionNotify()
    }

    /**
     * Toggles PREF_ORIENTATION between the PORTRAIT and LANDSCAPE ordinals, treating a missing
     * value as PORTRAIT. The icon shows the orientation the next tap will switch to. The content
     * rotates to 90 degrees for landscape and back to 0 for portrait over 1000 ms.
     */
    private fun changeOrientation() {
        val orientation = Pref.getInt(requireContext(), "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)
        if (orientation == Constants.OrientationRecord.PORTRAIT.ordinal) {
            Pref.putInt(requireContext(), "PREF_ORIENTATION", Constants.OrientationRecord.LANDSCAPE.ordinal)
            icOrientation.setImageResource(R.drawable.ic_portrait)
            ctMainContent.animate().rotation(90f).setDuration(1000).start()
        } else {
            Pref.putInt(requireContext(), "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)
            icOrientation.setImageResource(R.drawable.ic_landscape)
            ctMainContent.animate().rotation(0f).setDuration(1000).start()
        }
    }

    /**
     * SHOOTING with value 0 is sent only when the permission check passes; otherwise a dialog
     * offers the app's settings page.
     */
    private fun checkPermission() {
        val isOK = Permission.checkPermissionsAfterRequest(requireContext())
        if (isOK){
            sendToService(ConstantsKt.SHOOTING, 0)
        } else {
            showDialogNotify(getString(R.string.permission), getString(R.string.permission_request))
        }
    }

    private fun dismissDialogPermissionNotify() {
        dialogPermissionWarning?.dismiss()
    }

    /**
     * Same mapping as changeOrientation, but the rotation is set at once so the first layout
     * already matches the saved orientation.
     */
    private fun firstCheckIcOrientation() {
        val orientation = Pref.getInt(requireContext(), "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)
        if (orientation == Constants.OrientationRecord.PORTRAIT.ordinal) {
            icOrientation.setImageResource(R.drawable.ic_landscape)
            ctMainContent.rotation = 0f
        } else {
            icOrientation.setImageResource(R.drawable.ic_portrait)
            ctMainContent.rotation = 90f
        }
    }

    /**
     * Opens the system details page for this package through the launcher, so the permission
     * dialog is dismissed on return.
     */
    private fun goToSetPermission() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts(
            "package",
            requireContext().packageName, null
        )
        intent.data = uri
        requestGotoSettingPermission.launch(intent)
    }

    /**
     * TAG goes out as the extra value under the key "ActivityCameraSetting"; the result is handled
     * by requestActivitySetting.
     */
    private fun gotoCameraSetting() {
        loading?.visibility = View.GONE
        val intent = Intent(activity, ActivityCameraSetting::class.java)
        intent.putExtra("ActivityCameraSetting", TAG)
        requestActivitySetting.launch(intent)
    }

    private var adapterListCamera: AdapterListCamera? = null
    private var spListCamera: AppCompatSpinner? = null
    @SuppressLint("SetTextI18n")
    private fun init() {
        // The list must hold at least one camera, because list[0].id is the default when no camera
        // was saved.
        val list = Util.getListCameraV2(requireContext())
        adapterListCamera = AdapterListCamera(requireContext(), list)
        spListCamera?.adapter = adapterListCamera
        val idCamera = Pref.getInt(requireContext(), "PREF_KEY_GET_ID_CAMERA", list[0].id)
        // The stored camera id is used as the spinner position. For example, with two cameras a
        // stored 1 selects position 1, and a stored 2 selects nothing.
        if (idCamera < list.size) {
            spListCamera?.setSelection(idCamera)
        }
        // A Spinner also reports its first selection after layout. If the service is not bound by
        // then, the SEND_CHANGE_CAMERA command is dropped, but the Pref write and flash visibility
        // still happen.
        spListCamera?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val camera = list[position]
                sendToService(ConstantsKt.SEND_CHANGE_CAMERA, -1)
                Pref.putInt(requireContext(), "PREF_KEY_GET_ID_CAMERA", camera.id)
                // The flash spinner is shown only when FLASH_INFO_AVAILABLE reads true. Null
                // characteristics or a missing key count as no flash.
                val flashInfo = camera.characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
                if (flashInfo) {
                    spFlash.visibility = View.VISIBLE
                } else {
                    spFlash.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // With no activity the adapter stays null and the flash spinner shows nothing.
        spAdapterFlash = activity?.let { AdapterFlash(it) }
        spFlash.adapter = spAdapterFlash
        // Both checkboxes are restored before their listeners are attached below, so restoring
        // them shows no dialog and sends no command.
        cbUsingHardButton.isChecked = context?.let { Pref.getBoolean(it, "KEY_HARD_BUTTON", false) } ?: false

        //check permisson
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission the stored preview flag is forced to false, so Pref and
            // the box agree.
            if (!Settings.canDrawOverlays(requireContext())) {
                Pref.putBoolean(requireContext(), "KEY_SHOW_PREVIEW", false)
                cbShowPreview.isChecked = false
            } else {
                val value = Pref.getBoolean(requireContext(), "KEY_SHOW_PREVIEW", false)
                cbShowPreview.isChecked = value
            }
        } else {
            val value = Pref.getBoolean(requireContext(), "KEY_SHOW_PREVIEW", false)
            cbShowPreview.isChecked = value
        }


        //set listener
        //listen spFlash
        spFlash.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner position is the command value, so the service sees the index in
            // AdapterFlash order.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sendToService(ConstantsKt.SEND_SELECTED_FLASH, position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }
        // The command value is -1, so the new state reaches the service only through the
        // KEY_HARD_BUTTON Pref written just before it.
        cbUsingHardButton.setOnCheckedChangeListener { _, isChecked ->
            context?.let { Pref.putBoolean(it, "KEY_HARD_BUTTON", isChecked) }
            sendToService(ConstantsKt.SEND_SELECTED_HARD_BUTTON, -1)
            if (isChecked) {
                val title = getString(R.string.su_phim_cung)
                val content = "- ${getString(R.string.volume_up)} \n - ${getString(R.string.volume_down)} \n "
                dialogWarning?.show(title, content)
            }
        }

        // Each branch writes KEY_SHOW_PREVIEW and then sends SEND_RESIZE_PREVIEW, except a check
        // while overlay permission is missing.
        cbShowPreview.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Here the box stays checked and Pref is not written. The first dialog action
                    // opens overlay settings, the second unchecks the box, which runs this
                    // listener again with false, and the third opens a help page. The return skips
                    // the resize command, which requestOverlayForResult sends once permission is
                    // granted.
                    if (!Settings.canDrawOverlays(requireContext())) {
                        val dialog = DialogCanDrawOverlays(requireActivity())
                        dialog.show({
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:${requireActivity().packageName}")
                            )
                            requestOverlayForResult.launch(intent)
                        }, {
                            Pref.putBoolean(requireContext(), "KEY_SHOW_PREVIEW", false)
                            cbShowPreview.isChecked = false
                        }, {
                            IntentCommon.openUrl(requireActivity(), "https://apps.example/camera-background-video-recorder/")
                        })
                        return@setOnCheckedChangeListener
                    } else {
                        context?.let { Pref.putBoolean(it, "KEY_SHOW_PREVIEW", isChecked) }
                        sendToService(ConstantsKt.SEND_RESIZE_PREVIEW, -1)
                    }
                } else {
                    context?.let { Pref.putBoolean(it, "KEY_SHOW_PREVIEW", isChecked) }
                    sendToService(ConstantsKt.SEND_RESIZE_PREVIEW, -1)
                }
            } else {
                context?.let { Pref.putBoolean(it, "KEY_SHOW_PREVIEW", isChecked) }
                sendToService(ConstantsKt.SEND_RESIZE_PREVIEW, -1)
            }
        }

        buttonCamera.setOnClickListener {
            recordAndTake()
        }

        // This fragment's onMessageEvent has no branch for SHOW_LIST_THUMBNAIL_VIDEO, so only
        // other subscribers act on this post.
        imageShow.setOnClickListener {
            EventBus.getDefault().post(
                RecordEvent(RecordEvent.RecordEventType.SHOW_LIST_THUMBNAIL_VIDEO.ordinal, "1")
            )
        }

        btSetting.setOnClickListener {
            loading?.visibility = View.VISIBLE
            gotoCameraSetting()
        }
        btTake.setOnClickListener {
            openTakeApp()
        }
        // While KET_RECORD_STATUS is true, SEND_CHANGE_CAMERA is sent and the rotation waits for
        // RECORD_THE_VIDEO_COMPLETED. Otherwise the screen rotates at once.
        btOrientation.setOnClickListener {
            val isRecording = context?.let { Pref.getBoolean(it, "KET_RECORD_STATUS", false) } ?: false
            if (isRecording) {
                sendToService(ConstantsKt.SEND_CHANGE_CAMERA, -1)
                enableOrientation = true
            } else {
                changeOrientation()
            }
        }
    }

    /**
     * ActivityTakePhoto gets the store page address under KEY_GET_URL.
     */
    private fun installTakePhotoApp() {
        val intent = Intent(activity, ActivityTakePhoto::class.java)
        intent.putExtra("KEY_GET_URL", "http://play.google.com/store/apps/details?id=com.hayhayapps.floatingtakephoto")
        startActivity(intent)
    }

    /**
     * Tries the pro package first, then the free one, then the install screen. Each exception from
     * startActivity moves to the next option.
     */
    private fun openTakeApp() {
        try {
            startActivity(
                activity?.packageManager?.getLaunchIntentForPackage("com.hayhayapps.floatingtakephotopro")
            )
        } catch (e: Exception) {
            try {
                startActivity(
                    activity?.packageManager?.getLaunchIntentForPackage("com.hayhayapps.floatingtakephoto")
                )
            } catch (e2: Exception) {
                installTakePhotoApp()
            }
            return
        }
    }

    private fun recordAndTake() {
        checkPermission()
    }

    /**
     * Public so other code can send commands. The value is stored boxed in Message.obj. A command
     * is dropped when not bound, and a RemoteException is swallowed, so a failed send is silent.
     */
    fun sendToService(action: Int, value: Int) {
        if (!bound) return
        val m = Message.obtain()
        m.what = action
        m.obj = value
        try {
            cameraService?.send(m)
        } catch (e: RemoteException) {
        }
    }

    /**
     * A new dialog replaces the stored reference on every call, and only that latest one is
     * dismissed on return from settings. Touching outside does not close it.
     */
    private fun showDialogNotify(title: String, content: String) {
        dialogPermissionWarning = DialogWarning(requireActivity())
        dialogPermissionWarning?.setCanceledOnTouchOutside(false)
        dialogPermissionWarning?.show(title, content) {
            goToSetPermission()
        }
    }

    /**
     * A null KEY_SAVE_PATH_SHOOTING leaves Glide nothing to load, so the placeholder drawable
     * stays.
     */
    private fun showImageThumbnailCompleteShooting() {
        context?.also {
            val imgUrl = Pref.getString(it, "KEY_SAVE_PATH_SHOOTING", null)
            Glide.with(it).load(imgUrl).centerCrop().placeholder(R.drawable.ic_thumbnail)
                .into(imageShow)
        }
    }

    /**
     * The service is bound with BIND_AUTO_CREATE, not started, so the bind creates it.
     * KEY_FUNC_CAMERA defaults to FUNC_VIDEO, and the extra is null if the context is gone.
     */
    private fun startService() {
        // Without the FOREGROUND_SERVICE permission the service is never bound, so every
        // sendToService call is dropped.
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.FOREGROUND_SERVICE") != PackageManager.PERMISSION_GRANTED) {
            val permissionForeGround = getString(R.string.note_permiision_foreground)
            showDialogNotify("", permissionForeGround)
            return
        }
        val funcCamera = context?.let { Pref.getInt(it, "KEY_FUNC_CAMERA", ConstantsKt.FUNC_VIDEO) }
        intentService = Intent(activity, CameraServiceV2::class.java)
        intentService!!.putExtra("KEY_FUNC_CAMERA", funcCamera)
        // Records whether the bind was accepted. The connection itself arrives later through
        // serviceConnection.
        bindingService = requireActivity().bindService(
            intentService!!,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Unbinding is attempted only while a binding is held, connected or not yet. The stop request
     * is sent either way.
     */
    private fun stopService() {
        if (bindingService) {
            activity?.unbindService(serviceConnection)
            bindingService = false
            // unbindService does not call onServiceDisconnected, so bound has to be cleared here
            // to stop further sends.
            bound = false
        }
        CameraServiceV2.stopCameraService(requireActivity())
    }

    /**
     * The icon and text come from the Pref record flag, not the event, so they show whatever that
     * flag holds when the event arrives.
     */
    private fun updateIconButtonCamera() {
        val isRecording = context?.let { Pref.getBoolean(it, "KET_RECORD_STATUS", false) } ?: false
        if (isRecording) {
            buttonCamera.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_record_stop,
                0,
                0,
                0
            )
            buttonCamera.text = getString(R.string.stop)
        } else {
            buttonCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rc, 0, 0, 0)
            buttonCamera.text = getString(R.string.start)
        }
    }

    /**
     * The AdsBanner instance is not kept; it only receives the view.
     */
    private fun usingAdmobBannerAndSaleBanner() {
        AdsBanner(mAdView)

    }
    /**
     * The views are looked up first, because firstCheckIcOrientation and init both use them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_camera, container, false)

        ctAds = v.findViewById(R.id.ctAds)
        ctMainContent = v.findViewById(R.id.ctMainContent)
        btSetting = v.findViewById(R.id.btSetting)
        btOrientation = v.findViewById(R.id.btOrientation)
        buttonCamera = v.findViewById(R.id.buttonCamera)
        btAlarm = v.findViewById(R.id.btAlarm)
        spFlash = v.findViewById(R.id.spFlash)
        cbUsingHardButton = v.findViewById(R.id.cbUsingHardButton)
        cbShowPreview = v.findViewById(R.id.cbShowPreview)
        imageShow = v.findViewById(R.id.imageShow)
        tvShowTime = v.findViewById(R.id.tvShowTime)
        mAdView = v.findViewById(R.id.adLargeBanner)
        videoNumber = v.findViewById(R.id.videoNumber)
        btTake = v.findViewById(R.id.btTake)
        icOrientation = v.findViewById(R.id.icOrientation)
        tvAlarm = v.findViewById(R.id.tvAlarm)
        ctAlarm = v.findViewById(R.id.ctAlarm)
        loading = v.findViewById(R.id.progressBar)
        spListCamera = v.findViewById(R.id.spListCamera)

        // The alarm dialog is created on the first tap and reused until ALARM_START_RECORD drops
        // it. Its callback text becomes the button label.
        btAlarm?.setOnClickListener {
            if (dialogAlarmSetting == null) dialogAlarmSetting = DialogAlarmSetting(requireActivity(), TAG)
            dialogAlarmSetting?.show {
                btAlarm?.text = it
            }
        }

        firstCheckIcOrientation()
        dialogWarning = activity?.let { DialogWarning(it) }
        // The record flag is reset on every view creation, so the orientation button treats the
        // screen as idle until a recording event says otherwise.
        context?.let { Pref.putBoolean(it, "KET_RECORD_STATUS", false) }
        // init here
        init()

        //using admob, sale ads
        usingAdmobBannerAndSaleBanner()


        return v
    }

    /**
     * Registration is removed only here, not in onStop, so events still reach this fragment while
     * it is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopService()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A null event matches no branch, because a null code never equals an ordinal.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecordEvent?) {
        if (event?.code == RecordEvent.RecordEventType.LOW_STORAGE.ordinal) {
            dialogWarning?.show("", getString(R.string.thieu_bo_nho))
        } else if (event?.code == RecordEvent.RecordEventType.BATTERY_LOW.ordinal) {
            dialogWarning?.show("", getString(R.string.pin_duoi_10))
        } else if (event?.code == RecordEvent.RecordEventType.RECORDING_VIDEO.ordinal) {
            AppLog.e(TAG, "RECORDING_VIDEO")
            updateIconButtonCamera()
        } else if (event?.code == RecordEvent.RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal) {
            AppLog.e(TAG, "RECORD_THE_VIDEO_COMPLETED")
            updateIconButtonCamera()
            showImageThumbnailCompleteShooting()
            // The message is shown as a count, for example "3" becomes "3 video".
            videoNumber.text = "${event.message} video"
            // A rotation requested during recording is applied only now, and the flag is cleared
            // either way.
            if (enableOrientation) {
                changeOrientation()
            }
            enableOrientation = false
            tvShowTime.text = ""
        } else if (event?.code == RecordEvent.RecordEventType.REQUEST_DESTROY_APP.ordinal) {
            activity?.finish()
        }
        else if (event?.code == RecordEvent.RecordEventType.REQUEST_OPEN_APP.ordinal) {
            activity?.also {
                Util.startHomeActivity(it)
            }
        } else if (event?.code == RecordEvent.RecordEventType.SHOW_TIME_RECORD.ordinal) {
            event.message?.let {
                tvShowTime.text = it
            }
        } else if (event?.code == RecordEvent.RecordEventType.ALARM_START_RECORD.ordinal) {
            // An alarm-triggered start clears the label and drops the dialog, so the next tap
            // builds a new one.
            btAlarm?.text = ""
            dialogAlarmSetting?.clear()
            dialogAlarmSetting = null
        }
    }

    /**
     * Runs on every start. The service is bound each time, registration is skipped when already
     * done and any register exception is swallowed, and the thumbnail is reloaded from Pref.
     */
    override fun onStart() {
        super.onStart()
        startService()
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (ex: Exception) {
        }
        showImageThumbnailCompleteShooting()
    }

    companion object {
        const val TAG = "FragmentCamera"
    }
}
