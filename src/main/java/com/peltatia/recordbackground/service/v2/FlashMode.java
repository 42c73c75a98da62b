/*
 * Enumerates two flash settings, NO_FLASH and ALWAYS_FLASH, with no attached data.
 */
package com.peltatia.recordbackground.service.v2;

public enum FlashMode {
    NO_FLASH,
    ALWAYS_FLASH
}
