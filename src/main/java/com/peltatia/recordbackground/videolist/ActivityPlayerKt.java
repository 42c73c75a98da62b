/*
 * Holds a single string constant, the key PLAYING_VIDEO, in a final class.
 */
package com.peltatia.recordbackground.videolist;

import org.jetbrains.annotations.NotNull;

public final class ActivityPlayerKt {

    @NotNull
    public static final String PLAYING_VIDEO = "PLAYING_VIDEO";
}
