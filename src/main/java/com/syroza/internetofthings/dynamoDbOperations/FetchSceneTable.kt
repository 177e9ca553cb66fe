/*
 * Pulls a user's scenes from a DynamoDB table keyed by email and merges them into the local scene
 * database, which holds one row per scene and appliance. fetchSceneTable drives the whole run. It
 * queries the table and walks each remote scene against the local rows with the same scene id. For
 * each field and each appliance it reads the row's flag string to decide whether the local or the
 * remote value wins, and it collects the results into one list for a single upsert. Scene ids
 * where local data won are collected into sceneIdsToUpdateFlag, and updateFlagAtPosOne sets the
 * first flag character of those rows to 1 before the upsert. Afterwards, local scenes missing from
 * the query result are deleted with their rules and schedules, the widget is told to refresh, and
 * scene positions are rechecked.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.SceneMapper
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.ScenePositionUtil
import com.syroza.internetofthings.widget.SceneWidgetProvider

/**
 * Fetches all the scenes present on DynamoDb and syncs them with the local database
 */

class FetchSceneTable(val mContext: Context, val email: String){
    private val mDbManager: DatabaseManager = DatabaseManager(mContext)
    /**
     * Holds each scene id at most once (see generateSceneIdListToUpdateFlag). It is assigned fresh
     * at the start of each non-empty merge in fetchSceneTable and read only inside that branch, so
     * helpers that touch it must run after that assignment.
     */
    private lateinit var sceneIdsToUpdateFlag:java.util.ArrayList<String>

