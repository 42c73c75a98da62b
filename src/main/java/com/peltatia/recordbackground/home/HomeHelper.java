/*
 * Declares a final class that holds no fields or methods.
 */
package com.peltatia.recordbackground.home;

public final class HomeHelper {

}
