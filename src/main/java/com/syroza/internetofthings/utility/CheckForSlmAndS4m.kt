package com.syroza.internetofthings.utility

import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager

class CheckForSlmAndS4m(val dbManager: DatabaseManager){
    
    // check if the room list contain only one room i.e. no any configured room // check if the selected room is OTHER APPLIANCE room
    // returns true if a module in the 'other appliance' room has anything other than a lock
    
    fun isOnlyLockModule(): Boolean {
        // Only the case of a single room with id "0000000000" is examined. Any other room setup
        // returns false.
        val roomCount: Int = dbManager.roomCount
        Log.e("room==", " total roomCount = "+roomCount)
        if (roomCount == 1) {
            // Indexing [0] assumes allRooms holds the room counted by roomCount.
            val firstRoom = dbManager.allRooms[0]
            if (firstRoom.roomId == "0000000000") {

                val appList : List<String> = dbManager.getDistinctSerialNumbersFromRoomId("0000000000")
                if (appList.isNotEmpty()) {
                    
                    for (deviceSerialNum in appList) {
                        val mdType = dbManager.getModuleType(deviceSerialNum)
                        // Returns at the first module that is not lock-only. An empty room falls
                        // through to false.
                        if (!mdType.hasOnly("LK")) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }
    
    
    // check if the room list contain only one room i.e. no any configured room,
    // check if the selected room is OTHER APPLIANCE room
    // returns false if no module in that room has any of the counted appliances
    
    fun isOtherAppliancesInRoom(callFrom : String = "NA"): Boolean {
        // The default is the reverse of isOnlyLockModule. More than one room, or a sole room other
        // than "0000000000", returns true. False comes only when that sole room has no module with
        // a counted appliance, including an empty room.
        val roomCount: Int = dbManager.roomCount
        Log.e("room==", " total roomCount = "+roomCount)
        if (roomCount == 1) {
            val firstRoom = dbManager.allRooms[0]
            if (firstRoom.roomId == "0000000000") {

                val appList : List<String> = dbManager.getDistinctSerialNumbersFromRoomId("0000000000")
                if (appList.isNotEmpty()) {
                    
                    for (deviceSerialNum in appList) {
                        val mdType = dbManager.getModuleType(deviceSerialNum)
                        // MODULE_SETTINGS also counts sceneControllerSwitches. Other callers treat
                        // a module that has only those as having nothing.
                        if(callFrom == "MODULE_SETTINGS"){
                            if ((mdType.lights > 0) || (mdType.dimmableLights > 0) || (mdType.fans > 0) || (mdType.powerModules > 0) || (mdType.curtains > 0) || (mdType.wirelessChannels > 0) || (mdType.wiredChannels > 0) || (mdType.moodlight > 0) || (mdType.rgbs > 0) || (mdType.rls > 0) || (mdType.sceneControllerSwitches > 0)) {
                                return true
                            }
                        }else {
                            if ((mdType.lights > 0) || (mdType.dimmableLights > 0) || (mdType.fans > 0) || (mdType.powerModules > 0) || (mdType.curtains > 0) || (mdType.wirelessChannels > 0) || (mdType.wiredChannels > 0) || (mdType.moodlight > 0) || (mdType.rgbs > 0) || (mdType.rls > 0)) {
                                return true
                            }
                        }
                        
                    }
                }
                return false
            }
        }
        return true
    }
}
