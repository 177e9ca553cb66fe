/*
 * Writes a configured master device and everything derived from it into the local database, on an
 * AsyncTask background thread. doInBackground takes a Master and, optionally, a Profile, then runs
 * a fixed sequence. It upserts the master, handles the profile and stores the parsed module type.
 * It then clears the master's old appliances and their references in rooms, rules, scenes,
 * schedules and guests, and recreates appliances from the module counts. The steps share master,
 * moduleType and the roomData of room 0000000000, whose applianceOrder is built up by the save
 * calls and written once. Each write records a section name in downloadFlagList, which is merged
 * into this device's status record at the end.
 */
package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.UiDataModel
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.GetCurrentTimeFromInternet
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.ScenePositionUtil
import com.syroza.internetofthings.utility.ss
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.utility.dth_download.DownloadStatusUtil
import com.syroza.internetofthings.views.configuration.ConfigurationActivity
import java.util.HashSet

/**
 * Holds a Context for the DatabaseManager and for reading ANDROID_ID, and sets it to null when
 * doInBackground finishes. The instance keeps state between private steps, so each instance serves
 * one execute call.
 */
@SuppressLint("StaticFieldLeak")
class DatabaseInsertion(var context: Context?) : AsyncTask<Any?, Any, Any?>() {


    /**
     * Built in the constructor with context!!, so passing a null context fails at construction
     * rather than in the background.
     */
    private val databaseManager: DatabaseManager = DatabaseManager(context!!)
    /**
     * Assigned from data[0] in doInBackground. saveMasterData may replace it with the stored row,
     * so later steps see the stored devices number.
     */
    private lateinit var master: Master
    private lateinit var profile: Profile
    /**
     * Assigned only by saveModuleTypeData. Every save* method reads it, so that step must come
     * first, or a lateinit access exception is thrown.
     */
    private lateinit var moduleType: ModuleType
    /**
     * Assigned only by fetchDefaultRoomFromDB. The save* methods append "TOKEN," entries to its
     * applianceOrder, and saveRoomData persists it.
     */
    private lateinit var roomData: RoomData
    /**
     * Section names that have changed. Being a set, "appliancesData" is kept once no matter how
     * many appliances are written.
     */
    private val downloadFlagList = HashSet<String>()


    /**
     * The per-appliance cleanups below each read the master's appliance list, so they must run
     * before deleteAllAppliances removes it.
     */
    private fun clearDataForReconfiguring() {
        deleteAppliancesFromRoom()
        deleteAppliancesFromRule()
        deleteAppliancesFromScene()
        deleteAppliancesFromSchedule()
        deleteApplianceFromGuest()

        val moduleNameType = ModuleType.from(master.moduleType)

        // Remote favorite buttons are dropped only when the module string has a nonzero WR or WL
        // count.
        if (moduleNameType.getValueOf("WR") > 0 || moduleNameType.getValueOf("WL") > 0) {
            databaseManager.deleteAllRemoteFavoriteButtons(master.serialNumber)
        }
        databaseManager.setAllLockFlagTo2(master.serialNumber)
        databaseManager.deleteAllAppliances(master.serialNumber)
        databaseManager.deleteAllSceneControllers(master.serialNumber)
    }

    private fun deleteApplianceFromGuest() {
        val appliances = databaseManager.getAppliances(master.serialNumber, "%")
        for (appliance in appliances) {
            val del = DeletionUtil(databaseManager)
            del.deleteApplianceFromGuest(appliance.applianceId)
        }
    }

