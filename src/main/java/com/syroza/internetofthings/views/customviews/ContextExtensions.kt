package com.syroza.internetofthings.views.customviews

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.util.Locale

// Kotlin entry points of ContextExtKt: each one forwards to the single definition there, in the
// form its Kotlin callers use.

fun Fragment.getThemeResId(attrId: Int): Int? = ContextExtKt.getThemeResId(this, attrId)

fun Context.getThemeResId(attrId: Int): Int = ContextExtKt.getThemeResId(this, attrId)

@JvmName("getThemeResIdOf")
fun getThemeResId(context: Context, attrId: Int): Int = ContextExtKt.getThemeResId(context, attrId)

fun Fragment.getThemeColor(attrId: Int): Int? = ContextExtKt.getThemeColor(this, attrId)

fun Context.getThemeColor(attrId: Int): Int = ContextExtKt.getThemeColor(this, attrId)

fun Context.getColorRes(id: Int): Int = ContextExtKt.getColorRes(this, id)

fun Resources.currentLocale(): Locale = ContextExtKt.currentLocale(this)

@JvmName("currentLocaleOf")
fun currentLocale(resources: Resources): Locale = ContextExtKt.currentLocale(resources)

fun Fragment.currentLocale(): Locale = ContextExtKt.currentLocale(this)

fun Fragment.getViewModelProvider(): ViewModelProvider = ContextExtKt.getViewModelProvider(this)
