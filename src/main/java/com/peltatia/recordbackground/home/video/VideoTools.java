/*
 * Declares an empty final class; no members are defined here.
 */
package com.peltatia.recordbackground.home.video;

public final class VideoTools {

}
