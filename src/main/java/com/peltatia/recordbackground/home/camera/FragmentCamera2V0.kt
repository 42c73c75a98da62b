/*
 * Controls video recording that a bound CameraServiceV0 carries out. The fragment binds to the
 * service when its view is created and unbinds when it is destroyed. User choices are stored
 * through Pref and passed to the service as Messenger messages by sendToService, which drops them
 * while no binding is live. The service reports back through EventBus RecordEvent messages. These
 * are handled on the main thread and update the timer text, the thumbnail, the video count and a
 * deferred orientation change. Overlay permission, the camera setting screen and the alarm row are
 * checked around these flows, and ads are loaded alongside.
 */
package com.peltatia.recordbackground.home.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.Camera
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
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.camerasetting.ActivityCameraSetting
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.ConstantsKt
import com.peltatia.recordbackground.common.IntentCommon
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.common.UtilV0
import com.peltatia.recordbackground.home.HomeActivity
import com.peltatia.recordbackground.install.ActivityTakePhoto
import com.peltatia.recordbackground.module.admob.AdsBanner
import com.peltatia.recordbackground.module.admob.AdsInterstitial
import com.peltatia.recordbackground.module.dialog.DialogCanDrawOverlays
import com.peltatia.recordbackground.module.dialog.DialogGuidePermission
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.permission.Permission
import com.peltatia.recordbackground.service.RecordEvent
import com.peltatia.recordbackground.service.v0.CameraServiceV0
import com.google.android.gms.ads.AdView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen state lives in nullable view fields filled in onCreateView. Many handlers dereference
 * them with !!, so those handlers assume the view has already been created.
 */
class FragmentCamera2V0 : Fragment() {
    /**
     * Messenger to the bound service. It is set on connect and never cleared, so the bound flag
     * decides whether it is used.
     */
    private var cameraService: Messenger? = null
    /**
     * True from onServiceConnected until onServiceDisconnected or stopService. sendToService
     * checks only this flag.
     */
    private var bound = false
    /**
     * Holds the return value of bindService, so it can be true before the connection callback
     * arrives. stopService unbinds only when it is set.
     */
    private var bindingService = false
    private var loading: ProgressBar? = null
    private var mView: View? = null
    private var ctMainContent: RelativeLayout? = null
    private var ctAds: ScrollView? = null
    private var ctAlarm: LinearLayout? = null
    private var tvAlarm: TextView? = null
    private var btSetting: RelativeLayout? = null
    private var btTake: RelativeLayout? = null
    private var btOrientation: RelativeLayout? = null
    private var icOrientation: ImageView? = null
    private var spListCamera: AppCompatSpinner? = null

    private var btStart: Button? = null
    private var btStop: Button? = null
    /**
     * Set when the orientation button is pressed during a recording. The rotation is then applied
     * when the RECORD_THE_VIDEO_COMPLETED event arrives, and the flag is cleared there.
     */
    private var enableOrientation: Boolean = false

    private var swUsingHardButton: SwitchCompat? = null
    internal var swUsingFlash: SwitchCompat? = null
    private var imageShow: ImageView? = null
    private var videoNumber: TextView? = null
    private var tvShowTime: TextView? = null
    internal var preview: CheckBox? = null

    private var adapterListCamera: AdapterListCamera? = null
    private var mDialogNotify: DialogWarning? = null

    private var mAdView: AdView? = null
    private var mAdsInterstitial: AdsInterstitial? = null

