/*
 * Collects app-wide constants: the relative video folder path, defaults, integer message and
 * request codes, and string keys for preferences, intents and broadcasts. For each key, the string
 * value rather than the field name identifies the entry. Renaming a field is therefore harmless,
 * while editing a literal detaches any data saved under the old string.
 */
package com.peltatia.recordbackground.common;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;

public final class ConstantsKt {
    /**
     * Environment.DIRECTORY_DCIM is the plain name DCIM, so on Android this resolves to the
     * relative path DCIM/AVideoBackground. It repeats FOLDER_NAME_ROOT as a separate literal, so
     * changing one leaves the other as it was.
     */
    private static final String PATH_FOLDER_VIDEO = (Environment.DIRECTORY_DCIM + File.separator+"AVideoBackground");

    public static final String getPATH_FOLDER_VIDEO() {
        return PATH_FOLDER_VIDEO;
    }

    public static final String KEY_PREF_SMAILL = "KEY_PREF_SMAILL";
    public static final boolean VIBRATE_DEFAULT = true;
    public static final boolean OLD_VERSION_DEFAULT = true;
    public static final long ALARM_DEFAULT = -1;

    public static final int VERSION_APP = 125;
    public static final int MARGIN = 4;
    /**
     * These two equal the platform's back-facing and front-facing camera ids from the
     * android.hardware.Camera API.
     */
    public static final int CAMERA_SAU = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_TRUOC = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Codes 1 to 5 and 7 are distinct from each other and from 100 and 101 below. A new code must
     * avoid all of them if it shares a channel with them.
     */
    public static final int SHOOTING = 1;
    public static final int SEND_CHANGE_CAMERA = 2;
    public static final int SEND_SELECTED_FLASH = 3;
    public static final int SEND_SELECTED_HARD_BUTTON = 4;
    public static final int SEND_RESIZE_PREVIEW = 5;
    public static final int REQUEST_SHARE = 7;
    public static final String BROADCAST_ALARM_NOTIFICATION = "com.mayquay.camerabimat.CAMERA_NOTIFICATION_ALARM";
    public static final String BROADCAST_ALARM_NOTIFICATION_WORK_ALARM = "BROADCAST_ALARM_NOTIFICATION_WORK_ALARM";
    public static final String ERROR_EVICTED_CAMERA = "ERROR_EVICTED_CAMERA";
    public static final String PREF_KEY_ERROR_EVICTED_CAMERA = "PREF_KEY_ERROR_EVICTED_CAMERA";
    /**
     * The stored string is KET_RECORD_STATUS, which differs from the field name; keep the literal
     * unchanged to read existing values.
     */
    public static final String KEY_RECORD_STATUS = "KET_RECORD_STATUS";
    public static final String V0_KEY_PREF_RECODING_STATUS = "V0_KEY_PREF_RECODING_STATUS";

    public static final String PREF_KEY_IS_ALARM = "PREF_KEY_IS_ALARM";
    public static final String PREF_LOCK = "PREF_LOCK";
    public static final String PREF_DURATION_START = "PREF_DURATION_START";
    public static final String KEY_TYPE_CAMERA_V0 = "KEY_TYPE_CAMERA_V0";
    public static final String KEY_NAME_OPEN_FROM_TRASH = "KEY_NAME_TRASH";
    public static final String KEY_SHOW_PREVIEW = "KEY_SHOW_PREVIEW";
    public static final String KEY_IS_USING_FLASH_V0 = "KEY_IS_USING_FLASH_V0";
    public static final String KEY_IS_USING_BUTTON_HARD = "KEY_IS_USING_BUTTON_HARD";
    public static final String KEY_GET_POSITION_PREVIEW_X ="KEY_GET_POSITION_PREVIEW_X";
    public static final String KEY_GET_POSITION_PREVIEW_Y ="KEY_GET_POSITION_PREVIEW_Y";

    public static final String PREF_SELECT_CAMERA_QUALITY = "PREF_SELECT_CAMERA_QUALITY";
    public static final String PREF_SELECT_CAMERA_QUALITY_V0 = "PREF_SELECT_CAMERA_QUALITY_V0";

    public static final int MINUTE_ADD = 5;
    public static final String PREF_KEY_VIDEO_DURATION = "PREF_KEY_VIDEO_DURATION";
    public static final String KEY_FUNC_CAMERA = "KEY_FUNC_CAMERA";

    public static final int START_RECORD = 100;
    public static final int STOP_RECORD = 101;

    public static final String KEY_NAME_FROM_URI = "KEY_NAME_FROM_URI";
    public static final String KEY_TYPE_EDIT ="KEY_TYPE_EDIT";
    public static final int FUNC_VIDEO = 0;
    public static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    /**
     * The literal embeds 125, the same number as VERSION_APP, but is not built from it, so
     * changing VERSION_APP leaves this key unchanged.
     */
    public static final String KEY_USING_OLD_VERSION = "KEY_USING_OLD_VERSION_125";
    public static final String KEY_GET_URL= "KEY_GET_URL";
    public static final String KEY_SAVE_PATH_SHOOTING = "KEY_SAVE_PATH_SHOOTING";
    public static final String KEY_SAVE_ROOT = "KEY_SAVE_ROOT";
    public static final String PREF_KEY_TYPE_AUDIO = "PREF_KEY_TYPE_AUDIO";
    public static final String PREF_TYPE_VIBRATE = "PREF_TYPE_VIBRATE";
    public static final String PREF_KEY_GET_ID_CAMERA = "PREF_KEY_GET_ID_CAMERA";
    public static final String KEY_HARD_BUTTON = "KEY_HARD_BUTTON";
    public static final String PREF_PASSWORD = "PREF_PASSWORD";
    public static final String PREF_PLAYER_ORIENTATION = "PREF_PLAYER_ORIENTATION";
    public static final String PREF_ORIENTATION = "PREF_ORIENTATION";
    public static final String PREF_SIZE_PREVIEW = "PREF_SIZE_PREVIEW";
    public static final String PREF_SEEK_TO = "PREF_SEEK_TO";
    public static final String PREF_KEY_lIST_VIDEO_ROOT = "PREF_KEY_lIST_VIDEO_ROOT";
    public static final String PREF_MAX_RANDOM = "PREF_MAX_RANDOM";
    public static final String FOLDER_NAME_ROOT = "AVideoBackground";
    public static final String PREF_NEW_VIDEO_AVAILABLE = "PREF_NEW_VIDEO_AVAILABLE";
    public static final String PREF_NEW_VIDEO_GALLERY = "PREF_NEW_VIDEO_GALLERY";
    public static final String PREF_NEW_VIDEO_SDCARD = "PREF_NEW_VIDEO_SDCARD";
    public static final String PREF_NEW_VIDEO_TEMPORARY = "PREF_NEW_VIDEO_TEMPORARY";
    /**
     * The key string ends in NEW2, so it differs from the field name.
     */
    public static final String PREF_KEY_SHOW_HELP_NEW = "PREF_KEY_SHOW_HELP_NEW2";
    /**
     * Reuses -1, the same sentinel as ALARM_DEFAULT, but as an int rather than a long.
     */
    public static final int EVENT_DEFAULT = -1;
}
