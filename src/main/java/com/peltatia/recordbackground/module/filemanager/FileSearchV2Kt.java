/*
 * Holds one private static log tag string and declares no methods.
 */
package com.peltatia.recordbackground.module.filemanager;

import org.jetbrains.annotations.NotNull;

public final class FileSearchV2Kt {

    @NotNull
    private static final String TAG = "FileSearch";
}
