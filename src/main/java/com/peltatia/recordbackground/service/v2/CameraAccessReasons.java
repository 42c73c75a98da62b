/*
 * Static helper that returns the integer reason code carried by a camera access exception.
 */
package com.peltatia.recordbackground.service.v2;

import android.hardware.camera2.CameraAccessException;

public final class CameraAccessReasons {

    public static final int getReason(CameraAccessException exception){
        return exception.getReason();
    }
}
