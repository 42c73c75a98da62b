package com.peltatia.recordbackground.service.v2;

import org.jetbrains.annotations.NotNull;

/**
 * Both fields hold the same string: CameraServiceV2's log tag and its notification channel.
 */
public final class CameraServiceConstants {

    @NotNull 
    public static final String CAMERA_SERVICE_TAG = "CameraService";

    @NotNull 
    public static final String CAMERA_SERVICE_NAME = "CameraService";
}
