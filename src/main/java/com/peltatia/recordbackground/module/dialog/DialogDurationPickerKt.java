/*
 * Holds two int constants: -1 for unlimited video duration, and a minute maximum of 60.
 */
package com.peltatia.recordbackground.module.dialog;

public final class DialogDurationPickerKt {
    public static final int DURATION_VIDEO_UNLIMITED = -1;
    public static final int MINUTE_MAX = 60 ;

}
