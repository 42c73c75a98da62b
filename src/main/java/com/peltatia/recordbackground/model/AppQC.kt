/*
 * Pairs a piece of content text with a URL as an immutable value.
 */
package com.peltatia.recordbackground.model

data class AppQC(val content: String, val url: String)
