/*
 * Holds one schedule's settings as mutable properties, with defaults standing in for unset values.
 */
package com.syroza.internetofthings.models

/**
 * Ids default to empty text, but sceneId and the other text fields default to "NA"; enabled is an
 * Int starting at 0.
 */
data class ScheduleData (

    var name: String = "NA",
    var scheduleId: String = "",
    var applianceId: String = "",
    var serialNumber: String = "NA",
    var applianceStatus: String = "NA",
    var executionDay: String = "NA",
    var enabled: Int = 0,
    var sceneId: String = "NA",
    var executionTime: String = "NA",
    var scheduleType: String = "NA",
    var flagStatus: String = "NA"

)
