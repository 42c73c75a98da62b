/*
 * Declares an empty final class; it has no members at all.
 */
package com.peltatia.recordbackground.home.camera;

public final class CameraHelper {

}