    private fun deleteAppliancesFromRoom() {
        val applianceData = databaseManager.getAppliances(master.serialNumber, "%")
        for (appliance in applianceData) {
            val roomDataFetched = databaseManager.getRoomData(appliance.roomId)
            // Continues only when the fetched room carries the appliance's own room id, so a
            // record for another id is never rewritten.
            if (roomDataFetched.roomId == appliance.roomId) {
                // Removes one occurrence of this id. reduce seeds with the first element and then
                // skips empty pieces. Example: "LI,ML00101," with ML00101 removed splits to
                // ["LI",""] and reduces to "LI". An empty order splits to [""] and reduces to "".
                val applianceOrderArray = roomDataFetched.applianceOrder.split(",").toMutableList()
                applianceOrderArray.remove(appliance.applianceId)
                var itemsRemaining = ""
                if (applianceOrderArray.size > 0) {
                    itemsRemaining = applianceOrderArray.reduce { acc, s -> if (s.isNotEmpty()) "$acc,$s" else acc }
                }
                roomDataFetched.applianceOrder = itemsRemaining
                // filterRoomDevice overwrites the order just computed. It becomes empty unless the
                // room still holds appliances outside this master's list.
                filterRoomDevice(roomDataFetched)

                // With an empty order, the first flag character becomes '2' and the rest is kept.
                // Otherwise the flag is rebuilt as '1', then ss(1, 5), then a literal '1', then
                // ss(6).
                roomDataFetched.flagSatus = if (roomDataFetched.applianceOrder.isEmpty()) ("2" + roomDataFetched.flagSatus.substring(1)) else ("1" + roomDataFetched.flagSatus.ss(1, 5) + "1" + roomDataFetched.flagSatus.ss(6))

                databaseManager.upsertRoomData(roomDataFetched)
                // A leading '2' set just above, meaning the order is empty, also removes the
                // room's timestamp from the stored room positions.
                if (roomDataFetched.flagSatus[0] == '2') {
                    RoomPositionUtil(databaseManager).removeTimestampFromRoomPositionString(roomDataFetched.roomId)
                }
                downloadFlagList.add("roomData")
            }
        }
    }

    private fun deleteAppliancesFromRule() {
        val appliances = databaseManager.getAppliances(master.serialNumber, "%")
        for (appliance in appliances) {
            databaseManager.setDeleteFlagForRuleWithApplianceId(appliance.applianceId)
        }
    }

    private fun deleteAppliancesFromScene() {
        val appliances = databaseManager.getAppliances(master.serialNumber, "%")
        for (appliance in appliances) {
            val scenes = databaseManager.getScenesData(appliance.applianceId)
            for (scene in scenes) {
                // Keeps the middle characters and forces the first to '1' and the last to '2'.
                // Example: "0101" gives "10" and becomes "1102".
                val flagString = scene.flagStatus.substring(1, scene.flagStatus.length - 1)
                scene.flagStatus = "1" + flagString + "2"
                databaseManager.upsertSceneData(scene)
                databaseManager.updateFlagForSceneAtIndex(scene.sceneId, 0, '1')
                downloadFlagList.add("sceneData")
            }
        }
        // The ids returned here are used below as scene ids when looking up scene controller
        // switches.
        val deletedAppliances =
            databaseManager.setFlagForScenesWithNoAppliance()
        databaseManager.setFlagForRuleWithDeletedSceneId()
        databaseManager.setFlagForScheduleWithDeletedSceneId()
        if (deletedAppliances.size > 0) {
            for (applianceId in deletedAppliances) {
                val switches = databaseManager.getSceneControllerDataForSceneId(applianceId)
                if (switches.size > 0) {
                    // Each switch tied to one of those ids is unassigned ("NA") with flag "11"
                    // before the remaining switches are flagged.
                    for (eachSwitch in switches) {
                        eachSwitch.assignedSceneId = "NA"
                        eachSwitch.flagStatus = "11"
                        databaseManager.upsertSceneController(eachSwitch)
                        databaseManager.updateFlagForRemainingSwitches(
                            eachSwitch.serialNumber,
                            eachSwitch.switchNumber,
                            eachSwitch.touchType
                        )
                    }
                }
            }
        }
        // Called after all scene flags change, for its effect on scene positions. Its return value
        // is not used.
        ScenePositionUtil(databaseManager).getScenePosition()
    }

    private fun deleteAppliancesFromSchedule() {
        val appliances = databaseManager.getAppliances(master.serialNumber, "%")
        for (appliance in appliances) {
            val del = DeletionUtil(databaseManager)
            del.deleteAppliancesFromSchedule(appliance.applianceId)
        }
    }

