/*
 * Holds one network's name, strength, channel and MAC id, and maps the strength to a colour
 * attribute, a label and an icon, where higher (less negative) values rank better.
 */
package com.syroza.internetofthings.utility

import com.syroza.internetofthings.R

data class Wifi(
        var name: String,
        var strength: Int,
        var channel: String,
        var macId: String
) {
    /**
     * Bands are checked from strongest down: -70 falls in the very good band, -88 in the weak
     * band, and anything below -90 is very weak.
     */
    val strengthColorRes: Int
        get() = if (strength >= -65) R.attr.wifiStrengthExcellentTextColor
        else if (strength >= -75) R.attr.wifiStrengthVeryGoodTextColor
        else if (strength >= -85) R.attr.wifiStrengthGoodTextColor
        else if (strength >= -90) R.attr.wifiStrengthWeakTextColor
        else R.attr.wifiStrengthVeryWeakTextColor

    val strengthStringRes: Int
        get() = if (strength >= -65) R.string.excellent
        else if (strength >= -75) R.string.very_good
        else if (strength >= -85) R.string.good
        else if (strength >= -90) R.string.weak
        else R.string.very_weak

    /**
     * Uses only three icons: -70 gets the good icon, as does -80, and -88 gets the very weak one.
     */
    val wifiStrengthImage: Int
        get() = if (strength >= -65) R.attr.wifiStrengthExcellentIcon
        else if (strength >= -75) R.attr.wifiStrengthGoodIcon
        else if (strength >= -85) R.attr.wifiStrengthGoodIcon
        else R.attr.wifiStrengthVeryWeakIcon
}
