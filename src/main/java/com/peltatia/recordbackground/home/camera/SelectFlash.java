/*
 * Lists two flash choices: no flash, or flash always on.
 */
package com.peltatia.recordbackground.home.camera;

public enum SelectFlash {
    NO_FLASH,ALWAYS_FLASH
}