    /**
     * Must run after clearDataForReconfiguring, which may already have rewritten this room through
     * deleteAppliancesFromRoom.
     */
    private fun fetchDefaultRoomFromDB() {
        roomData = databaseManager.getRoomData("0000000000")
        // Ensures a trailing comma so the save* appends stay comma-separated, e.g. "LI,FA" becomes
        // "LI,FA,". An empty order stays empty, so the first append does not start with a comma.
        if (roomData.applianceOrder.isNotEmpty()) {
            if (roomData.applianceOrder[roomData.applianceOrder.length - 1] != ',') {
                roomData.applianceOrder += ","
            }
        }
    }

    /**
     * Collects room appliances that are not in this master's list. When there are any, it drops
     * the group tokens LI, FA, DL, ML, PM and CM whose text appears nowhere in those ids. Example:
     * missing ["FA00201"] with order "LI,FA,ML00101" gives "FA,ML00101". The "ML" check matches
     * only the bare token, not "ML00101". With nothing missing, the order becomes "".
     */
    private fun filterRoomDevice(roomDataParam: RoomData) {
        val appliancesInCurrentMasterList =
            databaseManager.getAppliances(master.serialNumber, "%").map { it.applianceId }
        val appliancesInRoomDataList =
            databaseManager.getAppliancesInRoom(roomDataParam.roomId).map { it.applianceId }
        val missingAppliances = arrayListOf<String>()
        appliancesInRoomDataList.forEach {
            if (!appliancesInCurrentMasterList.contains(it)) {
                missingAppliances.add(it)
            }
        }
        var applianceOrderString = ""
        if (missingAppliances.isNotEmpty()) {
            val missingApplianceString = missingAppliances.reduce { acc, s -> "$acc,$s" }
            val applianceOrderList = roomDataParam.applianceOrder.split(",").toMutableList()
            // contains searches the joined string, so "LI" matches if any missing id contains it
            // anywhere.
            if (!missingApplianceString.contains("LI")) {
                applianceOrderList.remove("LI")
            }
            if (!missingApplianceString.contains("FA")) {
                applianceOrderList.remove("FA")
            }
            if (!missingApplianceString.contains("DL")) {
                applianceOrderList.remove("DL")
            }
            if (!missingApplianceString.contains("ML")) {
                applianceOrderList.remove("ML")
            }
            if (!missingApplianceString.contains("PM")) {
                applianceOrderList.remove("PM")
            }
            if (!missingApplianceString.contains("CM")) {
                applianceOrderList.remove("CM")
            }
            if (applianceOrderList.isNotEmpty()) {
                applianceOrderString =
                    applianceOrderList.reduce { acc, s -> if (s.isNotEmpty()) "$acc,$s" else acc }
            }
        }
        roomDataParam.applianceOrder = applianceOrderString
    }

    /**
     * The call order fixes the token order in applianceOrder. Lights 3 with 1 dimmable, plus 1
     * fan, starting from an empty order give "LI,DL,FA,".
     */
    private fun saveApplianceData() {
        Log.d("DatabaseInsertion", "Module Type : $moduleType")
        if (moduleType.lights > 0) {
            saveLightsData()
        }
        if (moduleType.fans > 0) {
            saveFansData()
        }
        if (moduleType.powerModules > 0) {
            savePowerModule()
        }
        if (moduleType.moodlight > 0) {
            saveMoodLightData()
        }
        if (moduleType.wiredChannels > 0) {
            saveWiredData()
        }
        if (moduleType.wirelessChannels > 0) {
            saveWirelessData()
        }
        if (moduleType.curtains > 0) {
            saveCurtainData()
        }
        if (moduleType.sceneControllerSwitches > 0) {
            saveSceneControllerData()
        }
        if (moduleType.lockModule > 0) {
            saveLockData()
        }

        if (moduleType.rgbs > 0) {
            saveRgbData()
        }

        if (moduleType.rls > 0) {
            saveRlData()
        }
    }

