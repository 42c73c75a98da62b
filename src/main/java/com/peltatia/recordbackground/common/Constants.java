/*
 * Declares the two recording orientations, landscape and portrait, as an enum.
 */
package com.peltatia.recordbackground.common;

public final class Constants {
    public enum OrientationRecord {
        LANDSCAPE, PORTRAIT
    }
}
