/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.peltatia.recordbackground.module.video;

public final class VideoPlaceholderE {
}
