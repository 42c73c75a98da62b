/*
 * Shows and saves the app's recording settings: save location, language, clip duration, audio,
 * preview size, vibration and the list of camera sizes. onCreate binds every view first and clears
 * enableResetApp, and only then calls initUI, which sets up each control from its stored value and
 * attaches listeners that write changes back. Changing the language, switching camera version or
 * resetting to defaults ends in restartApp. That method does not restart anything itself: it
 * returns RESULT_OK to the caller with the case name as a true extra, and closes this screen.
 */
package com.peltatia.recordbackground.camerasetting

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltatia.recordbackground.ActivityBase
import com.peltatia.recordbackground.R
import com.peltatia.recordbackground.camerasetting.v0.AdapterCameraSize
import com.peltatia.recordbackground.common.Constants
import com.peltatia.recordbackground.common.IntentCommon
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.common.Util
import com.peltatia.recordbackground.common.UtilV0
import com.peltatia.recordbackground.model.SizePreview
import com.peltatia.recordbackground.module.admob.AdsBanner
import com.peltatia.recordbackground.module.dialog.DialogDurationPicker
import com.peltatia.recordbackground.module.dialog.DialogDurationPickerKt.DURATION_VIDEO_UNLIMITED
import com.peltatia.recordbackground.module.dialog.DialogWarning
import com.peltatia.recordbackground.module.language.Language
import com.peltatia.recordbackground.module.language.LanguageCommon
import com.peltatia.recordbackground.service.v2.VideoFileHelper
import com.peltatia.recordbackground.trash.ActivityTrash
import com.google.android.gms.ads.AdView

class ActivityCameraSetting : ActivityBase() {
    private var spRootSave: AppCompatSpinner? = null
    /**
     * Set to true when the trash screen returns RESULT_OK; nothing in this class reads it.
     */
    private var fromTrash = false
    private var adapterListRoot: AdapterListRoot? = null
    private var mDialogWarning: DialogWarning? = null
    private var adapterCameraSize: AdapterCameraSize? = null

    private var vibrate: CheckBox? = null

    companion object {
        const val TAG = "ActivityCameraSetting"
        const val CASE_ACTION_NORMAL = "CASE_ACTION_NORMAL"
        const val CASE_CLEAR_APP = "CASE_CLEAR_APP"
    }

