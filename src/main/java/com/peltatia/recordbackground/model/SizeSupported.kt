package com.peltatia.recordbackground.model

/**
 * A video size a camera can record: width x height in pixels and the CamcorderProfile quality.
 */
data class SizeSupported(
    val width: Int,
    val height: Int,
    val quality: Int,
    val name: String = ""
)
