package com.syroza.internetofthings.utility

import android.widget.ImageView

// Kotlin entry points of the Java file facade ImageViewExtKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun ImageView.setImageAttr(i: Int) = ImageViewExtKt.setImageAttr(this, i)

fun ImageView.setImageTint(i: Int) = ImageViewExtKt.setImageTint(this, i)

fun ImageView.setImageTintAttr(i: Int) = ImageViewExtKt.setImageTintAttr(this, i)

@JvmName("setImageAttrOf")
fun setImageAttr(imageView: ImageView, i: Int) = ImageViewExtKt.setImageAttr(imageView, i)
