/*
 * Holds counts of each kind of channel on a module and converts them to and from a fixed code
 * string, where each two-letter tag is followed by a two-digit count. toString writes the tags in
 * the same order that the companion's pattern reads them, so from can parse what toString produces
 * whenever every count is between 0 and 99. getValueOf maps a tag to its count, and hasOnly builds
 * on it to test whether a module carries just one kind. fromSerialNumber starts from empty() and
 * fills in counts by matching fragments of a serial number.
 */
package com.syroza.internetofthings.models

import java.util.regex.Pattern

data class ModuleType @JvmOverloads constructor(
    var serialNumber: String = "",
    var lights: Int = 0,
    var dimmableLights: Int = 0,
    var fans: Int = 0,
    var powerModules: Int = 0,
    var wiredChannels: Int = 0,
    var wirelessChannels: Int = 0,
    var moodlight: Int = 0,
    var curtains: Int = 0,
    var sceneControllerSwitches: Int = 0,
    var rgbs: Int = 0,
    var lockModule: Int = 0,
    var rls: Int = 0
) : Cloneable {

    /**
     * Delegates to Object.clone and makes it public; implementing Cloneable is what keeps that
     * call from throwing CloneNotSupportedException.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Maps a two-letter tag to its count; any other tag, including an unknown or lowercase one,
     * falls through to 0.
     */
    fun getValueOf(type: String): Int {
        when (type) {
            "LK" -> return lockModule
            "LI" -> return lights
            "DL" -> return dimmableLights
            "RG" -> return rgbs
            "RL" -> return rls
            "CM" -> return curtains
            "FA" -> return fans
            "ML" -> return moodlight
            "SS" -> return sceneControllerSwitches
            "WL" -> return wirelessChannels
            "WR" -> return wiredChannels
            "PM" -> return powerModules
        }
        return 0
    }

    /**
     * Returns true only if the given tag's count is above zero and every other known tag's count
     * is zero; an unknown tag yields 0 and so false. Example: with lights 3 and all else 0,
     * hasOnly "LI" is true and hasOnly "FA" is false.
     */
    infix fun hasOnly(type: String): Boolean {
        if (getValueOf(type) > 0) {
            // Must list all twelve tags that getValueOf knows, or a nonzero count under a missing
            // tag would be ignored.
            val list = arrayListOf("LI","DL","FA","PM","CM","WR","WL", "ML", "SS", "RG", "LK", "RL")
            // Drops the tested tag so that only the other tags are checked.
            list.remove(type)
            for (key in list) {
                if (getValueOf(key) > 0) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun toString(): String {
        // A count above 99 prints three digits, which MODULE_TYPE_PATTERN would then reject when
        // parsed back.
        return String.format(
            "LI%02dDL%02dFA" + "%02dPM%02dWR" + "%02dWL%02dML" + "%02dCM%02dSS%02dRG%02dLK%02dRL%02d",
            lights,
            dimmableLights,
            fans,
            powerModules,
            wiredChannels,
            wirelessChannels,
            moodlight,
            curtains,
            sceneControllerSwitches,
            rgbs,
            lockModule,
            rls
        )
    }
    companion object {
        /**
         * Requires exactly two digits after each tag, in this fixed order; capture groups 1 to 12
         * follow the same order.
         */
        private val MODULE_TYPE_PATTERN = Pattern.compile(
            "LI"
                    + "([0-9]{2})"
                    + "DL"
                    + "([0-9]{2})"
                    + "FA"
                    + "([0-9]{2})"
                    + "PM"
                    + "([0-9]{2})"
                    + "WR"
                    + "([0-9]{2})"
                    + "WL"
                    + "([0-9]{2})"
                    + "ML"
                    + "([0-9]{2})"
                    + "CM"
                    + "([0-9]{2})"
                    + "SS"
                    + "([0-9]{2})"
                    + "RG"
                    + "([0-9]{2})"
                    + "LK"
                    + "([0-9]{2})"
                    + "RL"
                    + "([0-9]{2})"
        )

        /**
         * The result's serialNumber stays empty because from never sets it.
         */
        fun empty(): ModuleType {
            return from("LI00DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00RL00")
        }

            fun from(moduleString: String): ModuleType {
            var modifiedString = moduleString
            // Strings written without the RL tag get "RL00" appended so they still match; for
            // example, a string ending "LK00" becomes one ending "LK00RL00".
            if (!moduleString.contains("RL")) {
                modifiedString += "RL00"
            }
            val matcher = MODULE_TYPE_PATTERN.matcher(modifiedString)
            // matches() needs the whole string to fit, so any extra or missing characters make it
            // fail and reach the throw.
            if (matcher.matches()) {
                val moduleTypeMatch = matcher.toMatchResult()
                val type = ModuleType()
                // Each group holds exactly two digits, so toInt cannot fail here.
                type.lights = moduleTypeMatch.group(1).toInt()
                type.dimmableLights = moduleTypeMatch.group(2).toInt()
                type.fans = moduleTypeMatch.group(3).toInt()
                type.powerModules = moduleTypeMatch.group(4).toInt()
                type.wiredChannels = moduleTypeMatch.group(5).toInt()
                type.wirelessChannels = moduleTypeMatch.group(6).toInt()
                type.moodlight = moduleTypeMatch.group(7).toInt()
                type.curtains = moduleTypeMatch.group(8).toInt()
                type.sceneControllerSwitches = moduleTypeMatch.group(9).toInt()
                type.rgbs = moduleTypeMatch.group(10).toInt()
                type.lockModule = moduleTypeMatch.group(11).toInt()
                type.rls = moduleTypeMatch.group(12).toInt()
                return type
            }

            throw Exception("Module String Invalid $modifiedString")
        }

        /**
         * Branches are tried in order and the first fragment found wins, so a serial containing
         * two fragments takes the earlier branch; a serial matching none returns all zeros. The
         * serialNumber field is not set on the result.
         */
        fun fromSerialNumber(serialNumber: String): ModuleType {
            val moduleType = ModuleType.empty()

            if (serialNumber.contains("lfm")) {
                moduleType.lights = 3
                moduleType.fans = 1
                // Everything from index 5 on must parse as an Int; a shorter string or a non-digit
                // throws. A value of 10003501 or more adds 3 dimmable lights, while 10003500 does
                // not.
                val endPart = serialNumber.substring(5)
                val endPartInt = endPart.toInt()
                if (endPartInt >= 10003501) {
                    moduleType.dimmableLights = 3
                }
            } else if (serialNumber.contains("srm")) {
                moduleType.wirelessChannels = 10
                moduleType.moodlight = 1
            } else if (serialNumber.contains("ccm")) {
                moduleType.curtains = 4
                // The character at index 6 decides: '2' gives 2 curtains, and anything else keeps
                // 4.
                if (serialNumber[6] != '2') return moduleType
                moduleType.curtains = 2
            } else if (serialNumber.contains("c2m")) {
                moduleType.curtains = 2
            } else if (serialNumber.contains("l2m")) {
                moduleType.lights = 2

                val endPart = serialNumber.substring(5)
                val endPartInt = endPart.toInt()
                // The threshold is 10002501 here, compared with 10003501 in the "lfm" branch.
                if (endPartInt >= 10002501) {
                    moduleType.dimmableLights = 2
                }
            } else if (serialNumber.contains("wsm")) {
                moduleType.wiredChannels = 4
                moduleType.wirelessChannels = 6
            } else if (serialNumber.contains("wrm")) {
                // The single character at index 5 is read as the wired channel count; a non-digit
                // throws NumberFormatException.
                val wiredChannels = serialNumber[5].toString().toInt()
                moduleType.wiredChannels = wiredChannels
            } else if (serialNumber.contains("slm")) {
                moduleType.lockModule = 1
            } else if (serialNumber.contains("4lm")) {
                moduleType.lights = 4
            } else if (serialNumber.contains("2lm")) {
                moduleType.lights = 2
            } else if (serialNumber.contains("gsm")) {
                moduleType.powerModules = 1
            } else if (serialNumber.contains("1cm")) {
                moduleType.rls = 1
            } else if (serialNumber.contains("3cm")) {
                moduleType.rgbs = 1
            } else if (serialNumber.contains("mrm")) {
                moduleType.wirelessChannels = 10
            }else if(serialNumber.contains("s4m")){
                moduleType.sceneControllerSwitches = 4
            }
            return moduleType
        }
    }
}
