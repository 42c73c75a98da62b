/*
 * Builds three fixed lookup tables once, in the static initializer, and hands them out through
 * getters; the tables are named back, front and other. Each table maps the four display rotation
 * constants to an angle in degrees. A caller picks a table through its getter, then looks up the
 * current rotation in it.
 */
package com.peltatia.recordbackground.service.v2;

import android.util.SparseIntArray;
import android.view.Surface;

import org.jetbrains.annotations.NotNull;

public final class CameraOrientationMaps {

    @NotNull 
    private static final String TAG = "CameraVideoHandler2";
    private static final int ANGLE_90 = 90;
    private static final int ANGLE_270 = 270;

    @NotNull
    private static final SparseIntArray BACK_ORIENTATIONS;
    @NotNull
    private static final SparseIntArray FRONT_ORIENTATIONS;
    @NotNull
    private static final SparseIntArray OTHER_ORIENTATIONS;

    @NotNull 
    public static final SparseIntArray getBackOrientations(){
        // Returns the shared table itself rather than a copy, so a caller that changes it changes
        // it for every later caller; the other two getters behave the same way.
        return BACK_ORIENTATIONS;
    }

    @NotNull 
    public static final SparseIntArray getFrontOrientations(){
        return FRONT_ORIENTATIONS;
    }

    @NotNull 
    public static final SparseIntArray getOtherOrientations(){
        return OTHER_ORIENTATIONS;
    }

    static {
        // Keys are appended in ascending rotation order. For example, the back table maps
        // ROTATION_180 to 270, while the front table maps the same key to 90.
        SparseIntArray orientations = new SparseIntArray();
        orientations.append(Surface.ROTATION_0, 90);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 270);
        orientations.append(Surface.ROTATION_270, 180);
        BACK_ORIENTATIONS = orientations;

        orientations = new SparseIntArray();
        orientations.append(Surface.ROTATION_0, 270);
        orientations.append(Surface.ROTATION_90, 180);
        orientations.append(Surface.ROTATION_180, 90);
        orientations.append(Surface.ROTATION_270, 0);
        FRONT_ORIENTATIONS = orientations;

        orientations = new SparseIntArray();
        orientations.append(Surface.ROTATION_0, 270);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 90);
        orientations.append(Surface.ROTATION_270, 0);
        OTHER_ORIENTATIONS = orientations;
    }
}
