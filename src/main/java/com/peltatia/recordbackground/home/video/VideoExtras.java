/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.peltatia.recordbackground.home.video;

public final class VideoExtras {

}
