/*
 * Holds two recording constants: a byte limit of 134,217,728 and the key string FROM_SDCARD.
 */
package com.peltatia.recordbackground.service.v2;

import org.jetbrains.annotations.NotNull;

public final class RecordingConstants {
    /** 128 MiB */
    public static final long MAX_FILE_SIZE_BYTES = (long) (128 * 1024 * 1024);

    @NotNull 
    public static final String FROM_SDCARD_KEY = "FROM_SDCARD";
}
