/*
 * Declares a final class that has no fields or methods.
 */
package com.peltatia.recordbackground.home.video;

public final class VideoSupport {

}
