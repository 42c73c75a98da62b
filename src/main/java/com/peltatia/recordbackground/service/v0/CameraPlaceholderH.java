/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.peltatia.recordbackground.service.v0;

public final class CameraPlaceholderH {
}
