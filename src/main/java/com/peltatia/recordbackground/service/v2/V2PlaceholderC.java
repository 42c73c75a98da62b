/*
 * Declares an empty final class; it holds no fields, methods or state.
 */
package com.peltatia.recordbackground.service.v2;

public final class V2PlaceholderC {
}