    private fun saveCurtainData() {
        for (i in 1..moduleType.curtains) {
            val appliance = ApplianceData(master.serialNumber)
            // Ids are prefix, the master's devices number in three digits, then the index in two
            // digits. devices 4 and i 2 give "CM00402". applianceType is zero-based here ("C0" for
            // i 1), unlike fans and lights.
            appliance.applianceId = String.format("CM%03d%02d", master.devices, i)
            appliance.applianceType = "C" + (i - 1)
            appliance.powerModuleType = "NA"
            appliance.applianceName = "Curtain $i"
            appliance.duration = "200"
            appliance.flagStatus = "100"
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.dimmableStatus = 0
            appliance.applianceStatus = "0"
            appliance.roomId = "0000000000"
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")

        }
        if (!roomData.applianceOrder.contains("CM"))
            roomData.applianceOrder += "CM,"
    }

    @SuppressLint("HardwareIds")
    private fun saveDownloadStatus() {
        // ANDROID_ID identifies this install's row in the device status table.
        val deviceId =
            Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
        val currentDeviceStatusTable = databaseManager.getDeviceIdStatusDataForDeviceId(deviceId)
        // A null deviceId on the fetched record is treated as no row yet. A new record starts from
        // an empty flag string, merged with the collected sections, and gets "NA" token and
        // nickname.
        if (currentDeviceStatusTable.deviceId == null) {
            val insertDeviceIdStatus = DeviceIdSatus()
            insertDeviceIdStatus.deviceId = deviceId
            insertDeviceIdStatus.deviceType = "ANDROID"
            insertDeviceIdStatus.flagStatus = ""
            insertDeviceIdStatus.flagStatus =
                DownloadStatusUtil().putDownloadStatus(
                    insertDeviceIdStatus.flagStatus!!,
                    downloadFlagList
                )
            insertDeviceIdStatus.token = "NA"
            insertDeviceIdStatus.deviceNickName = "NA"
            databaseManager.setSnsToken("NA")

            databaseManager.upsertDeviceIdStatus(insertDeviceIdStatus)
        } else {
            currentDeviceStatusTable.flagStatus =
                DownloadStatusUtil().putDownloadStatus(
                    currentDeviceStatusTable.flagStatus!!,
                    downloadFlagList
                )

            databaseManager.upsertDeviceIdStatus(currentDeviceStatusTable)
        }
        // Runs after the per-device record so the same section list also reaches the shared
        // download status. Nothing is added to downloadFlagList after this, so the step must come
        // last.
        DownloadStatusStringUtil().updateDownloadStatus(
            databaseManager,
            ArrayList(downloadFlagList)
        )
    }

    private fun saveFansData() {
        for (i in 1..moduleType.fans) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("FA%03d%02d", master.devices, i)
            appliance.dimmableStatus = 0
            appliance.flagStatus = "100"
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.duration = "NA"
            appliance.applianceName = "Fan $i"
            appliance.applianceType = "F$i"
            appliance.powerModuleType = "NA"
            appliance.applianceStatus = "0"
            appliance.roomId = "0000000000"
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
        if (!roomData.applianceOrder.contains("FA"))
            roomData.applianceOrder += "FA,"
    }

