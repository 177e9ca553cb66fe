/*
 * Holds one device record as a serializable data class, with a device count, identifying strings,
 * network and status fields, and a force-local flag, each defaulted so callers can set only what
 * they know.
 */
package com.syroza.internetofthings.models

import java.io.Serializable

data class Master @JvmOverloads constructor(
        var devices: Int = 0,
        var deviceName: String = "NA",
        var serialNumber: String = "",
        var macId: String = "",
        var ipAddress: String = "NA",
        var wifiName: String = "NA",
        var wifiPassword: String = "NA",
        var moduleType: String = "NA",
        var activationStatus: String = "NA",
        var flagStatus: String = "NA",
        var activationDate: String = "NA",
        var version: String = "NA",
        var wMac: String = "NA",
        var respMethod: String = "NA",
        var connectedSince: String = "NA",
        var moduleForceLocal: Int = 0) : Serializable