    /**
     * Returns "done" when the query, merge, deletions, widget refresh and position check all
     * finish, and "exception" when any exception is thrown along the way. Per-appliance deletions
     * happen during the loop, before the final upsert, so the local database may already hold some
     * changes when "exception" is returned.
     */
    fun fetchSceneTable(): String {
        var finalizedResult: String

        try {
            //Initializing dynamoDb mapper
            val manager = Manager.objectCreationMethod()
            val credentialsProvider = manager.getCredentials(mContext) as CognitoCachingCredentialsProvider
            val mapper = manager.initDynamoClient(credentialsProvider)
            val scenesList: PaginatedQueryList<SceneMapper>?

            //querying SceneMapper dynamodb table
            val eav = SceneMapper()
            eav.email = this.email
            val queryExpression = DynamoDBQueryExpression<SceneMapper>()
                    .withHashKeyValues(eav)
            // The paginated list may load further pages while it is iterated below, so network
            // access continues into the merge loop.
            scenesList = mapper.query<SceneMapper>(SceneMapper::class.java, queryExpression)

            /***
             *
             * Handling server scene data
             */
            if(scenesList != null && !scenesList.isEmpty()){
                sceneIdsToUpdateFlag = ArrayList<String>()
                val updateLocalDbSceneDataList = ArrayList<SceneData>()

                for (sceneItem in scenesList){
                    // Returns all local rows for this scene id, one per appliance; a null or empty
                    // result means the scene is new locally.
                    val sceneData = mDbManager.getSingleSceneDataAsPerSceneId(sceneItem.sceneId!!);

                    if (sceneData != null && !sceneData.isEmpty()) {
                        // The regex splits between every character, so a flag string such as
                        // "010010" becomes ["0","1","0","0","1","0"]. Here only the scene's first
                        // local row is read: character 0 for the scene and characters 1, 2 and 4
                        // for name, image and favourite.
                        val a = sceneData[0].flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        // A first flag of "2" skips the scene entirely: no remote values are
                        // merged, no rows go into the upsert list, and its local rows stay as they
                        // are.
                        if (a[0] == "2")
                            continue

                        // Only "0" and "1" lead to a merge; any other first character also leaves
                        // the scene untouched.
                        if (a[0] == "0" || a[0] == "1") {
                            val sceneId = sceneItem.sceneId!!
                            // Flag 1 set to "1" keeps the local name and marks the scene;
                            // otherwise the remote name is used unless it is null or empty.
                            // Example: flags "010000", local "Night" and remote "Evening" give
                            // "Night".
                            val name = if (a[1] == "1") {
                                generateSceneIdListToUpdateFlag(sceneId)
                                sceneData[0].name
                            } else if(sceneItem.name.isNullOrEmpty()){
                                sceneData[0].name
                            }else{
                                sceneItem.name!!
                            }
                            // The image follows the same rule, driven by flag character 2.
                            val image = if (a[2] == "1") {
                                generateSceneIdListToUpdateFlag(sceneId)
                                sceneData[0].image
                            }else if(sceneItem.imageDetail.isNullOrEmpty()){
                                sceneData[0].image
                            }else{
                                sceneItem.imageDetail!!
                            }
                            // The favourite is driven by flag character 4; unlike name and image,
                            // there is no empty check, so any value other than "1" takes the
                            // remote favourite.
                            val favourite = if (a[4] == "1") {
                                generateSceneIdListToUpdateFlag(sceneId)
                                sceneData[0].favourite
                            } else{
                                sceneItem.favourites!!
                            }

                            val sceneMapperAppliances = sceneItem.sceneDetails
                            // Starts as every local appliance id of this scene; matched ids are
                            // removed in the loop below, so the ids left afterwards belong to
                            // local appliances with no remote match.
                            val localScenePresentAppliancesList = generateListOfLocalAppIds(sceneData)

                            // When the remote scene lists no appliances, this whole block is
                            // skipped, and neither matched nor leftover local appliance rows are
                            // changed.
                            if (sceneMapperAppliances != null && sceneMapperAppliances.size > 0) {
                                for (i in sceneMapperAppliances.indices) {
                                    var flag = false
                                    var sceneData1 = SceneData()

                                    // Linear search for the local row with the same non-null
                                    // appliance id; the first match wins.
                                    for (j in sceneData.indices) {
                                        if (sceneMapperAppliances[i].applianceId != null && sceneData[j].applianceId != null &&
                                                sceneMapperAppliances[i].applianceId == sceneData[j].applianceId) {

                                            if (localScenePresentAppliancesList.size > 0) {
                                                if (localScenePresentAppliancesList.contains(sceneData[j].applianceId))
                                                    localScenePresentAppliancesList.remove(sceneData[j].applianceId)
                                            }

                                            flag = true
                                            sceneData1 = sceneData[j]
                                            break
                                        }
                                    }

                                    if (flag) {
                                        // preparing an array containing all flag status . Array size is 6
                                        val b = sceneData1.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        // Flag 5 chooses the outcome for the appliance: "1" keeps
                                        // the local appliance id and serial, "0" takes both from
                                        // the remote entry, and "2" deletes the local row. In the
                                        // first two cases, flag 3 picks the local ("1") or the
                                        // remote ("0") status.
                                        if (b[5] == "0" || b[5] == "1") {

                                            val localSceneData = SceneData()
                                            localSceneData.sceneId = sceneId
                                            localSceneData.name = name
                                            localSceneData.image = image
                                            localSceneData.favourite = favourite

                                            // Example: flags "000110" keep the local id, status
                                            // and serial, and mark the scene.
                                            if (b[5] == "1") {
                                                localSceneData.applianceId = sceneData1.applianceId
                                                if (b[3] == "1") {
                                                    localSceneData.applianceStatus = sceneData1.applianceStatus
                                                } else if (b[3] == "0") {
                                                    localSceneData.applianceStatus = sceneMapperAppliances[i].applianceStatus!!
                                                }
                                                localSceneData.serialNumber = sceneData1.serialNumber
                                                generateSceneIdListToUpdateFlag(sceneId)

                                            } else if (b[5] == "0") {
                                                localSceneData.applianceId = sceneMapperAppliances[i].applianceId!!
                                                if (b[3] == "1") {
                                                    localSceneData.applianceStatus = sceneData1.applianceStatus
                                                    generateSceneIdListToUpdateFlag(sceneId)
                                                } else if (b[3] == "0") {
                                                    localSceneData.applianceStatus = sceneMapperAppliances[i].applianceStatus!!
                                                }

                                                localSceneData.serialNumber = sceneMapperAppliances[i].serialNumber!!
                                            }
                                            // The matched row's own flag string is carried over
                                            // unchanged; only updateFlagAtPosOne may change its
                                            // first character later.
                                            localSceneData.flagStatus = sceneData1.flagStatus
                                            updateLocalDbSceneDataList.add(localSceneData)
                                        } else if (b[5] == "2") {
                                            // The delete takes effect at once, before the final
                                            // upsert, and the row is not added to the upsert list.
                                            mDbManager.deleteSceneAsPerSceneIdAndAppId(sceneId, sceneData1.applianceId)
                                            generateSceneIdListToUpdateFlag(sceneId)
                                        }
                                    } else {
                                        // A remote appliance with no local row is added as a new
                                        // row with an all-zero flag string.
                                        val localSceneData = SceneData()

                                        localSceneData.sceneId = sceneId
                                        localSceneData.name = name
                                        localSceneData.image = image
                                        localSceneData.favourite = favourite

                                        localSceneData.applianceId = sceneMapperAppliances[i].applianceId!!
                                        localSceneData.applianceStatus = sceneMapperAppliances[i].applianceStatus!!
                                        localSceneData.serialNumber = sceneMapperAppliances[i].serialNumber!!
                                        localSceneData.flagStatus = "000000"

                                        updateLocalDbSceneDataList.add(localSceneData)
                                    }
                                }

                                if (localScenePresentAppliancesList.size > 0) {
                                    for (i in localScenePresentAppliancesList.indices) {
                                        val sceneIdAndAppIdData = mDbManager.getSceneDataAsPerSceneIdAndAppId(sceneId, localScenePresentAppliancesList[i])
                                        // A null scene id on the lookup result is treated as no
                                        // row found, and that appliance is skipped.
                                        if (sceneIdAndAppIdData.sceneId != null) {
                                            val b = sceneIdAndAppIdData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                            // Flag 5 of "1" keeps the local-only appliance and
                                            // marks the scene, while "0" or "2" deletes it
                                            // locally; any other value leaves the row unchanged.
                                            if (b[5] == "1") {
                                                val localSceneData = SceneData()
                                                localSceneData.sceneId = sceneId
                                                localSceneData.name = name
                                                localSceneData.image = image
                                                localSceneData.favourite = favourite

                                                localSceneData.applianceId = sceneIdAndAppIdData.applianceId
                                                localSceneData.applianceStatus = sceneIdAndAppIdData.applianceStatus
                                                localSceneData.serialNumber = sceneIdAndAppIdData.serialNumber
                                                localSceneData.flagStatus = sceneIdAndAppIdData.flagStatus
                                                updateLocalDbSceneDataList.add(localSceneData)
                                                generateSceneIdListToUpdateFlag(sceneId)
                                            } else if (b[5] == "0" || b[5] == "2") {
                                                mDbManager.deleteSceneAsPerSceneIdAndAppId(sceneId, localScenePresentAppliancesList[i])
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The scene has no local rows, so every remote appliance entry becomes a
                        // new row that carries the remote scene fields and an all-zero flag
                        // string.
                        val sceneDetails = sceneItem.sceneDetails!!
                        for (AppDetails in sceneDetails) {
                            val appData = SceneData()
                            appData.sceneId = sceneItem.sceneId!!;
                            appData.name = sceneItem.name!!;
                            appData.image = sceneItem.imageDetail!!
                            appData.favourite = sceneItem.favourites!!;
                            appData.serialNumber = AppDetails.serialNumber!!;
                            appData.applianceId = AppDetails.applianceId!!;
                            appData.applianceStatus = AppDetails.applianceStatus!!
                            appData.flagStatus = "000000";

                            updateLocalDbSceneDataList.add(appData);
                        }
                    }
                }

                // All rows are written in one upsert call; if any scene was marked, the rows first
                // pass through updateFlagAtPosOne.
                if(sceneIdsToUpdateFlag.isNotEmpty()){
                    //setting the first flag to 1 for the scenes which need to be updated on the server too
                    val sceneDataToUpdateInDb = updateFlagAtPosOne(sceneIdsToUpdateFlag, updateLocalDbSceneDataList)
                    mDbManager.quickUpsertSceneData(sceneDataToUpdateInDb)
                }else{
                    mDbManager.quickUpsertSceneData(updateLocalDbSceneDataList)
                }
            }

            // Runs even when the query returned nothing; the widget broadcast and the position
            // check follow in that order.
            deleteScenesIfSceneIdsNotPresentInDynamoDb(scenesList)
            SceneWidgetProvider.sendRefreshBroadcast(mContext)

            //Checking scene positions
            ScenePositionUtil(mDbManager).getScenePosition()
            finalizedResult = "done"

        } catch (ex: DynamoDBMappingException) {
            ex.printStackTrace()
            finalizedResult = "exception"
        } catch (e: Exception) {
            e.printStackTrace()
            finalizedResult = "exception"
        }
        return finalizedResult
    }

    /**
     * Returns the appliance ids in row order, keeping duplicates; a null or empty input gives an
     * empty list. The caller removes entries from the returned list.
     */
    private fun generateListOfLocalAppIds(sceneData: ArrayList<SceneData>?): ArrayList<String> {
        val localPresentAppliancesList = ArrayList<String>()
        if (sceneData != null && sceneData.isNotEmpty()){
            for (sceneItem in sceneData){
                localPresentAppliancesList.add(sceneItem.applianceId)
            }
        }
        return localPresentAppliancesList
    }

    /**
     * generating list of scene ids which needs to be updated on server too as a flag of this scene_id was updated locally
     * and now have to be updated on the server side.
     */
    private fun generateSceneIdListToUpdateFlag(sceneId: String){
        // The contains check keeps each scene id only once, however many fields or appliances mark
        // it.
        if(!sceneIdsToUpdateFlag.contains(sceneId))
            sceneIdsToUpdateFlag.add(sceneId)
    }

    /**
     * Returns a new list in the same order as updateSceneDataList. Rows whose scene id is listed
     * are replaced by copies with the first flag character set to '1', so "000100" becomes
     * "100100". Other rows are passed through as the same objects. A null or empty id list yields
     * an empty list, so the caller uses this only when ids exist.
     */
    private fun updateFlagAtPosOne(sceneIdsToUpdateFlag: ArrayList<String>?, updateSceneDataList: ArrayList<SceneData>): ArrayList<SceneData> {
        val finalizedUpdateList = ArrayList<SceneData>()
        if (sceneIdsToUpdateFlag != null && sceneIdsToUpdateFlag.isNotEmpty()) {
            if (sceneIdsToUpdateFlag != null && sceneIdsToUpdateFlag.isNotEmpty()) {
                for (sceneItem in updateSceneDataList) {

                    if (sceneIdsToUpdateFlag.contains(sceneItem.sceneId)) {
                        val sceneData = SceneData()
                        sceneData.sceneId = sceneItem.sceneId
                        sceneData.name = sceneItem.name
                        sceneData.applianceId = sceneItem.applianceId
                        sceneData.applianceStatus = sceneItem.applianceStatus
                        sceneData.serialNumber = sceneItem.serialNumber
                        sceneData.image = sceneItem.image
                        sceneData.favourite = sceneItem.favourite

                        // setCharAt overwrites only the first character; the other flag characters
                        // keep their values.
                        val sb1 = StringBuilder(sceneItem.flagStatus)
                        sb1.setCharAt(0, '1')
                        sceneData.flagStatus = sb1.toString()
                        finalizedUpdateList.add(sceneData)

                    } else {
                        finalizedUpdateList.add(sceneItem)
                    }
                }
            }
        }
        return finalizedUpdateList
    }

    /**
     * Deletes each local scene whose id is missing from the query result, along with its rules and
     * schedules. Example: local ids [A, B, C] and remote scenes A and C leave [B], so only B is
     * deleted. With a null or empty query result, every id returned by getSceneDistinctIds is
     * deleted.
     */
    private fun deleteScenesIfSceneIdsNotPresentInDynamoDb(scenesList: PaginatedQueryList<SceneMapper>?) {
        // Ids are removed from this list as remote matches are found, leaving only the ones to
        // delete.
        val sceneIdsList = mDbManager.getSceneDistinctIds(3)

        if (scenesList != null && !scenesList.isEmpty()) {
            if (sceneIdsList != null && sceneIdsList.isNotEmpty()) {
                for (sceneItem in scenesList) {
                    val sceneId = sceneItem.sceneId

                    if (sceneIdsList!!.size > 0) {
                        if (sceneIdsList!!.contains(sceneId)) {
                            sceneIdsList!!.remove(sceneId)
                        }
                    }
                }
                if (sceneIdsList!!.size > 0) {
                    // For each remaining id, the scene rows are removed first, then its rules and
                    // schedules through a new DeletionUtil.
                    for (i in sceneIdsList!!.indices) {
                        //deleting those entries from databases
                        mDbManager.deleteScenes(sceneIdsList!![i])
                        //deleting rule and schedule if any for the scene which is deleted
                        DeletionUtil(mDbManager).deleteRuleAndScheduleWhenSceneDelete(sceneIdsList!![i])
                    }
                }
            }
        } else if (sceneIdsList != null && sceneIdsList.isNotEmpty()) {
            // No remote scenes exist to keep, so the same deletion pair runs for every local id.
            for (i in sceneIdsList.indices) {
                mDbManager.deleteScenes(sceneIdsList[i])
                DeletionUtil(mDbManager).deleteRuleAndScheduleWhenSceneDelete(sceneIdsList[i])
            }
        }
    }
}
