/*
 * Declares a final class that defines no fields or methods.
 */
package com.peltatia.recordbackground.module.dialog;

public final class DialogHelper {

}
