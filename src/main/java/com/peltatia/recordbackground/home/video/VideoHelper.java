/*
 * Declares an empty final class containing no members of any kind.
 */
package com.peltatia.recordbackground.home.video;

public final class VideoHelper {

}
