/*
 * Carries one recording event as a mutable integer code with optional message text, and is
 * Serializable. The nested enum names event kinds such as camera errors, storage and battery
 * warnings, and record requests.
 */
package com.peltatia.recordbackground.service

import java.io.Serializable

@Suppress("unused")
class RecordEvent(
    var code: Int,
    var message: String? = null
) : Serializable {
    /**
     * No conversion between these constants and code appears in this class.
     */
    enum class RecordEventType {
        ERROR_CAMERA_NO_PERMISSION_FOREGROUND,
        ERROR_CAMERA_OPEN_ERROR,
        ERROR_CAMERA_EVICTED,
        ERROR_CAMERA_RECORD,
        ERROR_CANNOT_ACCESS_THE_CAMERA,
        ERROR_CONFIGURE_FAILED,
        ERROR_CREATE_PATH,
        TIME_OUT_WAITING_TO_LOCK_CAMERA_OPENING,
        REQUEST_DESTROY_APP,
        REQUEST_OPEN_APP,
        RECORDING_VIDEO,
        RECORD_THE_VIDEO_COMPLETED,
        RE_RECORDING_VIDEO,
        LOW_STORAGE,
        BATTERY_LOW,
        FORCED_STOP_RECORD,
        SHOW_TIME_RECORD,
        SHOW_LIST_THUMBNAIL_VIDEO,
        REQUEST_START_RECORD,
        ALARM_START_RECORD
    }
}