    /**
     * A disconnect leaves the Messenger in place but clears bound, so messages stop until the next
     * connect.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            cameraService = Messenger(service)
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bound = false
        }
    }

    /**
     * Views are looked up first because firstCheckIcOrientation, initUi and updateAlarmView
     * dereference them with !!. The service bind is requested before initUi, but the connection
     * arrives later, so any message sent during setup is dropped by sendToService.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_camera_v0, container, false)
        ctMainContent = mView?.findViewById(R.id.ctMainContent)
        ctAds = mView?.findViewById(R.id.ctAds)
        btStart = mView?.findViewById(R.id.StartService)
        btStop = mView?.findViewById(R.id.StopService)
        btSetting = mView?.findViewById(R.id.btSetting)
        btOrientation = mView?.findViewById(R.id.btOrientation)
        btTake = mView?.findViewById(R.id.btTake)

        swUsingHardButton = mView?.findViewById(R.id.swUsingHardButton)
        swUsingFlash = mView?.findViewById(R.id.swUsingFlash)
        imageShow = mView?.findViewById(R.id.imageShow)
        videoNumber = mView?.findViewById(R.id.videoNumber)
        preview = mView?.findViewById(R.id.cbPreview)
        tvShowTime = mView?.findViewById(R.id.tvShowTime)
        icOrientation = mView?.findViewById(R.id.icOrientation)
        ctAlarm = mView?.findViewById(R.id.ctAlarm)
        tvAlarm = mView?.findViewById(R.id.tvAlarm)

        loading = mView?.findViewById(R.id.progressBar)
        spListCamera = mView?.findViewById(R.id.spListCamera)
        firstCheckIcOrientation()

        mDialogNotify = DialogWarning(requireActivity())

        startService()
        initUi()
        usingAdmobBannerAndSaleBanner()
        // Created once per view. onStart loads it again whenever isLoadFail reports a failed load.
        mAdsInterstitial = AdsInterstitial(
            requireActivity(),
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )

        updateAlarmView()

        return mView
    }

    /**
     * Unregisters the subscriber registered in onStart and releases the service binding. Events
     * keep arriving while the fragment is stopped but not yet destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopService()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onMessageEvent(event: RecordEvent?) {
        // Runs on the main thread for each posted RecordEvent. A null event is ignored, and codes
        // outside the listed ordinals fall through without effect.
        if (event == null) return

        when (event.code) {
            // Types are matched by enum ordinal, so reordering RecordEvent.RecordEventType changes
            // which branch each message takes.
            RecordEvent.RecordEventType.SHOW_TIME_RECORD.ordinal -> {
                tvShowTime?.text = event.message
            }
            RecordEvent.RecordEventType.LOW_STORAGE.ordinal -> {
                // Any dialog already on screen is dismissed first, so only the latest warning is
                // shown.
                if (mDialogNotify?.isShow == true) mDialogNotify?.dismiss()
                mDialogNotify?.show(
                    "",
                    getString(R.string.thieu_bo_nho)
                )
            }

            RecordEvent.RecordEventType.BATTERY_LOW.ordinal -> {
                if (mDialogNotify?.isShow == true) mDialogNotify?.dismiss()
                mDialogNotify?.show("", getString(R.string.pin_duoi_10))
            }

            RecordEvent.RecordEventType.RECORD_THE_VIDEO_COMPLETED.ordinal -> {
                showImage()
                // For this message type, event.message carries the video count.
                videoNumber?.text = "${event.message} video"
                updateAlarmView()
                // Applies an orientation change that the orientation button deferred, then clears
                // the timer text left from the finished recording.
                if (enableOrientation) {
                    changeOrientation()
                }
                enableOrientation = false
                tvShowTime?.text = ""
            }

            RecordEvent.RecordEventType.REQUEST_DESTROY_APP.ordinal -> {
                activity?.finish()
            }

            RecordEvent.RecordEventType.REQUEST_OPEN_APP.ordinal -> {
                Util.startHomeActivity(requireActivity())
            }
        }
    }

    /**
     * Toggles the stored PREF_ORIENTATION between PORTRAIT and LANDSCAPE, with a missing value
     * counting as PORTRAIT, and animates the main content over 1000 ms. The icon shows the
     * orientation a next tap would switch to. For example, a stored PORTRAIT becomes LANDSCAPE,
     * the icon becomes ic_portrait and the content rotates to 90 degrees. The reverse path rotates
     * back to 0 degrees.
     */
    private fun changeOrientation() {
        if (Pref.getInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.PORTRAIT.ordinal
            ) == Constants.OrientationRecord.PORTRAIT.ordinal
        ) {
            Pref.putInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.LANDSCAPE.ordinal
            )
            icOrientation!!.setImageResource(R.drawable.ic_portrait)
            ctMainContent!!.animate().rotation(90f).setDuration(1000).start()
        } else {
            Pref.putInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.PORTRAIT.ordinal
            )
            icOrientation!!.setImageResource(R.drawable.ic_landscape)
            ctMainContent!!.animate().rotation(0f).setDuration(1000).start()
        }
    }

    /**
     * Registration is guarded by isRegistered because onStart runs on every return to the screen,
     * while unregistering happens only in onDestroy. EventBus throws when the same subscriber
     * registers twice, and any exception here is swallowed.
     */
    override fun onStart() {
        super.onStart()
        if (mAdsInterstitial?.isLoadFail() == true) {
            mAdsInterstitial?.load()
        }
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Checks run before recording starts. Without the permissions from Permission.hasPermissions,
     * a guide dialog is shown. On API 23 and up, overlay permission is also required. If it is
     * missing, the dialog's first callback opens the system overlay settings for this package,
     * with the result handled by requestOverlayForResultWhenStartRecord, and the third callback
     * opens a help page. startCamera runs only when both checks pass.
     */
    private fun checkPermission() {
        if (Permission.hasPermissions(requireContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    DialogCanDrawOverlays(requireActivity()).show({
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + requireActivity().packageName)
                        )
                        requestOverlayForResultWhenStartRecord.launch(intent)
                    }, {}, {
                        IntentCommon.openUrl(
                            requireActivity(),
                            "https://app-guide.example/camera-background-video-recorder/"
                        )
                    })
                } else {
                    startCamera()
                }
            } else {
                startCamera()
            }
        } else {
            DialogGuidePermission(requireActivity()).show()
        }
    }

    /**
     * Declared as a property initializer because activity result launchers must be registered
     * before the fragment is started. The result code is ignored. Overlay permission is read
     * again, and recording starts only if it is now granted.
     */
    private val requestOverlayForResultWhenStartRecord =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(requireContext())) {
                    startCamera()
                }
            }
        }

    /**
     * Sets the icon and rotation from the stored orientation without animation. These match the
     * end states of changeOrientation, so the screen opens as it was last left.
     */
    private fun firstCheckIcOrientation() {
        if (Pref.getInt(
                requireContext(),
                "PREF_ORIENTATION",
                Constants.OrientationRecord.PORTRAIT.ordinal
            ) == Constants.OrientationRecord.PORTRAIT.ordinal
        ) {
            icOrientation!!.setImageResource(R.drawable.ic_landscape)
            ctMainContent!!.rotation = 0f
        } else {
            icOrientation!!.setImageResource(R.drawable.ic_portrait)
            ctMainContent!!.rotation = 90f
        }
    }

    /**
     * Each control's initial state is set from Pref before its listener is attached. Restoring a
     * stored value therefore does not fire the listener or resend the value to the service.
     */
    private fun initUi() {
        val usingButton = Pref.getBoolean(requireContext(), "KEY_IS_USING_BUTTON_HARD", false)
        swUsingHardButton!!.isChecked = usingButton
        swUsingHardButton!!.setOnCheckedChangeListener { _, isChecked ->
            Pref.putBoolean(requireContext(), "KEY_IS_USING_BUTTON_HARD", isChecked)
            // The service is told of the new choice at once. If it is not bound, the message is
            // dropped while Pref still holds the choice.
            sendToService(ConstantsKt.SEND_SELECTED_HARD_BUTTON, isChecked)
            if (isChecked) {
                //Show dialog
                showDialogHelpHardButton()
            }
        }

        // On API 23 and up, a stored preview choice is honoured only while overlay permission is
        // granted. Otherwise it is reset to false in Pref, so revoking the permission outside the
        // app turns the preview off on the next open.
        val isPreviewOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(requireContext())) {
                Pref.putBoolean(requireContext(), "KEY_PREF_SMAILL", false)
                false
            } else {
                Pref.getBoolean(requireContext(), "KEY_PREF_SMAILL", false)
            }
        } else {
            Pref.getBoolean(requireContext(), "KEY_PREF_SMAILL", false)
        }

        preview?.isChecked = isPreviewOn
        preview?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(requireContext())) {
                        DialogCanDrawOverlays(requireActivity()).show({
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + requireActivity().packageName)
                            )
                            requestOverlayForResult.launch(intent)
                        }, {
                            Pref.putBoolean(
                                requireContext(),
                                "KEY_SHOW_PREVIEW",
                                false
                            )
                            preview?.isChecked = false
                        }, {
                            IntentCommon.openUrl(
                                requireActivity(),
                                "https://app-guide.example/camera-background-video-recorder/"
                            )
                        })
                    } else {
                        stopCamera()
                        Pref.putBoolean(
                            requireContext(),
                            "KEY_PREF_SMAILL",
                            isChecked
                        )
                    }
                } else {
                    stopCamera()
                    Pref.putBoolean(
                        requireContext(),
                        "KEY_PREF_SMAILL",
                        isChecked
                    )
                }
            } else {
                stopCamera()
                Pref.putBoolean(
                    requireContext(),
                    "KEY_PREF_SMAILL",
                    isChecked
                )
            }
        }

        // Spinner list camera
        @Suppress("DEPRECATION")
        var listCameraV0 = UtilV0.getListCameraV0(requireContext())
        // The camera list must have at least one entry, since the id of its first entry is the
        // default for the stored camera.
        adapterListCamera = AdapterListCamera(requireContext(), listCameraV0)
        spListCamera?.adapter = adapterListCamera
        var idCamera = Pref.getInt(
            requireContext(),
            "PREF_KEY_GET_ID_CAMERA",
            listCameraV0[0].id
        )
        // The stored camera id is used as a spinner position and applied only when it is below the
        // list size; otherwise the spinner stays on its first item. With two cameras, a stored id
        // of 1 selects the second row, while 2 is ignored.
        if (idCamera < listCameraV0.size) {
            spListCamera?.setSelection(idCamera)
        }
        // Spinners report their initial selection after layout, so this also runs when the screen
        // opens. It sets the flash switch for the stored camera and calls stopCamera. Every change
        // stops recording before saving the new camera id.
        spListCamera?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val cameraItem = listCameraV0[position]
                stopCamera()
                Pref.putInt(requireContext(), "PREF_KEY_GET_ID_CAMERA", cameraItem.id)
                // The flash switch is shown only when the selected camera lists FLASH_MODE_ON. A
                // null list, or one without it, hides it.
                val flashModes = cameraItem.parameters?.supportedFlashModes
                if (flashModes != null) {
                    flashModes.forEach {
                        if (Camera.Parameters.FLASH_MODE_ON == it) {
                            swUsingFlash!!.visibility = View.VISIBLE
                            // Returns from onItemSelected itself, because forEach is inline, so
                            // the line that hides the switch is skipped.
                            return
                        }
                    }
                }
                swUsingFlash!!.visibility = View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Camera flash
        val isUsingFlash = Pref.getBoolean(requireContext(), "KEY_IS_USING_FLASH", false)
        swUsingFlash!!.isChecked = isUsingFlash
        // A flash change stops the current recording before the new setting is sent to the
        // service.
        swUsingFlash!!.setOnCheckedChangeListener { _, isChecked ->
            Pref.putBoolean(requireContext(), "KEY_IS_USING_FLASH", isChecked)
            stopCamera()
            sendToService(ConstantsKt.SEND_SELECTED_FLASH, isChecked)
        }

        btStart?.setOnClickListener {
            checkPermission()
        }

        btStop?.setOnClickListener {
            stopCamera()
        }
        showImage()
        // Posting SHOW_LIST_THUMBNAIL_VIDEO passes the thumbnail tap to other subscribers. This
        // fragment's own handler has no branch for that code.
        imageShow?.setOnClickListener {
            EventBus.getDefault().post(
                RecordEvent(
                    code = RecordEvent.RecordEventType.SHOW_LIST_THUMBNAIL_VIDEO.ordinal,
                    message = "1"
                )
            )
        }

        // Recording is stopped and the service unbound before leaving for settings. The loading
        // bar stays up while the interstitial shows. gotoSettingCamera runs from the
        // interstitial's callback and hides the bar, and requestActivitySetting restores the
        // binding.
        btSetting?.setOnClickListener {
            stopCamera()
            stopService()
            loading?.visibility = View.VISIBLE
            mAdsInterstitial?.show(requireActivity()) {
                gotoSettingCamera()
            }
        }

        btTake!!.setOnClickListener {
            openTakeApp()
        }

        btOrientation!!.setOnClickListener(View.OnClickListener {
            // When the stored V0_KEY_PREF_RECODING_STATUS equals ENABLE_STOP, the rotation is not
            // applied now. Instead, recording is stopped and enableOrientation defers the rotation
            // to the RECORD_THE_VIDEO_COMPLETED event. Any other status, including a missing value
            // read as ENABLE_START, rotates at once.
            if (Pref.getInt(
                    requireContext(),
                    "V0_KEY_PREF_RECODING_STATUS",
                    CameraServiceV0.RecordingStatus.ENABLE_START.ordinal
                ) == CameraServiceV0.RecordingStatus.ENABLE_STOP.ordinal
            ) {
                stopCamera()
                enableOrientation = true
            } else {
                changeOrientation()
            }
        })
    }

    private fun installTakePhotoApp() {
        // Opens ActivityTakePhoto and passes it a store link under KEY_GET_URL.
        val intent = Intent(activity, ActivityTakePhoto::class.java)
        intent.putExtra(
            "KEY_GET_URL",
            "http://play.google.com/store/apps/details?id=com.hayhayapps.floatingtakephoto"
        );
        startActivity(intent)
    }

    private fun openTakeApp() {
        // Tries two launch packages in turn, then falls back to installTakePhotoApp. Each step
        // moves on only when starting the activity throws.
        try {
            val intent =
                requireActivity().packageManager.getLaunchIntentForPackage("com.hayhayapps.floatingtakephotopro")
            startActivity(intent)
        } catch (ex: Exception) {
            try {
                val intent =
                    requireActivity().packageManager.getLaunchIntentForPackage("com.hayhayapps.floatingtakephoto")
                startActivity(intent)
            } catch (ex: Exception) {
                installTakePhotoApp()
            }
        }
    }

    /**
     * Puts the action in Message.what and the value in Message.obj, then sends the message through
     * the Messenger. While bound is false nothing is sent and nothing is queued. A RemoteException
     * from the service is only printed.
     */
    private fun sendToService(action: Int, value: Any?) {
        if (bound) {
            val msg = Message.obtain()
            msg.what = action
            msg.obj = value
            try {
                cameraService!!.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    private fun showDialogHelpHardButton() {
        // Lists the volume up and volume down keys in a warning dialog after the hard button
        // option is switched on.
        val title = getString(R.string.su_phim_cung)
        val message =
            """
            - ${getString(R.string.volume_up)}
            - ${resources.getString(R.string.volume_down)}
            
            """.trimIndent()
        DialogWarning(requireActivity()).show(title, message)
    }

    private val requestActivitySetting =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            startService()
            if (result.resultCode == Activity.RESULT_OK) {
                requireActivity().finish()
                val intent = Intent(activity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            updateAlarmView()
        }

    internal fun gotoSettingCamera() {
        // Called from the interstitial callback. The extra tells ActivityCameraSetting which
        // screen opened it.
        loading!!.visibility = View.GONE
        val intent = Intent(requireContext(), ActivityCameraSetting::class.java).apply {
            putExtra("ActivityCameraSetting", "FragmentCamera2V0");
        }
        requestActivitySetting.launch(intent)
    }

    internal val requestOverlayForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val granted = Settings.canDrawOverlays(requireContext())
                // If permission was denied, unchecking the box here fires its listener with false,
                // which stops recording and stores false.
                preview?.isChecked = granted
                // The box is still checked from the tap that led here, so its listener does not
                // run again: the choice is stored here.
                if (granted) {
                    stopCamera()
                    Pref.putBoolean(requireContext(), "KEY_PREF_SMAILL", true)
                }
            }
        }

    private fun showImage() {
        if (imageShow == null) return
        // Loads the path stored under KEY_SAVE_PATH_SHOOTING into the thumbnail, with a
        // placeholder until it loads. Any exception, such as requireContext failing while
        // detached, is swallowed.
        try {
            val imagePath = Pref.getString(requireContext(), "KEY_SAVE_PATH_SHOOTING", "")
            Glide.with(requireContext())
                    .load(imagePath)
                    .centerCrop()
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(imageShow!!)

        } catch (exception: Exception) {

        }
    }

    private fun startCamera() {
        // Clears the timer text before asking the service to start. If the service is not bound,
        // the request is dropped.
        tvShowTime!!.text = ""
        sendToService(ConstantsKt.START_RECORD, 0)
    }

    private fun startService() {
        // BIND_AUTO_CREATE creates the service if needed. The return value records whether
        // stopService will later need to unbind.
        val intent = Intent(activity, CameraServiceV0::class.java)
        bindingService = requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun stopService() {
        // The binding check is needed because unbinding a connection that is not bound throws
        // IllegalArgumentException. A binding whose callback has not come yet is unbound too.
        if (bindingService) {
            requireActivity().unbindService(serviceConnection)
            bindingService = false
            bound = false
        }
    }

    internal fun stopCamera() {
        // Only sends STOP_RECORD and leaves the binding untouched. The message is dropped when the
        // service is unbound.
        sendToService(ConstantsKt.STOP_RECORD, 0)
    }

    private fun updateAlarmView() {
        // The alarm row is shown only when the alarm flag is on, a time other than ALARM_DEFAULT
        // is stored, and that time is still in the future. A past time hides the row even with the
        // flag on. The text joins the starting_after string, the time in 24-hour HH:mm and the
        // long date. For example, a stored time of 21:05 shows the starting_after text, then
        // 21:05, a dash and the date.
        val timeValueAlarm = Pref.getLong(requireContext(), "PREF_KEY_TIME_VALUE_ALARM", ConstantsKt.ALARM_DEFAULT)
        val isAlarm = Pref.getBoolean(requireContext(), "PREF_KEY_IS_ALARM", false)
        val current = System.currentTimeMillis()
        if (isAlarm && timeValueAlarm != ConstantsKt.ALARM_DEFAULT && current < timeValueAlarm) {
            val calendar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar.getInstance(resources.configuration.locales[0])
            } else {
                Calendar.getInstance(resources.configuration.locale)
            }
            // The calendar only turns the millis into a Date. Formatting uses Locale.getDefault(),
            // so the calendar's locale has no effect on the text.
            calendar.timeInMillis = timeValueAlarm
            val date = calendar.time
            val dateText =
                DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date)
            val timeText =
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
            val time = String.format(
                "%s %s - %s",
                getString(R.string.starting_after),
                timeText,
                dateText
            )
            ctAlarm!!.visibility = View.VISIBLE
            tvAlarm!!.text = time
        } else {
            ctAlarm!!.visibility = View.GONE
        }
    }

    private fun usingAdmobBannerAndSaleBanner() {
        mAdView = mView!!.findViewById(R.id.adLargeBan)
        // The banner is set up only when the layout contains adLargeBan.
        if (mAdView != null) {
            AdsBanner(mAdView!!)
        }
    }

    companion object {
        const val TAG = "FragmentCamera2V0"
    }
}
