/*
 * Sorts appliances into named groups and turns a room's appliances into a comma-separated order
 * string. addToApplianceGroupList loads each appliance from DatabaseManager and files it under the
 * group name that getApplianceGroupNameFromApplianceId derives from the ID's first two characters.
 * createApplianceIdListFromApplianceGroupList flattens such a map back into IDs. The two
 * createApplianceOrder functions share the same encoding loop, and the delete variant adjusts the
 * ID list first.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData


/**
 * The caller's map is changed in place and nothing is returned. A group that is already present
 * keeps its list, and new appliances are appended to it.
 */
fun addToApplianceGroupList(context: Context, applianceGroupList: HashMap<String, java.util.ArrayList<ApplianceData>>
                            , appliancesToAdd: Array<String>){
    val database = DatabaseManager(context)
    for(applianceId in appliancesToAdd){
        val appData = database.getAppliance(applianceId)
        
        // LI, RL and DL all map to "Lights", so those appliances share one group.
        var applianceGroupName = getApplianceGroupNameFromApplianceId(appData.applianceId)
        
        // Only WL and ML appliances get a group per device. For example, a WL appliance whose
        // deviceName is "Hall" goes into "Wireless channels-Hall".
        if("(WL|ML).*".toRegex().matches(appData.applianceId)) {
            applianceGroupName += "-" + appData.deviceName
        }
        
        if (applianceGroupList.containsKey(applianceGroupName)) {
            applianceGroupList[applianceGroupName]?.add(appData)
        } else {
            applianceGroupList.put(applianceGroupName, arrayListOf(appData))
        }
        
        Log.d("ApplianceAddedToGroup", "Appliance "+ applianceId + " added to Group " + applianceGroupName +" (totalGroupAppCount : "+ applianceGroupList.get(applianceGroupName)?.size +")")
    }
}


fun getApplianceGroupNameFromApplianceId(applianceId: String): String{
    var groupName = ""
    
    // An ID shorter than two characters makes substring throw. An unknown prefix falls through and
    // returns an empty name.
    when(applianceId.substring(0, 2)) {
        "FA" -> groupName = "Fan"
        "CM" -> groupName = "Curtains"
        "LI" -> groupName = "Lights"
        "PM" -> groupName = "Power appliances"
        "WR" -> groupName = "Wired channels"
        "WL" -> groupName = "Wireless channels"
        "ML" -> groupName = "MOODLIGHT"
        "RG" -> groupName = "RGB Lights"
        "RL" -> groupName = "Lights"
        "DL" -> groupName = "Lights"
    }
    
    return groupName
}

/**
 * IDs come out in the map's iteration order. For a HashMap this is not insertion order, though
 * each group's own list order is kept.
 */
fun createApplianceIdListFromApplianceGroupList(applianceGroupList: HashMap<String, java.util.ArrayList<ApplianceData>>): ArrayList<String>{
    val applianceIdList = ArrayList<String>()
    
    applianceGroupList.forEach { (k, v) ->
        v.forEach { appData ->
            applianceIdList.add(appData.applianceId)
        }
    }
    return applianceIdList
}

fun createApplianceOrder(db : DatabaseManager, room : RoomData): String{
    val list =
            if(room.roomId == "0000000000")
                db.getOtherRoomAppliances(room.roomId)
            else
                db.getAppliancesInRoom(room.roomId).map { a -> a.applianceId }
    
    
    Log.e("deletionUtil==","createApplianceOrder roomId = ${room.roomId}  list = ${list}")
    
                
    var newAppOrder = ""
    // Each category code is written once, the first time any ID contains it anywhere. WL, WR, ML,
    // RG and RL IDs are written in full every time. For example, LI01, FA02, LI03, WL04 gives
    // "LI,FA,WL04".
    list.forEach { applianceId ->

        if (applianceId.contains("LI") && !newAppOrder.contains("LI")) {
            newAppOrder += "LI" + ","
        }
        if (applianceId.contains("FA") && !newAppOrder.contains("FA")) {
            newAppOrder += "FA" + ","
        }
        if (applianceId.contains("PM") && !newAppOrder.contains("PM")) {
            newAppOrder += "PM" + ","
        }
        if (applianceId.contains("CM") && !newAppOrder.contains("CM")) {
            newAppOrder += "CM" + ","
        }
        if (applianceId.contains("DL") && !newAppOrder.contains("DL")) {
            newAppOrder += "DL" + ","
        }
        if (applianceId.contains("LK") && !newAppOrder.contains("LK")) {
            newAppOrder += "LK" + ","
        }

        if (".*(WL|WR|ML|RG|RL).*".toRegex().matches(applianceId)) {
            newAppOrder += applianceId + ","
        }
    }

    // Drops the single trailing comma. An empty list leaves an empty string.
    if (newAppOrder.length > 0 && newAppOrder[newAppOrder.length - 1] == ',') {
        newAppOrder = newAppOrder.substring(0, newAppOrder.length - 1)
    }

    return newAppOrder
}

fun createApplianceOrderWhenDeleteApp(db : DatabaseManager, room : RoomData, appId : String): String{
    var list = ArrayList<String>()
    
    // In the other room the deleted appliance is appended when absent. In a real room it is
    // removed, and list.remove drops only its first occurrence.
    if(room.roomId == "0000000000"){
        list = db.getOtherRoomAppliances(room.roomId)
        
        if(!list.contains(appId)){
            Log.e("deletionUtil==","createApplianceOrderWhenDeleteApp OTHER_ROOM does not contain current appliance = ${appId} So add it")
            list.add(appId)
        }
    }else{
        val roomWiseAppList = db.getAppliancesInRoom(room.roomId).map { a -> a.applianceId }
        list.addAll(roomWiseAppList)
        
        if(list.contains(appId)){
            Log.e("deletionUtil==","createApplianceOrderWhenDeleteApp roomId = ${room.roomId} contain current appliance = ${appId} So remove it")
            list.remove(appId)
        }
    }
    
    var newAppOrder = ""
    // Same encoding as createApplianceOrder, applied to the adjusted list.
    list.forEach { applianceId ->

        if (applianceId.contains("LI") && !newAppOrder.contains("LI")) {
            newAppOrder += "LI" + ","
        }
        if (applianceId.contains("FA") && !newAppOrder.contains("FA")) {
            newAppOrder += "FA" + ","
        }
        if (applianceId.contains("PM") && !newAppOrder.contains("PM")) {
            newAppOrder += "PM" + ","
        }
        if (applianceId.contains("CM") && !newAppOrder.contains("CM")) {
            newAppOrder += "CM" + ","
        }
        if (applianceId.contains("DL") && !newAppOrder.contains("DL")) {
            newAppOrder += "DL" + ","
        }
        if (applianceId.contains("LK") && !newAppOrder.contains("LK")) {
            newAppOrder += "LK" + ","
        }

        if (".*(WL|WR|ML|RG|RL).*".toRegex().matches(applianceId)) {
            newAppOrder += applianceId + ","
        }
    }

    if (newAppOrder.length > 0 && newAppOrder[newAppOrder.length - 1] == ',') {
        newAppOrder = newAppOrder.substring(0, newAppOrder.length - 1)
    }
    
    Log.e("deletionUtil==","createApplianceOrderWhenDeleteApp roomId = ${room.roomId}  After deleting appliance newAppOrder = ${newAppOrder}")
    
    return newAppOrder
}
