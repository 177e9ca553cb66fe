/*
 * Holds one appliance log event; any field not supplied defaults to the text "NA".
 */
package com.syroza.internetofthings.models

data class ApplianceLogsModel(
    var eventDate: String = "NA",
    var eventTime: String = "NA",
    var action: String = "NA",
    var actionBy: String = "NA",
    var actionTarget: String = "NA",
    var assignedRoom: String = "NA",
    var applianceId: String = "NA"
)
