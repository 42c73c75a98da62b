package com.peltatia.recordbackground.module.permission

import android.Manifest
import android.os.Build

/**
 * What the recorders need: camera and microphone, and below Android Q write access to the public
 * DCIM folder that the gallery branch records into.
 */
val PERMISSIONS_REQUIRED: Array<String> =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

val CHECK_PERMISSIONS_AFTER_REQUIRED: Array<String> =
    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

/**
 * What the video list needs to see the gallery's videos.
 */
val PERMISSIONS_REQUIRED_STORAGE: Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
