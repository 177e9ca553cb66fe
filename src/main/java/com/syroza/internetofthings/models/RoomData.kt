/*
 * Describes a room and its appliance types as one Serializable value.
 */
package com.syroza.internetofthings.models

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializing needs every ApplTypeRoomModel in the list to be Serializable too.
 */
data class RoomData @JvmOverloads constructor(
    var roomId: String = "",
    var name: String = "NA",
    var imageDetail: String = "NA",
    var imageFromGallery: Int=0,
    var backgroundColor: String = "NA",
    var flagSatus: String = "NA",
    var applianceOrder: String = "",
    var favouriteScene: String = "NA",
    var applTypeArrayList: ArrayList<ApplTypeRoomModel> = ArrayList()
):Serializable
