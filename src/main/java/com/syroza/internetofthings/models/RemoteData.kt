/*
 * Holds one remote-control record as ten mutable String fields.
 */
package com.syroza.internetofthings.models

/**
 * Every field defaults to an empty string, so the class can be built with no arguments.
 */
data class RemoteData (
    var type: String = "",
    var brand: String = "",
    var codeset: String = "",
    var function: String = "",
    var rawDataLength: String = "",
    var rawData: String = "",
    var fanStatus: String = "",
    var tempStatus: String = "",
    var frequency: String = "",
    var remotetype: String = ""
)
