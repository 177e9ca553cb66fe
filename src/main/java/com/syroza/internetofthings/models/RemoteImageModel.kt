/*
 * Holds a remote image's brand, type, codeset and name, with an optional Bitmap.
 */
package com.syroza.internetofthings.models

import android.graphics.Bitmap

data class RemoteImageModel @JvmOverloads constructor(
    var imageBrand: String = "",
    var imageType: String = "",
    var imageCodeset: String = "",
    var imageName: String = "",
    var bitmapCodeset: String = "",
    var bitmap: Bitmap? = null
)
