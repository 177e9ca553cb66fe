/*
 * Holds UI settings keyed by a device id: position strings and their names, a theme, two layout
 * types and three integer flags defaulting to 1.
 */
package com.syroza.internetofthings.models

data class UiDataModel @JvmOverloads constructor(
    var deviceId: String = "NA",
    var scenePositions: String = "NA",

    var roomPositions: String = "NA",

    var selectedTheme: String = "Sunset 3D",
    var roomLayoutType: String = "LIST",
    var sceneLayoutType: String = "3GRID",

    var roomShowQuickBtn:Int = 1,
    var roomShowToolbar:Int = 1,
    var showRoomFavourites:Int = 1,
    var scenePositionNames: String = "NA",
    var roomPositionNames: String = "NA")
{

}
