/*
 * Static helper that returns the message text carried by a camera access exception.
 */
package com.peltatia.recordbackground.service.v2;

import android.hardware.camera2.CameraAccessException;

public final class CameraAccessMessages {

    public static final String getMessage(CameraAccessException exception){
        return exception.getMessage();
    }
}
