/*
 * Pulls every module record stored in DynamoDB under one email and merges it into the local
 * database. For each record, the prefix of its applianceId picks a branch that turns the module's
 * sub-entries into ApplianceData, SceneController or LockDataModel objects. Each branch looks up
 * the matching local row first; if there is none, it builds a new row with default flags, and if
 * there is one, it merges fields under the control of the local flagStatus characters. A remote
 * name equal to "#%@delete" triggers deletion through DeletionUtil while the loop is still
 * running. The three lists are upserted only after the loop ends, and the remote-data service may
 * then be started; the method reports the outcome as a plain string.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import android.content.Intent
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity

/**
 * Wraps one sync run for one account; mContext supplies the credentials, backs the local database
 * and starts the service, and email is the only key sent to DynamoDB.
 */
class FetchModuleData(var mContext: Context, var email: String) {

    /**
     * Used throughout the loop both to read the current local rows and, at the end, to upsert the
     * merged lists; deletionUtil is built on this same instance.
     */
    private var dbManager = DatabaseManager(mContext)
    private var deletionUtil = DeletionUtil(dbManager)

    /**
     * Returns "done" when at least one record came back and all three upserts ran, "notFound" when
     * the query returned null or nothing, and "exception" when anything threw. A throw part-way
     * through the loop skips every upsert, but deletion calls already made for earlier items have
     * already taken effect.
     */
    fun fetchModuleData(): String {
        try {
            val tableEP = Manager.objectCreationMethod()
            // The credentials object is cast to CognitoCachingCredentialsProvider before the
            // mapper is built; if it is some other type, the ClassCastException lands in the
            // generic catch and the method returns "exception".
            val dynamoDBMapper = tableEP.initDynamoClient(tableEP.getCredentials(mContext) as CognitoCachingCredentialsProvider)

            val mapModuleData = com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper()
            // Only email is set on this key object, so the query matches on that value as the hash
            // key and leaves the other attributes unconstrained.
            mapModuleData.email = email


            val queryExpression = DynamoDBQueryExpression<ModuleDataMapper>()
                    .withHashKeyValues(mapModuleData)

            // No range condition or filter is added, so every record stored under this email comes
            // back, whatever kind of module it describes.
            val result = dynamoDBMapper.query(
                    com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper::class.java,
                    queryExpression
            )


            // When nothing comes back, the method returns "notFound" without touching the local
            // database and without starting the service.
            if (result != null && result.size > 0) {
                // All three lists are filled across every module and written in one pass each
                // after the loop, so nothing from this run is upserted until all records have been
                // processed without an exception.
                val applianceList: ArrayList<ApplianceData> = ArrayList()
                val controllerList: ArrayList<SceneController> = ArrayList()
                val lockList = ArrayList<LockDataModel>()
                var appliances: ApplianceData
                var controller: SceneController
                var lockData: LockDataModel
                // Records are handled one at a time in result order. Several records can feed the
                // same list, because each one adds its own items.
                for (i in 0 until result.size) {
                    // A fresh ApplianceData is created for every record, but only the branches
                    // where one record is one appliance (RG/RL, LK, WL/WR/ML) fill it in and add
                    // it. The branches that hold several sub-entries build their own objects
                    // instead.
                    appliances = ApplianceData()
                    val module: ModuleDataMapper = result[i]
                    // A record with a null serialNumber throws here, whatever its prefix, which
                    // ends the run with "exception".
                    appliances.serialNumber = module.serialNumber!!

                    // A record without an applianceId adds nothing, and an applianceId matching
                    // none of the prefixes below is ignored in the same way.
                    if (module.applianceId != null) {
                        // For "LI" records, each entry in lfmData is its own appliance with its
                        // own applianceId, looked up in and merged into the local database one at
                        // a time.
                        if (module.applianceId!!.startsWith("LI")) {

                            if (module.lfmData != null) {
                                if (!module.lfmData!!.isEmpty()) {
                                    for (item in module.lfmData!!) {
                                        if (!(item.applianceId.isNullOrEmpty())) {
                                            // The lookup returns an object even when nothing is
                                            // stored, so an empty applianceId on the result is the
                                            // "not stored locally" signal that the next line
                                            // tests.
                                            val singleData = dbManager.getSingleAppliance(item.applianceId!!)
                                            // For an appliance not yet stored, the remote type,
                                            // name and id are used directly; a null type or name
                                            // throws here.
                                            if (singleData.applianceId.isNullOrEmpty()) {
                                                val newModule = ApplianceData()
                                                newModule.serialNumber = module.serialNumber!!
                                                newModule.applianceType = item.type!!
                                                newModule.applianceName = item.name!!
                                                // The remote dimmableStatus is a string. "NA" maps
                                                // to 0, and any other value is parsed as an integer,
                                                // so "1" gives 1 and a non-numeric value throws a
                                                // NumberFormatException, which ends the run with
                                                // "exception".
                                                if (item.dimmableStatus.equals("NA")) {
                                                    newModule.dimmableStatus = 0
                                                } else {
                                                    newModule.dimmableStatus = item.dimmableStatus!!.toInt()
                                                }
                                                newModule.applianceId = item.applianceId!!
                                                // New rows start with all three flag characters at
                                                // '0', so the next sync takes remote name and
                                                // dimmable values for them.
                                                newModule.flagStatus = "000"
                                                newModule.applianceStatus = "0"
                                                applianceList.add(newModule)
                                            } else {

                                                // A stored row whose flagStatus is null or empty is
                                                // left out of applianceList, so this run neither
                                                // changes nor re-adds it.
                                                if (!singleData.flagStatus.isNullOrEmpty()) {
                                                    // one flag per character of the stored flag status
                                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    // The merged record starts from the local roomId,
                                                    // flagStatus and applianceStatus; those three are
                                                    // never taken from the remote entry.
                                                    val applianceNewData = ApplianceData()
                                                    applianceNewData.roomId = singleData.roomId
                                                    // The remote serial is preferred here and the local
                                                    // one used only when the remote one is empty.
                                                    applianceNewData.serialNumber = if (module.serialNumber.isNullOrEmpty()) singleData.serialNumber else module.serialNumber!!

                                                    applianceNewData.applianceType = if (item.type.isNullOrEmpty()) singleData.applianceType else item.type!!
                                                    applianceNewData.flagStatus = singleData.flagStatus
                                                    applianceNewData.applianceStatus = singleData.applianceStatus
                                                    applianceNewData.applianceId = item.applianceId!!

                                                    // Set only when this sync turns a live appliance
                                                    // into a deleted one; it decides whether the
                                                    // deletion calls run below.
                                                    var moduleConfigChanged = false
                                                    // A '1' in either of the first two flag characters
                                                    // keeps the local name. For example, stored flags
                                                    // "010" split into ["0","1","0"], so index 1 is "1"
                                                    // and the remote name is ignored.
                                                    if (intArray[0] == "1" || intArray[1] == "1") {
                                                        applianceNewData.applianceName = singleData.applianceName
                                                    } else {
                                                        // Without the name flags, a non-empty remote name
                                                        // replaces the local one, and an empty remote name
                                                        // falls back to the local name.
                                                        if (item.name.isNullOrEmpty()) {
                                                            applianceNewData.applianceName = singleData.applianceName
                                                        } else {
                                                            applianceNewData.applianceName = item.name!!
                                                            // Deletion is triggered only on the change from a
                                                            // normal name to "#%@delete". If the local name
                                                            // already holds the marker, the calls below are not
                                                            // repeated on later syncs.
                                                            if (item.name!! == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                                moduleConfigChanged = true
                                                            }
                                                        }
                                                    }

                                                    // A '1' in the third flag character keeps the local
                                                    // dimmable value. Otherwise the remote value is
                                                    // used, with "NA" mapping to 0, and an empty remote
                                                    // value keeps the local one.
                                                    if (intArray[2] == "1") {
                                                        applianceNewData.dimmableStatus = singleData.dimmableStatus
                                                    } else {
                                                        if (!(item.dimmableStatus.isNullOrEmpty())) {
                                                            if (item.dimmableStatus.equals("NA")) {
                                                                applianceNewData.dimmableStatus = 0
                                                            } else {
                                                                applianceNewData.dimmableStatus = item.dimmableStatus!!.toInt()
                                                            }
                                                        } else {
                                                            applianceNewData.dimmableStatus = singleData.dimmableStatus
                                                        }
                                                    }


                                                    // The room id passed to the move is read from the
                                                    // local database, not from the record, so it is the
                                                    // room the appliance is in before the reset. The
                                                    // record then goes to deleteDataForAppliance with
                                                    // the fixed room id "0000000000".
                                                    if(moduleConfigChanged){
                                                        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(applianceNewData.applianceId,dbManager.getRoomIdFromApplianceId(applianceNewData.applianceId))
                                                        applianceNewData.roomId = "0000000000"
                                                        deletionUtil.deleteDataForAppliance(applianceNewData)
                                                    }
                                                    // The record is added even after deletion, so the
                                                    // upsert stores the marker name and the reset room
                                                    // id for it.
                                                    applianceList.add(applianceNewData)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } else if (module.applianceId!!.startsWith("FA")) {

                            // "FA" records follow the same per-entry merge as "LI" records but
                            // carry no dimmable value. When a stored row exists, its serial number
                            // takes precedence over the remote one.
                            if (module.lfmData != null) {
                                if (module.lfmData!!.size > 0) {
                                    for (item in module.lfmData!!) {
                                        
                                        if (!(item.applianceId.isNullOrEmpty())) {
                                            val singleData = dbManager.getSingleAppliance(item.applianceId!!)
                                            if (!singleData.applianceId.isNullOrEmpty()) {
                                                if (!singleData.flagStatus.isNullOrEmpty()) {
                                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    val applianceNewData = ApplianceData()
                                                    applianceNewData.roomId = singleData.roomId

                                                    // The local serial number wins here, and the remote
                                                    // one is used only when the local one is empty. This
                                                    // is the reverse of the LI branch.
                                                    applianceNewData.serialNumber = if (!singleData.serialNumber.isNullOrEmpty()) singleData.serialNumber!! else module.serialNumber!!

                                                    applianceNewData.applianceType = if (item.type.isNullOrEmpty()) singleData.applianceType else item.type!!
                                                    applianceNewData.flagStatus = singleData.flagStatus
                                                    applianceNewData.applianceStatus = singleData.applianceStatus
                                                    applianceNewData.applianceId = item.applianceId!!

                                                    var moduleConfigChanged = false
                                                    // Same name rule as the LI branch: a '1' in the
                                                    // first or second flag character keeps the local
                                                    // name over the remote one.
                                                    if (intArray[0] == "1" || intArray[1] == "1") {
                                                        applianceNewData.applianceName = singleData.applianceName
                                                    } else {
                                                        if (item.name.isNullOrEmpty()) {
                                                            applianceNewData.applianceName = singleData.applianceName
                                                        } else {
                                                            applianceNewData.applianceName = item.name!!
                                                            if (item.name == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                                moduleConfigChanged = true
                                                            }
                                                        }
                                                    }

                                                    if (intArray[2] == "1") {
                                                    } else {
                                                    }


                                                    // Same deletion order as above: move out of the
                                                    // current local room first, then reset the room id
                                                    // and delete dependent data.
                                                    if(moduleConfigChanged){
                                                        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(applianceNewData.applianceId,dbManager.getRoomIdFromApplianceId(applianceNewData.applianceId))
                                                        applianceNewData.roomId = "0000000000"
                                                        deletionUtil.deleteDataForAppliance(applianceNewData)
                                                    }
                                                    applianceList.add(applianceNewData)
                                                }
                                            } else {
                                                // A new FA row gets no dimmableStatus assignment, so
                                                // that field keeps whatever ApplianceData starts
                                                // with; a null remote type or name throws.
                                                val newModule = ApplianceData()
                                                newModule.serialNumber = module.serialNumber!!
                                                newModule.applianceType = item.type!!
                                                newModule.applianceName = item.name!!
                                                newModule.applianceId = item.applianceId!!
                                                newModule.flagStatus = "000"
                                                newModule.applianceStatus = "0"
                                                applianceList.add(newModule)
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (module.applianceId!!.startsWith("PM")) {
                            // "PM" records read powerModuleData, and each entry carries a
                            // powerModuleType and a relativeScheduleDuration in addition to name
                            // and type.
                            if (module.powerModuleData != null) {
                                if (module.powerModuleData!!.size > 0) {
                                    for (item in module.powerModuleData!!) {
                                        

                                        if (!(item.applianceId.isNullOrEmpty())) {
                                            val singleData = dbManager.getSingleAppliance(item.applianceId!!)
                                            if (!singleData.applianceId.isNullOrEmpty()) {
                                                if (!singleData.flagStatus.isNullOrEmpty()) {
                                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    val applianceNewData = ApplianceData()
                                                    applianceNewData.roomId = singleData.roomId
                                                    // As in the FA branch, a non-empty local serial
                                                    // number is kept ahead of the remote one.
                                                    applianceNewData.serialNumber = if (!singleData.serialNumber.isNullOrEmpty()) singleData.serialNumber else module.serialNumber!!

                                                    applianceNewData.applianceType = if (item.type.isNullOrEmpty()) singleData.applianceType else item.type!!
                                                    applianceNewData.flagStatus = singleData.flagStatus
                                                    applianceNewData.applianceStatus = singleData.applianceStatus
                                                    applianceNewData.applianceId = item.applianceId!!

                                                    var moduleConfigChanged = false
                                                    // Name precedence matches the other branches: either
                                                    // of the first two flag characters set to '1' keeps
                                                    // the local name.
                                                    if (intArray[0] == "1" || intArray[1] == "1") {
                                                        applianceNewData.applianceName = singleData.applianceName
                                                    } else {
                                                        if (item.name.isNullOrEmpty()) {
                                                            applianceNewData.applianceName = singleData.applianceName
                                                        } else {
                                                            applianceNewData.applianceName = item.name!!
                                                            if (item.name == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                                moduleConfigChanged = true
                                                            }
                                                        }
                                                    }

                                                    // The third flag character protects powerModuleType
                                                    // and duration together. With flags "001", both keep
                                                    // their local values even if the remote entry
                                                    // differs.
                                                    if (intArray[2] == "1") {
                                                        applianceNewData.powerModuleType = singleData.powerModuleType
                                                        applianceNewData.duration = singleData.duration
                                                    } else {
                                                        // Without that flag, each field is taken from the
                                                        // remote entry unless the remote value is empty, in
                                                        // which case the local value stays.
                                                        applianceNewData.powerModuleType = if (item.powerModuleType.isNullOrEmpty()) singleData.powerModuleType else item.powerModuleType!!
                                                        applianceNewData.duration = if (item.relativeScheduleDuration.isNullOrEmpty()) singleData.duration else item.relativeScheduleDuration!!
                                                    }


                                                    // Deletion runs only on the change to the marker
                                                    // name, with the room id read from the database
                                                    // before it is reset.
                                                    if(moduleConfigChanged){
                                                        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(applianceNewData.applianceId,dbManager.getRoomIdFromApplianceId(applianceNewData.applianceId))
                                                        applianceNewData.roomId = "0000000000"
                                                        deletionUtil.deleteDataForAppliance(applianceNewData)
                                                    }
                                                    applianceList.add(applianceNewData)

                                                }
                                            } else {
                                                val newModule = ApplianceData()
                                                newModule.serialNumber = module.serialNumber!!
                                                newModule.applianceName = item.name!!
                                                newModule.applianceType = item.type!!
                                                // Only newly created rows have the remote
                                                // powerModuleType upper-cased; merged rows keep
                                                // whatever case the remote or local value has.
                                                newModule.powerModuleType = item.powerModuleType!!.toUpperCase()
                                                newModule.applianceId = item.applianceId!!
                                                newModule.flagStatus = "000"
                                                newModule.applianceStatus = "0"
                                                // A new PM row needs both powerModuleType and
                                                // relativeScheduleDuration in the remote entry;
                                                // either being null throws.
                                                newModule.duration = item.relativeScheduleDuration!!
                                                applianceList.add(newModule)
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (module.applianceId!!.startsWith("SS")) {
                            // "SS" records produce SceneController rows instead of appliances, and
                            // they go to controllerList, which has its own upsert.
                            if (module.sceneSwitchData != null) {
                                if (!module.sceneSwitchData!!.isEmpty()) {
                                    for (item in module.sceneSwitchData!!) {
                                        if (!(item.applianceId.isNullOrEmpty())) {
                                            // Local rows are keyed by applianceId together with
                                            // touchType, so entries with the same applianceId and
                                            // different touch types are separate rows. A null
                                            // touchType throws here.
                                            val singleData = dbManager.getSingleSceneSwitchData(item.applianceId!!, item.touchType!!)

                                            if (singleData.applianceId.isNullOrEmpty()) {
                                                // A new controller takes every field from the remote
                                                // entry. The switch number is parsed as an integer,
                                                // so a non-numeric value throws.
                                                controller = SceneController()
                                                controller.serialNumber = module.serialNumber!!
                                                controller.applianceId = item.applianceId!!
                                                controller.switchNumber = item.switchNumber!!.toInt()
                                                controller.assignedSceneId = item.assignedSceneId!!
                                                // Controllers carry a two-character flagStatus,
                                                // unlike the three characters used for appliances.
                                                controller.flagStatus = "00"
                                                controller.touchType = item.touchType!!
                                                controllerList.add(controller)

                                            } else {
                                                // As with appliances, a stored controller with an
                                                // empty flagStatus is not added, so this run leaves
                                                // it unchanged.
                                                if (!singleData.flagStatus.isNullOrEmpty()) {
                                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    val sceneController = SceneController()
                                                    sceneController.serialNumber = if (module.serialNumber.isNullOrEmpty()) singleData.serialNumber else module.serialNumber!!

                                                    // An empty remote switchNumber keeps the local
                                                    // number, and any other value must parse as an
                                                    // integer.
                                                    sceneController.switchNumber = if (item.switchNumber.isNullOrEmpty()) singleData.switchNumber else item.switchNumber!!.toInt()

                                                    sceneController.applianceId = item.applianceId!!

                                                    sceneController.flagStatus = singleData.flagStatus
                                                    // touchType always comes from the local row. It
                                                    // matches the remote one anyway, because the lookup
                                                    // used it.
                                                    sceneController.touchType = singleData.touchType

                                                    // A '1' in the second flag character keeps the
                                                    // locally assigned scene. For example, flags "01"
                                                    // split into ["0","1"], which keeps it. Otherwise a
                                                    // non-empty remote assignedSceneId replaces it.
                                                    if (intArray[1] == "1") {
                                                        sceneController.assignedSceneId = singleData.assignedSceneId
                                                    } else {
                                                        sceneController.assignedSceneId = if (item.assignedSceneId.isNullOrEmpty()) singleData.assignedSceneId else item.assignedSceneId!!
                                                    }

                                                    controllerList.add(sceneController)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (module.applianceId!!.startsWith("CM")) {
                            

                            // "CM" records read curtainData and merge name, type and duration in
                            // the same per-entry way as the PM branch.
                            if (module.curtainData != null) {
                                if (module.curtainData!!.size > 0) {
                                    for (item in module.curtainData!!) {
                                        if (!(item.applianceId.isNullOrEmpty())) {
                                            val singleData = dbManager.getSingleAppliance(item.applianceId!!)
                                            if (!singleData.applianceId.isNullOrEmpty()) {
                                                if (!singleData.flagStatus.isNullOrEmpty()) {
                                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                                    val applianceNewData = ApplianceData()
                                                    applianceNewData.roomId = singleData.roomId

                                                    // The local serial number is preferred, and the
                                                    // remote one is used only when the local one is
                                                    // empty.
                                                    applianceNewData.serialNumber = if (!singleData.serialNumber.isNullOrEmpty()) singleData.serialNumber else module.serialNumber!!

                                                    applianceNewData.applianceType = if (item.type.isNullOrEmpty()) singleData.applianceType else item.type!!
                                                    applianceNewData.flagStatus = singleData.flagStatus
                                                    applianceNewData.applianceStatus = singleData.applianceStatus
                                                    applianceNewData.applianceId = item.applianceId!!

                                                    var moduleConfigChanged = false
                                                    // The first two flag characters protect the name, as
                                                    // in the other appliance branches.
                                                    if (intArray[0] == "1" || intArray[1] == "1") {
                                                        applianceNewData.applianceName = singleData.applianceName
                                                    } else {
                                                        if (item.name.isNullOrEmpty()) {
                                                            applianceNewData.applianceName = singleData.applianceName
                                                        } else {
                                                            applianceNewData.applianceName = item.name!!
                                                            if (item.name == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                                moduleConfigChanged = true
                                                            }
                                                        }
                                                    }

                                                    // The third flag character keeps the local duration;
                                                    // otherwise an empty remote duration also falls back
                                                    // to the local value.
                                                    if (intArray[2] == "1") {
                                                        applianceNewData.duration = singleData.duration
                                                    } else {
                                                        applianceNewData.duration = if (item.duration.isNullOrEmpty()) singleData.duration else item.duration!!
                                                    }


                                                    // Same deletion order: move using the room id
                                                    // currently stored, then reset the room id and
                                                    // delete dependent data.
                                                    if(moduleConfigChanged){
                                                        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(applianceNewData.applianceId,dbManager.getRoomIdFromApplianceId(applianceNewData.applianceId))
                                                        applianceNewData.roomId = "0000000000"
                                                        deletionUtil.deleteDataForAppliance(applianceNewData)
                                                    }
                                                    applianceList.add(applianceNewData)

                                                }
                                            } else {
                                                // A new curtain row needs name, type and duration in
                                                // the remote entry. Unlike the other new rows, no
                                                // applianceStatus is assigned here.
                                                val newModule = ApplianceData()
                                                newModule.serialNumber = module.serialNumber!!
                                                newModule.applianceName = item.name!!
                                                newModule.applianceType = item.type!!
                                                newModule.duration = item.duration!!
                                                newModule.applianceId = item.applianceId!!
                                                newModule.flagStatus = "000"
                                                applianceList.add(newModule)
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (module.applianceId!!.startsWith("RG") || module.applianceId!!.startsWith("RL")) {

                            // For "RG" and "RL" records the module itself is the appliance, so its
                            // own applianceId is looked up and the record object created for this
                            // module is filled in.
                            val rgbData = module.rgbData
                            if (rgbData != null) {
                                val singleData = dbManager.getSingleAppliance(module.applianceId!!)
                                if (!singleData.applianceId.isNullOrEmpty()) {
                                    // The local flagStatus is split without an emptiness check
                                    // here, unlike the sub-entry branches.
                                    val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    appliances.roomId = singleData.roomId
                                    appliances.applianceId = module.applianceId!!
                                    appliances.serialNumber = module.serialNumber!!

                                    appliances.applianceStatus = singleData.applianceStatus
                                    appliances.flagStatus = singleData.flagStatus
                                    // Type follows the remote data when it is present; the name
                                    // goes through the same flag and marker rules as the other
                                    // branches.
                                    appliances.applianceType = if (rgbData.type.isNullOrEmpty()) singleData.applianceType else rgbData.type!!


                                    var moduleConfigChanged = false
                                    if (intArray[0] == "1" || intArray[1] == "1") {
                                        appliances.applianceName = singleData.applianceName
                                    } else {
                                        if (rgbData.name.isNullOrEmpty()) {
                                            appliances.applianceName = singleData.applianceName
                                        } else {
                                            appliances.applianceName = rgbData.name!!
                                            if (rgbData.name == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                moduleConfigChanged = true
                                            }
                                        }
                                    }

                                    // The room id for the move is read from the database before
                                    // the record's room id is reset, as in the other branches.
                                    if(moduleConfigChanged){
                                        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(appliances.applianceId,dbManager.getRoomIdFromApplianceId(appliances.applianceId))
                                        appliances.roomId = "0000000000"
                                        deletionUtil.deleteDataForAppliance(appliances)
                                    }
                                } else {
                                    appliances.applianceId = module.applianceId!!
                                    appliances.applianceName = rgbData.name!!
                                    appliances.applianceType = rgbData.type!!
                                    appliances.flagStatus = "000"
                                    // A new row gets the fixed initial status string "0,0,0" and
                                    // the all-'0' flag string "000".
                                    appliances.applianceStatus = "0,0,0"
                                    appliances.serialNumber = module.serialNumber!!
                                }
                                // Added whether the row is new or merged, but only when rgbData is
                                // present; a record without rgbData adds nothing.
                                applianceList.add(appliances)

                            }
                        } else if (module.applianceId!!.startsWith("LK")) {
                            // For "LK" records, the lock module itself is always added as an
                            // appliance row with the fixed room id "0000000000", before its user
                            // entries are read.
                            appliances.applianceId = module.applianceId!!
                            appliances.serialNumber = module.serialNumber!!
                            appliances.roomId = "0000000000"
                            applianceList.add(appliances)


                            // Each lockData entry describes one device/user pairing under this
                            // module's serial number, and these go to lockList, not to the
                            // appliance list.
                            if (module.lockData != null) {

                                for (item in module.lockData!!) {

                                    // The local lock row is found by serial number and deviceId,
                                    // so the same deviceId under another module is a different
                                    // row; a null deviceId throws.
                                    val singleData = dbManager.getLockDataAsPerDeviceId(module.serialNumber!!, item.deviceId!!)
                                    if (!singleData.deviceId.isNullOrEmpty()) {

                                        // An existing lock row is overwritten only while its local
                                        // flagStatus is "0". With any other value, the entry is
                                        // skipped and the local row stays as it is.
                                        if (singleData.flagStatus == "0") {
                                            lockData = LockDataModel()
                                            lockData.serialNumber = module.serialNumber!!
                                            lockData.deviceId = item.deviceId!!
                                            lockData.userId = item.userId
                                            lockData.userName = item.userName!!
                                            lockData.flagStatus = "0"
                                            lockData.twoWayAuthPin = item.pin!!
                                            lockList.add(lockData)
                                        }
                                    } else {
                                        // Unknown devices are always added with flagStatus "0";
                                        // userName and pin must be present, or the run throws.
                                        lockData = LockDataModel()
                                        lockData.serialNumber = module.serialNumber!!
                                        lockData.deviceId = item.deviceId!!
                                        lockData.userId = item.userId
                                        lockData.userName = item.userName!!
                                        lockData.flagStatus = "0"
                                        lockData.twoWayAuthPin = item.pin!!
                                        lockList.add(lockData)
                                    }
                                }
                            }



                            // The remote two-way auth status is copied only while the local flag
                            // for this serial number reads 0; a null remote status then throws.
                            if (dbManager.getTwoWayAuthValFlagStatus(module.serialNumber!!) == 0) {
                                dbManager.updateLockTwoWayAuthStatus(module.serialNumber!!, module.twoWayAuthStatus!!)
                            }

                        } else if (module.applianceId!!.startsWith("WL") || module.applianceId!!.startsWith("WR") || module.applianceId!!.startsWith("ML")) {
                            // "WL", "WR" and "ML" records carry one surData block; the module is a
                            // single appliance with brand and codeset as well as name and type.
                            val surData = module.surData
                            if (surData != null) {
                                val singleData = dbManager.getSingleAppliance(module.applianceId!!)
                                if (!singleData.applianceId.isNullOrEmpty()) {
                                    if (!singleData.flagStatus.isNullOrEmpty()) {
                                        val intArray = singleData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        // As in the sub-entry branches, a stored row with an empty
                                        // flagStatus is left out, so the run does not update it.
                                        appliances.roomId = singleData.roomId
                                        appliances.applianceId = module.applianceId!!

                                        appliances.applianceStatus = singleData.applianceStatus
                                        // The serial number here comes only from the local row,
                                        // not from the record, and the channel-buy status always
                                        // comes from the record.
                                        appliances.serialNumber = singleData.serialNumber
                                        appliances.wsmWiredChannelBuyStatus = module.wsmWiredChannelBuyStatus


                                        var moduleConfigChanged = false
                                        // The first two flag characters protect name, type, brand
                                        // and codeset together. A non-empty remote name replaces
                                        // all four, and each of them must then be non-null.
                                        if (intArray[0] == "1" || intArray[1] == "1") {
                                            appliances.applianceName = singleData.applianceName
                                            appliances.applianceType = singleData.applianceType
                                            appliances.brand = singleData.brand
                                            appliances.codeset = singleData.codeset
                                        } else {
                                            if (surData.name.isNullOrEmpty()) {
                                                appliances.applianceName = singleData.applianceName
                                                appliances.applianceType = singleData.applianceType
                                                appliances.brand = singleData.brand
                                                appliances.codeset = singleData.codeset
                                            } else {
                                                appliances.applianceName = surData.name!!
                                                appliances.applianceType = surData.type!!
                                                appliances.brand = surData.brand!!
                                                appliances.codeset = surData.codeset!!
                                                if (surData.name == "#%@delete" && singleData.applianceName != "#%@delete") {
                                                    moduleConfigChanged = true
                                                }
                                            }
                                        }

                                        // When deletion runs, the flagStatus is never assigned on
                                        // this record, so it keeps whatever ApplianceData starts
                                        // with. Only the non-deleted path sets it below.
                                        if(moduleConfigChanged){
                                            deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(appliances.applianceId,dbManager.getRoomIdFromApplianceId(appliances.applianceId))
                                            appliances.roomId = "0000000000"
                                            deletionUtil.deleteDataForAppliance(appliances)
                                        }else{
                                            // For non-"ML" modules, the third flag character is
                                            // set to '1' when the local reference data for this
                                            // appliance is missing, and otherwise the stored flags
                                            // are copied.
                                            if (!module.applianceId!!.startsWith("ML")) {
                                                if (appliances.applianceType != "DTH") {
                                                    // Non-DTH appliances are checked by type, brand and
                                                    // codeset; DTH appliances are checked by brand alone
                                                    // against channel data.
                                                    if (dbManager.checkIfDataPresentInRemoteData(appliances.applianceType, appliances.brand, appliances.codeset)) {
                                                        appliances.flagStatus = singleData.flagStatus
                                                    } else {
                                                        // For example, stored flags "000" become "001" when
                                                        // no matching remote data exists; "010" becomes
                                                        // "011".
                                                        val newFlagStatus = StringBuilder(singleData.flagStatus)
                                                        newFlagStatus.setCharAt(2, '1')
                                                        appliances.flagStatus = newFlagStatus.toString()
                                                    }
                                                } else {

                                                    if (appliances.applianceType == "DTH") {
                                                        if (dbManager.checkIfDTHChannelDataPresent(appliances.brand)){
                                                            appliances.flagStatus = singleData.flagStatus
                                                        } else {
                                                            val newFlagStatus = StringBuilder(singleData.flagStatus)
                                                            newFlagStatus.setCharAt(2, '1')
                                                            appliances.flagStatus = newFlagStatus.toString()
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (module.applianceId!!.startsWith("ML")) {
                                                    // "ML" modules always keep their stored flags,
                                                    // whatever reference data exists locally.
                                                    appliances.flagStatus = singleData.flagStatus
                                                }
                                            }
                                        }
                                        applianceList.add(appliances)
                                    }
                                } else {
                                    // A new row takes all four descriptive fields from surData,
                                    // and any of them being null throws.
                                    appliances.applianceId = module.applianceId!!
                                    appliances.brand = surData.brand!!
                                    appliances.applianceType = surData.type!!
                                    appliances.codeset = surData.codeset!!

                                    appliances.applianceName = surData.name!!
                                    appliances.serialNumber = module.serialNumber!!
                                    // Non-"ML" modules start with the third flag already set to
                                    // '1', "ML" modules with "000".
                                    if (!module.applianceId!!.startsWith("ML")) {
                                        appliances.flagStatus = "001"
                                    } else {
                                        appliances.flagStatus = "000"
                                    }
                                    // Only "WR" modules copy the channel-buy status when first
                                    // created; merged rows copy it for every prefix.
                                    if (module.applianceId!!.startsWith("WR")) {
                                        appliances.wsmWiredChannelBuyStatus = module.wsmWiredChannelBuyStatus
                                    }



                                    // Only "AC" and "MOODLIGHT" types get an initial status
                                    // string; other types get none assigned here.
                                    if (surData.type!! == "AC") {
                                        appliances.applianceStatus = "02200"
                                    } else if (surData.type!! == "MOODLIGHT") {
                                        appliances.applianceStatus = "0,0,0"
                                    }
                                    applianceList.add(appliances)
                                }
                            }
                        }
                    }
                }

                // The three upserts run in this order after the whole loop, so the lists are
                // written together only when every record was processed without throwing.
                dbManager.quickUpsertApplianceData(applianceList)
                dbManager.quickUpsertSceneController(controllerList)
                dbManager.quickUpsertLockData(lockList)

                // Both checks read static flags on other classes. The service is not started while
                // a login or sign-up is in progress or while the home screen reports a sync
                // already running.
                if(!LoginActivity.isLogin_SignUp_Process_On && !HomeActivity.isRemoteDataSyncingServiceOn){
                    Log.d("RMT_SRVC====", "service triggered from FetchModuleData.kt")
                    mContext.startService(Intent(mContext, RemoteDataAndWarrantyService::class.java))
                }

                // "done" is returned once the upserts have run, whether or not the service was
                // started.
                return "done"
            }
            return "notFound"
        } catch (e: DynamoDBMappingException) {
            e.printStackTrace()
            return "exception"
        } catch (e: Exception) {
            e.printStackTrace()
            return "exception"
        }
    }
}
