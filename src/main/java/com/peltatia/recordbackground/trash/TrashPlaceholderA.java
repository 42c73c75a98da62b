/*
 * Declares an empty final class; it holds no fields, methods or state.
 */
package com.peltatia.recordbackground.trash;

public final class TrashPlaceholderA {
}
