/*
 * A serializable holder that groups appliance data under a room name and an identifier.
 */
package com.syroza.internetofthings.models

import java.io.Serializable

data class ApplTypeRoomModel(
    var roomName:String = "@$54321$@",
    var applIdentifire: String = "",
    var applianceDetailList: ArrayList<ApplianceData> = ArrayList()
) : Serializable
