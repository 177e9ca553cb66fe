/*
 * Mutable data holder grouping an appliance's positions, status strings, type, adapter, curtain
 * command, message model and button action into one request.
 */
package com.syroza.internetofthings.models

data class RoomRequestModel @JvmOverloads constructor(
    var appPosition: Int = 0,
    var requestStatus: String = "",
    var currentStatus: String = "",
    var appType: String = "",
    var appGroupPos: Int = 0,
    var appAdapter: Any = Any(),
    var curtainCommand: String = "",
    var appMsgModel: ApplianceTcpIotMsgModel = ApplianceTcpIotMsgModel(),
    var buttonAction: String = "NA"
)
