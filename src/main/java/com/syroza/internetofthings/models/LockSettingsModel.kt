/*
 * Carries one lock's settings, keyed by serial number: light timing kept as strings, plus integer
 * mode, volume and light fields.
 */
package com.syroza.internetofthings.models

/**
 * Every field has a default, and flagStatus is the only nullable one.
 */
data class LockSettingsModel(
    var serialNumber: String = "",
    var lockLightStartTime: String = "",
    var lockLightEndTime: String = "",
    var lockLightDuration: String = "",
    var lockLightStatus: String = "",
    var passageMode: Int = 0,
    var controlVolume: Int = 0,
    var twoWayAuthenticationPinStatus: Int = 0,
    var vaccationMode: Int = 0,
    var doorLight: Int = 0,
    var flagStatus: String? = ""
)
