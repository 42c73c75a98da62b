/*
 * Declares a final class with no fields and no methods.
 */
package com.peltatia.recordbackground.home.video;

public final class VideoUtils {

}