    private fun saveLightsData() {
        for (i in 1..moduleType.lights) {
            val appliance = ApplianceData(master.serialNumber)
            // The first dimmableLights indexes get DL ids and the rest LI, with numbering
            // continued. lights 3, dimmable 1 and devices 4 give DL00401, LI00402 and LI00403.
            if (i <= moduleType.dimmableLights)
                appliance.applianceId = String.format("DL%03d%02d", master.devices, i)
            else
                appliance.applianceId = String.format("LI%03d%02d", master.devices, i)
            appliance.dimmableStatus = 0
            appliance.flagStatus = "100"
            appliance.brand = "NA"
            appliance.duration = "NA"
            appliance.applianceName = "Light $i"
            appliance.applianceType = "L$i"
            appliance.powerModuleType = "NA"
            appliance.codeset = "NA"
            appliance.roomId = "0000000000"
            appliance.applianceStatus = "0"
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
        // The LI token is added only when some lights are not dimmable, and DL only when some are.
        if (moduleType.lights != moduleType.dimmableLights) {
            if (!roomData.applianceOrder.contains("LI"))
                roomData.applianceOrder += "LI,"
        }
        if (moduleType.dimmableLights > 0) {
            if (!roomData.applianceOrder.contains("DL"))
                roomData.applianceOrder += "DL,"
        }
    }

    @SuppressLint("HardwareIds")
    private fun saveLockData() {
        for (i in 1..moduleType.lockModule) {
            // Built with the no-argument constructor and only serial, id, room and flag "1000"
            // set. Lock ids go into the order one by one, and downloadFlagList is not updated
            // here.
            val appliance = ApplianceData()
            appliance.serialNumber = master.serialNumber
            appliance.applianceId = String.format("LK%03d%02d", master.devices, i)
            appliance.roomId = "0000000000"
            appliance.flagStatus = "1000"
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            databaseManager.upsertApplianceData(appliance)
            // Lock access data is cleared for the master's serial on every lock iteration.
            databaseManager.clearLockAccessData(appliance.serialNumber)
        }

    }

    @SuppressLint("SimpleDateFormat")
    private fun saveMasterData() {
        val masterInTable = databaseManager.getMasterDataForSerialNumber(master.serialNumber)
        // An existing row keeps its own fields except name, wifi and module type, and its flag
        // gets '1' at both ends: "10001" keeps "000" and stays "10001". master then points at the
        // stored row, so later ids use its devices number.
        if (masterInTable != null) {
            masterInTable.deviceName = master.deviceName
            masterInTable.wifiName = master.wifiName
            masterInTable.wifiPassword = master.wifiPassword
            masterInTable.moduleType = master.moduleType
            val flagVar = masterInTable.flagStatus.substring(1, masterInTable.flagStatus.length - 1)
            masterInTable.flagStatus = "1" + flagVar + "1"
            master = masterInTable
            databaseManager.upsertMasterData(masterInTable)
        } else {
            master.activationDate = GetCurrentTimeFromInternet().getDate()
            master.activationStatus = "true"
            master.flagStatus = "10001"
            master.ipAddress = "NA"
            master.moduleForceLocal = 0
            // A new master gets the next devices number after the highest stored one. Stored [1,
            // 3] gives 4, and an empty table gives 1. That number becomes the three-digit part of
            // every appliance id.
            val lastModelNumber = databaseManager.getAllDevices().maxOrNull()
            master.devices = if (lastModelNumber != null) {
                lastModelNumber + 1
            } else {
                1
            }
            databaseManager.upsertMasterData(master)
        }
        downloadFlagList.add("master")
    }

    private fun saveModuleTypeData() {
        // moduleType is parsed from the master's module string and tagged with its serial, which
        // saveSceneControllerData later tests.
        moduleType = ModuleType.from(master.moduleType)
        moduleType.serialNumber = master.serialNumber
        databaseManager.upsertModuleTypeData(moduleType)
    }

    private fun saveMoodLightData() {
        for (i in 1..moduleType.moodlight) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("ML%03d%02d", master.devices, i)
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.flagStatus = "100"
            appliance.dimmableStatus = 0
            appliance.duration = "NA"
            appliance.applianceType = "MOODLIGHT"
            appliance.powerModuleType = "NA"
            // Mood light ids go into the order individually rather than as an ML group token.
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            appliance.applianceName = "MOODLIGHT"
            appliance.applianceStatus = "0,0,0"
            appliance.roomId = "0000000000"
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
    }

    private fun savePowerModule() {
        for (i in 1..moduleType.powerModules) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("PM%03d%02d", master.devices, i)
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.flagStatus = "100"
            appliance.dimmableStatus = 0
            appliance.duration = "NA"
            // The type chosen in ConfigurationActivity's static field is used only for a single
            // power module and when it is not "NA". A type "X" yields the name "X 1". Otherwise
            // each module is a GEYSER named through toSentenceCase plus its index.
            if (moduleType.powerModules == 1 && ConfigurationActivity.selectedPowerModuleType != "NA") {
                appliance.powerModuleType =
                    ConfigurationActivity.selectedPowerModuleType
                appliance.applianceName = appliance.powerModuleType + " " + i
            } else {
                appliance.applianceName = "GEYSER".toSentenceCase() + " " + i
                appliance.powerModuleType = "GEYSER"
            }
            appliance.applianceType = "G$i"
            appliance.applianceStatus = "0"
            appliance.roomId = "0000000000"
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
        if (!roomData.applianceOrder.contains("PM"))
            roomData.applianceOrder += "PM,"
    }

    @SuppressLint("HardwareIds")
    private fun saveProfileData(objects: Array<out Any?>) {

        // A profile is stored only when a second argument was passed and no profile exists yet.
        // That branch also creates this device's UI defaults.
        if (objects.size > 1 && databaseManager.getProfiles().size == 0) {
            profile = objects[1] as Profile

            val deviceId =
                Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
            databaseManager.upsertUiData(
                UiDataModel(
                    deviceId = deviceId, scenePositions = "NA",
                    roomPositions = "NA", selectedTheme = "Sunset Flat",
                    roomLayoutType = "2GRID", sceneLayoutType = "2GRID",
                    roomShowQuickBtn = 1, roomShowToolbar = 1,
                    showRoomFavourites = 1
                )
            )
            databaseManager.updateFlagForUiStatus(1)
            databaseManager.upsertProfileData(profile)
            downloadFlagList.add("profile")

        } else {
            // Otherwise the stored profile flag gets '1' at index 1, e.g. "100" becomes "110".
            // setCharAt needs at least two characters.
            val profileFlag = databaseManager.getProfileFlag()
            val profileFlagBuilder = StringBuilder(profileFlag)
            profileFlagBuilder.setCharAt(1, '1')
            databaseManager.updateProfileFlag(profileFlagBuilder.toString())
        }
    }

    private fun saveRgbData() {
        for (i in 1..moduleType.rgbs) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("RG%03d%02d", master.devices, i)
            // applianceType is "MDL" for the first index and "MDL2", "MDL3" and so on after that.
            // saveRlData uses the same scheme.
            appliance.applianceType = "MDL" + if (i > 1) "$i" else ""
            appliance.powerModuleType = "NA"
            appliance.applianceName = "RGB Light $i"
            appliance.duration = "0"
            appliance.flagStatus = "100"
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.dimmableStatus = 0
            appliance.applianceStatus = "0,0,0"
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            appliance.roomId = "0000000000"

            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")

        }
    }

