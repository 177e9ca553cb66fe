/*
 * Keeps one 11-character flag per device, one character for each synced table, and sets a
 * character to '1' when that table has changed. updateDownloadStatus marks the named tables in the
 * current device's flag. updateDownloadStatForAllDevIdsAsPerCurrDevId then copies those marks onto
 * every other device's flag with a per-position OR. It leaves existing '1's as they are, and it
 * skips devices whose flag is all '4' or has a different length from the current one.
 */
package com.syroza.internetofthings.utility

import android.util.Log

import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.DeviceIdSatus

class DownloadStatusStringUtil {

    fun updateDownloadStatForAllDevIdsAsPerCurrDevId(dbManager : DatabaseManager){
        val currentDeviceId = dbManager.currentDeviceId
        val flagStatusForCurrDevice = dbManager.getDeviceIdDownloadFlag(currentDeviceId)
        val allDeviceIdDataList = dbManager.deviceIdStatusData

        for(devIdData in allDeviceIdDataList){

            // Rows with no id and the current device itself are skipped, so only other devices
            // take on its marks.
            if (devIdData.deviceId != null && devIdData.deviceId != currentDeviceId){

                val flagStatusForDevId: String
                val flgStaDevId: List<String>

                if (devIdData.flagStatus != null && devIdData.flagStatus!!.length == 11){

                    // A device whose flag is all '4' keeps it as it is.
                    if (devIdData.flagStatus == "44444444444") {
                        continue
                    }

                    flgStaDevId = trimmedParts(devIdData.flagStatus!!)
                    val flgStaCurrDev = trimmedParts(flagStatusForCurrDevice)

                    // Flags of different lengths are not merged, so mergeFlags never indexes past
                    // the shorter list.
                    if(flgStaCurrDev.size != flgStaDevId.size)
                        continue

                    flagStatusForDevId = mergeFlags(flgStaCurrDev, flgStaDevId)

                } else {
                    // A missing or wrongly sized flag is merged as if it were all zeros, so the
                    // device ends up with exactly the current device's marks.
                    flgStaDevId = trimmedParts("00000000000")
                    val flgStaCurrDev = trimmedParts(flagStatusForCurrDevice)

                    if (flgStaCurrDev.size != flgStaDevId.size)
                        continue

                    flagStatusForDevId = mergeFlags(flgStaCurrDev,flgStaDevId)
                }

                dbManager.updateDownloadStatusForDeviceId(devIdData.deviceId!!,flagStatusForDevId)
            }
        }
    }

    fun updateDownloadStatus(dbManager:DatabaseManager,tableList: ArrayList<String>) {

        // Adds to the caller's list, so the device-status table is always marked and the list is
        // never empty.
        tableList.add("deviceIdStatus")
        val devId = dbManager.currentDeviceId

        //get device id data for current device from deviceIdsatus table
        val allDeviceIdDataList: List<DeviceIdSatus> = ArrayList()
        (allDeviceIdDataList as ArrayList<DeviceIdSatus>).add(dbManager.getDeviceIdStatusDataForDeviceId(devId))

        //set download flag of tableList form deviceId_status_data
        if (tableList.size > 0 && allDeviceIdDataList.isNotEmpty()) {
            for (deviceIdStatusData in allDeviceIdDataList) {

                //concat flag status from deviceIdStatusData
                var flagStatusBuilder = StringBuilder()
                flagStatusBuilder.append((deviceIdStatusData.flagStatus as String?).toString())

                // a missing or malformed flag status is replaced by the default one
                if (deviceIdStatusData.flagStatus == null || deviceIdStatusData.flagStatus!!.length != 11) {
                    Log.e("Exception", "deviceType = ${deviceIdStatusData.deviceType} flagStatus = ${deviceIdStatusData.flagStatus} deviceId = ${deviceIdStatusData.deviceId} \nWRONG FLAG STATUS SO SET DEFAULT IS = 00000000000")
                    flagStatusBuilder = StringBuilder("00000000000")
                }

                //update flag status by replacing '1' at particular position which table data is changed.
                for (st in tableList) {
                    var index = 0
                    // Each table name maps to a fixed position, e.g. ["roomData",
                    // "deviceIdStatus"] on "00000000000" gives "10001000000"; unknown names are
                    // skipped.
                    when (st) {
                        "deviceIdStatus" -> index = 0
                        "profile" -> index = 1
                        "master" -> index = 2
                        "appliancesData" -> index = 3
                        "roomData" -> index = 4
                        "sceneData" -> index = 5
                        "scheduleData" -> index = 6
                        "locationRuleData" -> index = 7
                        "guestData" -> index = 8
                        "lockData" -> index = 9
                        "linkedAccountsData" -> index = 10
                        else -> continue
                    }
                    //set 1 to flag status for particular table data
                    flagStatusBuilder.setCharAt(index, '1')
                }

                val newFlagStatus = flagStatusBuilder.toString()

                //update the newFlagStatus into database
                dbManager.updateDownloadStatusForDeviceId(deviceIdStatusData.deviceId!!, newFlagStatus)
            }
        } else {
            Log.e("Exception", "Value not updated in db in DownloadStatusStringUtil tableList.size = ${tableList.size} && allDeviceIdDataList.size = ${allDeviceIdDataList.size}")
        }
    }

    private fun trimmedParts(flagStatus: String) : List<String>{

        // Splits before every character except the first, giving one-character strings; the
        // backward scan drops any empty trailing entries the split leaves, e.g. "101" gives
        // ["1","0","1"].
        val parts = Regex("(?!^)").split(flagStatus, 0)

        if (parts.isNotEmpty()) {
            for (i in parts.indices.reversed()) {
                if (parts[i].isNotEmpty()) {
                    return parts.take(i + 1)
                }
            }
        }

        return listOf()
    }

    private fun mergeFlags(flgStaCurrDev: List<String>, flgStaDevId: List<String>) : String{

        val flagStatusForCurrDevice = StringBuilder()

        // A position is '1' if either device has '1' there, e.g. current "110" and other "011"
        // give "111"; iterating by the other device's list needs lists of equal length.
        for (index2 in flgStaDevId.indices){
            flagStatusForCurrDevice.append(if (flgStaDevId[index2] == "1" || flgStaCurrDev[index2] == "1")
                                                "1"
                                            else
                                                "0")
        }

        return flagStatusForCurrDevice.toString()
    }
}
