package com.syroza.internetofthings.utility

// Kotlin entry points of the Java file facade StringExtensionsKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun String.put(charIndex: Int, newValue: Char): String = StringExtensionsKt.put(this, charIndex, newValue)

fun String.ss(startIndex: Int): String = StringExtensionsKt.ss(this, startIndex)

fun String.ss(startIndex: Int, endIndex: Int): String = StringExtensionsKt.ss(this, startIndex, endIndex)

fun String.toNoSpaceLower(): String = StringExtensionsKt.toNoSpaceLower(this)

fun String.toSentenceCase(): String = StringExtensionsKt.toSentenceCase(this)

@JvmName("putOf")
fun put(text: String, charIndex: Int, newValue: Char): String = StringExtensionsKt.put(text, charIndex, newValue)

@JvmName("toSentenceCaseOf")
fun toSentenceCase(text: String): String = StringExtensionsKt.toSentenceCase(text)
