/*
 * Links a widget id to an appliance id and that appliance's status, all as strings.
 */
package com.syroza.internetofthings.models

data class WidgetApplianceDataModel(
    var widgetId: String = "",
    var applianceId: String = "",
    var applianceStatus: String = ""
)
