/*
 * Sends the pending changes of one scene to DynamoDB as a partial SceneMapper update, inside an
 * RxJava Observable. It uses two local reads. The first gives the scene's rows: the first row
 * carries the scene-level flagStatus, and all rows together become the sceneDetails list. The
 * second gives entries that each carry their own flagStatus, which decides whether that list is
 * sent again. Unset mapper properties stay null and are skipped by the UPDATE_SKIP_NULL_ATTRIBUTES
 * save, and "done" is emitted after the work.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.SceneMapper
import com.syroza.internetofthings.models.SceneData


class InstantUpdateScene(var mContext : Context){

    private val mDbManager = DatabaseManager(mContext)

    fun instantUpdateScene(sceneIdToUpdate  :String) : Observable<String>{

        return Observable.create<String> { emitter->
            try{

                val manager = Manager.objectCreationMethod()
                val cognitoCachingCredentialsProvider = manager.getCredentials(mContext)
                var sceneDataObject : SceneMapper

                val commonSceneData = mDbManager.getSceneDataAsPerSceneId(sceneIdToUpdate)
                val detailedSceneData = mDbManager.getSingleSceneDataAsPerSceneId(sceneIdToUpdate)

                // A null or empty first read means nothing is saved, but "done" is still emitted.
                if(commonSceneData != null && commonSceneData.isNotEmpty()){

                    sceneDataObject = SceneMapper()
                    sceneDataObject.email = mDbManager.getEmail()
                    sceneDataObject.sceneId = sceneIdToUpdate
                    sceneDataObject.updatedBy = "ANDROID"

                    val commonData = commonSceneData[0] as SceneData
                    // The scene-level flags come only from the first row, split into one character
                    // per entry. For example "01001" sets the name (index 1) and the favourites
                    // (index 4).
                    val commonDataSplit : Array<String> = commonData.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    //To update all Scene data
                    if(commonDataSplit[0] == "1"){

                        // Full update: name, image and favourites are sent, plus one SceneDetails
                        // entry per row carrying its appliance id, status and serial number.
                        sceneDataObject.name = commonData?.name
                        sceneDataObject.imageDetail = commonData?.image
                        sceneDataObject.favourites = commonData?.favourite

                        //create List of type "SceneDetails" needed in SceneMapper object
                        val templist = ArrayList<SceneMapper.SceneDetails>()
                        for(temp in commonSceneData){
                            val sceneAllDetail = SceneMapper.SceneDetails()
                            sceneAllDetail.applianceId = temp.applianceId
                            sceneAllDetail.applianceStatus = temp.applianceStatus
                            sceneAllDetail.serialNumber = temp.serialNumber

                            templist.add(sceneAllDetail)
                        }
                        sceneDataObject.sceneDetails = templist
                    }

                    else {

                        if(commonDataSplit[1] == "1") {
                            // update SCENE NAME in DynamoTable
                            sceneDataObject.name = commonData.name
                        }
                        if(commonDataSplit[2] == "1") {
                            // update SCENE IMAGE in DynamoTable
                            sceneDataObject.imageDetail = commonData.image
                        }
                        if(commonDataSplit[4] == "1") {
                            // update FAVOURITE SCENE list in Table
                            sceneDataObject.favourites = commonData.favourite
                        }

                        Log.e("scene==", "sceneId = " + sceneDataObject.sceneId + "  fav = " + sceneDataObject.favourites)

                        var commonSceneDataWhoseDetailsNeedsUpdate = false
                        // Scans the second read and stops at the first entry whose position 3 is
                        // "1" or whose position 5 is "1" or "2"; one such entry is enough to send
                        // the whole sceneDetails list again. An empty list leaves the details
                        // unsent.
                        for (data in detailedSceneData) {

                            val detailedSceneDataAsperAppliace =
                                data.flagStatus.split("(?!^)".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()

                            if (detailedSceneDataAsperAppliace[3] == "1"
                                || detailedSceneDataAsperAppliace[5] == "1"
                                || detailedSceneDataAsperAppliace[5] == "2"
                            ) {
                                commonSceneDataWhoseDetailsNeedsUpdate = true
                                break
                            }

                        }

                        //if update of sceneDetails is required
                        if(commonSceneDataWhoseDetailsNeedsUpdate){
                            // The list is rebuilt from commonSceneData, not from the scanned
                            // entries, so it has the same shape the full update sends.
                            val templist = ArrayList<SceneMapper.SceneDetails>()
                            for (temp in commonSceneData) {
                                val sceneAllDetail = SceneMapper.SceneDetails()
                                sceneAllDetail.applianceId = temp.applianceId
                                sceneAllDetail.applianceStatus = temp.applianceStatus
                                sceneAllDetail.serialNumber = temp.serialNumber

                                templist.add(sceneAllDetail)
                            }
                            sceneDataObject.sceneDetails = templist
                        }
                    }



                    // Without credentials no save happens, and "done" still follows.
                    if (cognitoCachingCredentialsProvider != null) {
                        val dynamoDBMapper = manager.initDynamoClient(cognitoCachingCredentialsProvider as CognitoCachingCredentialsProvider)

                        // Save the sceneDataObject in dynamoDb
                        dynamoDBMapper.save(sceneDataObject, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                    }

                }

                emitter.onNext("done")

            }catch (e: DynamoDBMappingException) {
                e.printStackTrace()
                emitter.onError(e)

            } catch (e: Exception) {
                Log.e("exe==", "exception in scene")
                e.printStackTrace()
                emitter.onError(e)
            }

        }
    }
}
