package com.syroza.internetofthings.views.rule

/**
 * Values the rule's appliance rows write into their ApplianceData: the status to apply (on "1",
 * off "0") and whether the row is ticked.
 */
object SettingsConstants {
    const val TYPE_ON = "1"
    const val TYPE_OFF = "0"
    const val TYPE_CHECKED = true
    const val TYPE_UNCHECKED = false
}
