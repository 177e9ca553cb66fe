/*
 * Holds one user's access entry for a lock keyed by serialNumber, with two fingerprint values, a
 * passcode and a time slot.
 */
package com.syroza.internetofthings.models

/**
 * Numeric fields default to 0, userName to "NA", and serialNumber and timeSlot to empty strings.
 */
data class LockAccessDataModel(var serialNumber: String = "", var userId: Int = 0, var userName: String = "NA",
                          var fingerPrint1: Int = 0, var fingerPrint2: Int = 0, var passCode: Int = 0,
                          var enabled: Int = 0, var tempAccess: Int = 0, var app: Int = 0, var statusFp: Int = 0,
                          var statusPc: Int = 0, var timeSlot: String = "")