    private fun saveRlData() {
        for (i in 1..moduleType.rls) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("RL%03d%02d", master.devices, i)
            appliance.applianceType = "MDL" + if (i > 1) "$i" else ""
            appliance.powerModuleType = "NA"
            appliance.applianceName = "Light $i"
            appliance.duration = "0"
            appliance.flagStatus = "100"
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.dimmableStatus = 0
            appliance.applianceStatus = "0,0,0"
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            appliance.roomId = "0000000000"

            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
    }

    /**
     * Drops the trailing comma left by the save* appends, when there is one. An empty
     * applianceOrder is kept empty.
     */
    private fun saveRoomData() {
        roomData.applianceOrder =
            roomData.applianceOrder.removeSuffix(",")
        // The fixed fields of this room are reset on every run, while its applianceOrder carries
        // what the cleanup and save steps produced.
        roomData.roomId = "0000000000"
        roomData.backgroundColor = "NA"
        roomData.flagSatus = "10000110"
        roomData.imageFromGallery = 0
        roomData.imageDetail = "bedroom"
        roomData.name = "Other"
        roomData.favouriteScene = "NA"
        Log.d("RoomData==", roomData.toString())
        databaseManager.upsertRoomData(roomData)
        downloadFlagList.add("roomData")
    }

    private fun saveSceneControllerData() {
        // moduleType.serialNumber equals the master's serial (set in saveModuleTypeData). For
        // "zdp" serials each switch is stored as constructed and again with touchType 2.
        if (moduleType.serialNumber.contains("zdp")) {
            for (i in 1..moduleType.sceneControllerSwitches) {
                val sceneController = SceneController(
                    master.serialNumber, i, "NA", "10",
                    String.format("SS%03d%02d", master.devices, i), 1
                )
                databaseManager.upsertSceneController(sceneController)
                sceneController.touchType = 2
                databaseManager.upsertSceneController(sceneController)
            }
        } else {
            for (i in 1..moduleType.sceneControllerSwitches) {
                val sceneController = SceneController()
                sceneController.serialNumber = master.serialNumber
                sceneController.applianceId = String.format("SS%03d%02d", master.devices, i)
                sceneController.assignedSceneId = "NA"
                sceneController.switchNumber = i
                sceneController.flagStatus = "10"
                databaseManager.upsertSceneController(sceneController)
            }
        }
    }

