/*
 * Holds two mutable flags, msgSentViaIot and msgSentViaTcp, each false until set.
 */
package com.syroza.internetofthings.utility

data class MessageSentData(var msgSentViaIot: Boolean = false, var msgSentViaTcp: Boolean = false)
