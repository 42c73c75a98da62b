/*
 * Pairs a display name with an integer value, compared by identity.
 */
package com.peltatia.recordbackground.model

class SizePreview(val name: String, val value: Int)
