package com.peltatia.recordbackground.service.v2;

import org.jetbrains.annotations.NotNull;

/**
 * Both private fields hold the same string and cannot be read outside this class.
 */
public final class CameraServiceConstants {

    @NotNull 
    private static final String CAMERA_SERVICE_TAG = "CameraService";

    @NotNull 
    private static final String CAMERA_SERVICE_NAME = "CameraService";
}
