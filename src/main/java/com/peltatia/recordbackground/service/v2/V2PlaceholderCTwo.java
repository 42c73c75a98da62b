/*
 * Declares an empty final class that has no fields, methods or state.
 */
package com.peltatia.recordbackground.service.v2;

public final class V2PlaceholderCTwo {
}
