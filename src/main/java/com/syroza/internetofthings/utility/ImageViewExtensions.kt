package com.syroza.internetofthings.utility

import android.widget.ImageView

// Kotlin entry points of the Java file facade ImageViewExtKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun ImageView.setImageAttr(attr: Int) = ImageViewExtKt.setImageAttr(this, attr)

fun ImageView.setImageTint(color: Int) = ImageViewExtKt.setImageTint(this, color)

fun ImageView.setImageTintAttr(attr: Int) = ImageViewExtKt.setImageTintAttr(this, attr)

@JvmName("setImageAttrOf")
fun setImageAttr(imageView: ImageView, attr: Int) = ImageViewExtKt.setImageAttr(imageView, attr)
