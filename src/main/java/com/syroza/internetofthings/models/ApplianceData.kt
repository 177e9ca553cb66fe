/*
 * Holds one appliance's identity, settings and state as mutable fields with defaults, and is
 * Serializable so a whole record can travel as one object.
 */
package com.syroza.internetofthings.models

import java.io.Serializable

data class ApplianceData @JvmOverloads constructor(
        var serialNumber: String = "",
        var applianceId: String = "",
        var applianceType: String = "NA",
        var powerModuleType: String = "NA",
        var applianceName: String = "NA",
        var applianceStatus: String = "NA",
        var roomId: String = "0000000000",
        var brand: String = "NA",
        var codeset: String = "NA",
        var duration: String = "NA",
        var dimmableStatus: Int = 0,
        var flagStatus: String = "",
        var wsmWiredChannelBuyStatus: String = "NA",
        var progress: Boolean = false,
        var doesAcOff: Boolean = false,
        var acOnOff: Int = 0,
        var acTemp: Int = 22,
        var acSwing: Int = 0,
        var acFan: Int = 0,
        var deviceName: String = "",
        var favButtons: String = "NA"
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it, and
     * copy() resets it to false.
     */
    var isChecked: Boolean = false
}
