/*
 * Links an email to a device id; if no nickname is given, it defaults to "NA".
 */
package com.syroza.internetofthings.models

data class ParentAccountsModel(
    var email: String = "",
    var deviceId: String = "",
    var deviceNickname : String = "NA")
