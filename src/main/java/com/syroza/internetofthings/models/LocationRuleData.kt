/*
 * Holds one location rule's settings: the device, appliance or scene it names, and its execution
 * type and status values.
 */
package com.syroza.internetofthings.models

/**
 * Text fields default to "NA", except ruleId, which is empty, and flagStatus, which is the string
 * "0"; enabled defaults to 0.
 */
data class LocationRuleData(var ruleId: String = "", var deviceId: String = "NA"
, var name: String = "NA", var ruleFor: String = "NA", var whatToDo: String = "NA"
, var syncDevices: String = "NA", var executionType: String = "NA", var applianceId: String = "NA"
, var serialNumber: String = "NA", var applianceStatus: String = "NA", var sceneId: String = "NA"
, var enabled: Int = 0, var flagStatus: String = "0")
