/*
 * Declares an empty final class with no fields or methods.
 */
package com.peltatia.recordbackground.home;

public final class HomeExtras {

}