    private fun saveWiredData() {
        for (i in 1..moduleType.wiredChannels) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = String.format("WR%03d%02d", master.devices, i)
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.flagStatus = "100"
            appliance.dimmableStatus = 0
            appliance.duration = "NA"
            // Inside the loop wiredChannels is at least 1. The name is "NA" with no wireless
            // channels and "#%@delete" otherwise.
            appliance.applianceName = if (moduleType.wiredChannels > 0) {
                if (moduleType.wirelessChannels == 0) "NA" else "#%@delete"
            } else "#%@delete"
            appliance.applianceType = "NA"
            appliance.powerModuleType = "NA"
            appliance.applianceStatus = "0"
            // A stored "true" for this id is kept. Otherwise the value is "false" when wireless
            // channels exist and "NA" when they do not.
            appliance.wsmWiredChannelBuyStatus =
                if (databaseManager.getWsmWiredChannelBuyStatus(appliance.applianceId) == "true") {
                    "true"
                } else {
                    if (moduleType.wirelessChannels > 0) "false" else "NA"
                }
            appliance.roomId = "0000000000"
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
    }

    private fun saveWirelessData() {
        // Wireless indexes continue after the wired ones. With wired channels, ids carry the first
        // wireless index and then i. devices 4, wired 2 and wireless 2 give WL00403-03 and
        // WL00403-04. With no wired channels they are WL00401 and WL00402.
        for (i in (moduleType.wiredChannels + 1)..(moduleType.wiredChannels + moduleType.wirelessChannels)) {
            val appliance = ApplianceData(master.serialNumber)
            appliance.applianceId = if (moduleType.wiredChannels > 0)
                String.format("WL%03d%02d-%02d", master.devices, moduleType.wiredChannels + 1, i)
            else
                String.format("WL%03d%02d", master.devices, i)
            appliance.brand = "NA"
            appliance.codeset = "NA"
            appliance.flagStatus = "100"
            appliance.dimmableStatus = 0
            appliance.duration = "NA"
            appliance.applianceType = "NA"
            appliance.powerModuleType = "NA"
            appliance.applianceName = "NA"
            appliance.applianceStatus = "0"
            appliance.roomId = "0000000000"
            if (!roomData.applianceOrder.contains(appliance.applianceId)) {
                roomData.applianceOrder += appliance.applianceId + ","
            }
            databaseManager.upsertApplianceData(appliance)
            downloadFlagList.add("appliancesData")
        }
    }

    /**
     * The order matters. The master is saved before anything else reads its devices number, and
     * moduleType is stored before the appliance saves. Old appliances are cleared before new ones
     * are written, and the room is fetched after cleanup. The status merge runs last. An exception
     * stops the sequence and is printed, and writes already made stay in place.
     */
    override fun doInBackground(vararg data: Any?) {
        try {
            master = data[0] as Master
            saveMasterData()
            saveProfileData(data)
            downloadFlagList.add("deviceIdStatus")
            saveModuleTypeData()
            clearDataForReconfiguring()
            fetchDefaultRoomFromDB()
            saveApplianceData()
            saveRoomData()
            saveDownloadStatus()
            // context is released only after saveDownloadStatus, which still reads it. System.gc
            // is only a request to the runtime.
            context = null
            System.gc()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
