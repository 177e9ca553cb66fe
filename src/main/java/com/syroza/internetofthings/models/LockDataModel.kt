/*
 * Holds a lock's serial number, device and user identity, and two-way auth PIN, with blank
 * defaults so an empty instance can be built.
 */
package com.syroza.internetofthings.models

data class LockDataModel(
    var serialNumber : String = "",
    var deviceId : String = "",
    var userId : Int = 0,
    var userName : String = "",
    var twoWayAuthPin : String = "",
    var flagStatus : String = ""
)
