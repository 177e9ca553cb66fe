/*
 * Mutable data holder pairing a serial number and switch number with an assigned scene id, flag
 * status, appliance id, touch type and an optional TeachSceneToSceneControllerUtil.
 */
package com.syroza.internetofthings.models

import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil

/**
 * Most text fields default to "NA", but applianceId defaults to empty, and teachSceneUtil stays
 * null until set.
 */
data class SceneController @JvmOverloads constructor(
        var serialNumber: String = "NA",
        var switchNumber: Int = 0,
        var assignedSceneId: String = "NA",
        var flagStatus: String = "0",
        var applianceId: String = "",
        var touchType: Int = 1,
        var teachSceneUtil: TeachSceneToSceneControllerUtil? = null
)