    /**
     * Fills the save-location spinner and selects the stored index, defaulting to 0. The spinner
     * also calls onItemSelected for that first selection, so the matching folder text is shown and
     * the same index is written back once on open.
     */
    private fun configSaveRoot() {
        val saveRoot = Pref.getInt(this, "KEY_SAVE_ROOT", 0)

        adapterListRoot = AdapterListRoot(this)

        spRootSave?.adapter = adapterListRoot

        spRootSave?.setSelection(saveRoot)

        spRootSave?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                when (pos) {
                    0 -> {
                        showNameSaveFolder(getString(R.string.warring_gallery))
                        Pref.putInt(baseContext, "KEY_SAVE_ROOT", 0)
                    }
                    1 -> {
                        var folderText = getString(R.string.warring_temporary)
                        showNameSaveFolder(folderText)
                        Pref.putInt(baseContext, "KEY_SAVE_ROOT", 1)
                    }
                    2 -> {

                        var pathSecondaryVideos =
                            VideoFileHelper.getSecondaryVideoDir(applicationContext)

                        if (pathSecondaryVideos != null) {
                            var folderText = getString(R.string.warring_sdcard)
                            folderText += " \n${pathSecondaryVideos.absolutePath}"
                            showNameSaveFolder(folderText)
                            Pref.putInt(baseContext, "KEY_SAVE_ROOT", 2)
                        } else {
                            // A warning still on screen from an earlier choice is dismissed first,
                            // so the new message is the one shown.
                            if (mDialogWarning?.isShow == true) {
                                mDialogWarning?.dismiss()
                            }

                            mDialogWarning?.show(
                                getString(R.string.error),
                                getString(R.string.khong_co_the_nho)
                            )

                            // Falling back to index 1 calls onItemSelected again with position 1,
                            // which saves 1 and shows the matching text, so index 2 is never
                            // stored here.
                            spRootSave?.setSelection(1)
                        }
                    }
                    else -> {
                        // Any position past 2 is stored as 1.
                        Pref.putInt(baseContext, "KEY_SAVE_ROOT", 1)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Selects the stored language index only when it is within the list; the default -1, or any
     * value out of range, leaves the spinner at its own first item.
     */
    private fun createLanguage() {

        val listLanguage: ArrayList<Language> = LanguageCommon.createALanguageList()

        val adapterLanguage = AdapterLanguage(this, listLanguage)

        spLanguage.apply {
            adapter = adapterLanguage
        }

        val languageIndex = Pref.getInt(this, LanguageCommon.LANGUAGE_KEY, -1)


        if (languageIndex in 0 until listLanguage.size) {
            spLanguage.setSelection(languageIndex)
        }

        // The first callback after setup is taken as the initial selection. enableResetApp is
        // false then, so that call only saves the position and arms the flag; every later pick
        // saves the position and calls restartApp.
        spLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Pref.putInt(baseContext, LanguageCommon.LANGUAGE_KEY, position, false)
                if (enableResetApp) {
                    restartApp(CASE_ACTION_NORMAL)
                }

                enableResetApp = true
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Registered when the field is created, because result launchers have to be registered before
     * the activity reaches the started state.
     */
    private val requestActivityTrashBin =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) fromTrash = true
        }

    /**
     * Starts true, but onCreate sets it to false before createLanguage, so the language spinner's
     * first selection does not trigger a restart.
     */
    private  var enableResetApp = true

    private fun gotoActivityTrash() {
        val intent = Intent(baseContext, ActivityTrash::class.java)
        requestActivityTrashBin.launch(intent)
    }

    /**
     * Sets up the back button and, on Android 8.0 (O) and later, the version switch card. Below O
     * the card is hidden.
     */
    private fun handlerEvent() {
        btBack.setOnClickListener { finish() }

        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            containerVersion.visibility = View.VISIBLE
            // The dialog text is chosen once, from isOldVersion at setup time, and is reused for
            // every click.
            val contentDetail = if (isOldVersion) {
                btVersion.text = getString(R.string.use_the_new_version)
                errVersion.text = getString(R.string.note_api2)
                errVersion.isVisible = true
                getString(R.string.experience_the_new_version)
            } else {
                btVersion.text = getString(R.string.use_old_version)
                errVersion.text = getString(R.string.error_api_new)

                errVersion.isVisible = true
                getString(R.string.revert_to_version)
            }
            btVersion.setOnClickListener {
                val dialog = DialogWarning(this)
                dialog.hasCancelButton(true)
                // On confirm, the stored old-version flag is set to the opposite of the current
                // mode. The alarm and hard-button flags are then cleared and orientation is reset
                // to portrait before the result is sent, so the other mode starts from these
                // values.
                dialog.show("", contentDetail) {
                    if (isOldVersion) {
                        Pref.putBoolean(applicationContext, "KEY_USING_OLD_VERSION_125", false)
                        btVersion.text = getString(R.string.use_the_new_version)
                    } else {
                        Pref.putBoolean(applicationContext, "KEY_USING_OLD_VERSION_125", true)
                        btVersion.text = getString(R.string.use_old_version)
                    }
                    Pref.putBoolean(this, "PREF_KEY_IS_ALARM", false)
                    Pref.putBoolean(this, "KEY_HARD_BUTTON", false)
                    Pref.putInt(this, "PREF_ORIENTATION", Constants.OrientationRecord.PORTRAIT.ordinal)
                    restartApp(CASE_ACTION_NORMAL)
                }
            }
        } else {
            containerVersion.visibility = View.GONE
        }

    }

    private lateinit var btBack: RelativeLayout
    /**
     * True only when the intent extra stored under TAG equals "FragmentCameraV0". It decides which
     * camera size list is loaded and what the version card offers.
     */
    internal var isOldVersion = false

    private lateinit var titleToolBar: TextView
    private lateinit var textShowSaveFolder: TextView
    private var containerTrash: CardView? = null
    private lateinit var spLanguage: AppCompatSpinner

    /**
     * Every lateinit view below is assigned in onCreate before initUI runs; reading one before
     * that throws.
     */
    internal lateinit var btVersion: Button
    private lateinit var containerVersion: CardView
    private lateinit var tvDuration: TextView
    private lateinit var containerDuration: CardView
    private lateinit var settingDefault: CardView
    private lateinit var containerAppInfo: CardView
    private lateinit var errVersion: TextView
    private lateinit var mAdView: AdView
    private lateinit var removeAds: CardView
    private lateinit var privacyPolicy:CardView


    private var rvSizeVideo: RecyclerView? = null
    private var tvTitlePreview: TextView? = null
    private var spAudio: AppCompatSpinner? = null
    private var adapterAudio: AdapterAudio? = null
    private var spSizePreview: Spinner? = null
    private var adapterSizePreview: AdapterSizePreview? = null

    /**
     * isOldVersion has to be read before AdapterCameraSize is built, because the adapter takes it
     * as a constructor argument.
     */
    private fun initUI() {
        isOldVersion = intent.getStringExtra(TAG).orEmpty() == "FragmentCameraV0"
        mDialogWarning = DialogWarning(this)
        adapterCameraSize = AdapterCameraSize(isOldVersion)

        rvSizeVideo?.setHasFixedSize(true)
        rvSizeVideo?.layoutManager = LinearLayoutManager(this)
        rvSizeVideo?.adapter = adapterCameraSize

        // The stored duration is read before the listeners are attached; a missing value counts as
        // unlimited.
        val timeVideo = Pref.getInt(this, "PREF_KEY_VIDEO_DURATION", DURATION_VIDEO_UNLIMITED)
        configSaveRoot()
        handlerEvent()
        createLanguage()

        // The old camera list is used in old-version mode or on API levels up to and including O.
        // Any other case is above O, which meets openCamera2's RequiresApi.
        if(isOldVersion || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            openCameraV0()
        }else{
            openCamera2()
        }

        containerTrash?.setOnClickListener {
            gotoActivityTrash()
        }
        removeAds.setOnClickListener {
            IntentCommon.openUrl(this, "https://play.google.com/store/apps/details?id=com.example.procamera")
        }

        privacyPolicy.setOnClickListener {
            IntentCommon.openUrl(this, "https://docs.example/privacy-policy.html")
        }

        containerDuration.setOnClickListener {
            // The picker reports the chosen duration, which is saved and shown straight away.
            DialogDurationPicker(this) { duration: Int ->
                Pref.putInt(this, "PREF_KEY_VIDEO_DURATION", duration)
                showTime(duration)
            }
        }

        settingDefault.setOnClickListener {
            // Once Pref.clear completes, the old-version flag is written as true again, so a reset
            // always returns to old-version mode before the CASE_CLEAR_APP result is sent.
            Pref.clear(this) {
                Pref.putBoolean(applicationContext, "KEY_USING_OLD_VERSION_125", true)
                restartApp(CASE_CLEAR_APP)
            }
        }

        containerAppInfo.setOnClickListener {
            IntentCommon.openUrl(this, "https://apps.example/camera-background-video-recorder/")
        }

        // Unlimited is shown as text; any other value is formatted by showTime.
        if (timeVideo == DURATION_VIDEO_UNLIMITED) {
            tvDuration.text = getString(R.string.unlimited)
        } else {
            showTime(timeVideo)
        }

        //Handle Audio
        adapterAudio = AdapterAudio(this)
        spAudio?.adapter = adapterAudio
        // The audio spinner stores the selected position itself, defaulting to 0.
        val itemSelectedPrefAudio = Pref.getInt(this, "PREF_KEY_TYPE_AUDIO", 0)
        spAudio?.setSelection(itemSelectedPrefAudio)
        spAudio?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Pref.putInt(applicationContext, "PREF_KEY_TYPE_AUDIO",position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        //Handle Audio end

        //Handle SizePreview
        adapterSizePreview = AdapterSizePreview(this)
        spSizePreview?.adapter = adapterSizePreview
        // Item 1 is selected only if the stored value equals item 1's value; any other stored
        // value, including the default 0, selects item 0.
        spSizePreview?.setSelection(if (Pref.getInt(this, "PREF_SIZE_PREVIEW", 0) == adapterSizePreview?.getItem(1)?.value) 1 else 0)
        spSizePreview?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The item's value is stored, not its position, which is why the selection above
                // compares values.
                val item = parent?.selectedItem as SizePreview?
                item?.let {
                    Pref.putInt(applicationContext, "PREF_SIZE_PREVIEW",it.value)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        //Handle SizePreview

        val prefTypeVibrate = Pref.getBoolean(this,"PREF_TYPE_VIBRATE",true)
        // Vibration defaults to on when nothing is stored, and each change is saved at once.
        vibrate?.isChecked = prefTypeVibrate
        vibrate?.setOnCheckedChangeListener { _, isChecked ->
            Pref.putBoolean(this, "PREF_TYPE_VIBRATE", isChecked)
        }
    }

    /**
     * Hides the preview-size controls, which apply only to the old camera path. The adapter is
     * only given the Camera2 size list when that list is not empty.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun openCamera2() {
        spSizePreview?.visibility = View.GONE
        tvTitlePreview?.visibility = View.GONE
        val listSize = Util.getListCameraV2(this)
        if(listSize.isNotEmpty()){
            adapterCameraSize?.submitList(listSize)
        }

    }

    /**
     * Shows the preview-size controls and always passes the old-API size list to the adapter, even
     * when that list is empty.
     */
    private fun openCameraV0(){
        tvTitlePreview?.visibility = View.VISIBLE
        spSizePreview?.visibility = View.VISIBLE
        val listSize = UtilV0.getListCameraV0(this)
        adapterCameraSize?.submitList(listSize)
    }


    private fun showNameSaveFolder(text: String?) {
        textShowSaveFolder.text = text
    }

    /**
     * Treats duration as seconds and drops any leftover seconds. For example, 5400 gives 90
     * minutes, so hours is 1 and mins is 30, shown as "1h30'"; 59 gives "0h0'". The unlimited
     * check comes after the text is built, so that constant never reaches the display.
     */
    internal fun showTime(duration: Int) {
        val minutes = duration / 60
        val hours = minutes / 60

        val mins = minutes % 60
        val timeText = "$hours" + "h" + mins + "'"
        if (duration == DURATION_VIDEO_UNLIMITED) {
            tvDuration.text = getString(R.string.unlimited)
        } else {
            tvDuration.text = timeText
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_setting)

        // This must happen before initUI, because the spinner's first callback uses this flag to
        // skip the restart.
        enableResetApp = false

        btBack = findViewById(R.id.back)
        titleToolBar = findViewById(R.id.title)
        spRootSave = findViewById(R.id.spRootSave)
        textShowSaveFolder = findViewById(R.id.tvFolderSave)
        spLanguage = findViewById(R.id.spLanguage)
        btVersion = findViewById(R.id.btVersion)
        containerVersion = findViewById(R.id.containerVersion)
        containerTrash = findViewById(R.id.containerTrash)

        // The trash entry is shown only on Android 11 (R) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            containerTrash?.visibility = View.VISIBLE
        } else {
            containerTrash?.visibility = View.GONE
        }

        containerDuration = findViewById(R.id.containerDuration)
        tvDuration = findViewById(R.id.tvDuration)
        containerAppInfo = findViewById(R.id.containerAppInfo)
        settingDefault = findViewById(R.id.settingDefault)

        errVersion = findViewById(R.id.errVersion)
        mAdView = findViewById(R.id.adview)

        removeAds = findViewById(R.id.removeAds)
        titleToolBar.text = getString(R.string.camera_setting)

        spAudio = findViewById(R.id.spAudio)

        vibrate = findViewById(R.id.vibrate)

        spSizePreview = findViewById(R.id.spSizePreview)
        tvTitlePreview = findViewById(R.id.tvTitlePreview)

        rvSizeVideo = findViewById(R.id.rvSizeVideo)
        privacyPolicy = findViewById(R.id.privacyPolicy)
        // initUI uses the views bound above, so it has to come after every findViewById.
        initUI()
        // The banner is created only after the ad view has been bound.
        AdsBanner(mAdView)
    }

    /**
     * Sets RESULT_OK, with the case as a true extra, for the caller and closes this screen.
     */
    fun restartApp(case: String) {
        // The caller reads the case name, CASE_ACTION_NORMAL or CASE_CLEAR_APP, as a boolean extra
        // to decide what to do next.
        val resultIntent = Intent()
        resultIntent.putExtra(case, true)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
