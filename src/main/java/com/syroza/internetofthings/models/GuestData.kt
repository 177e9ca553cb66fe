/*
 * Holds one guest's credentials, contact details, validity and flag status, all as strings.
 */
package com.syroza.internetofthings.models

/**
 * All properties are mutable and default to empty strings.
 */
data class GuestData(
    var guestId: String = "",
    var name: String = "",
    var passWord: String = "",
    var validity: String = "",
    var guestDevices: String = "",
    var guestEmailId: String = "",
    var guestMobileNumber: String = "",
    var flagStatus: String = ""
)
