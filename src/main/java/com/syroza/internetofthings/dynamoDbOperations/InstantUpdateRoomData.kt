/*
 * Sends the pending changes of one locally stored room to DynamoDB as a partial RoomMapper update,
 * inside an RxJava Observable. The room's flagSatus string is read one character per position, and
 * each position set to "1" copies its fields onto a fresh mapper. Everything left null is skipped
 * by the UPDATE_SKIP_NULL_ATTRIBUTES save, and "done" is emitted whether or not a save happened.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.RoomMapper


class InstantUpdateRoomData (var mContext : Context){

    private val mDbManager = DatabaseManager(mContext)

    fun instantUpdateRoomData(roomIdToUpdate : String) : Observable<String>{
        return Observable.create<String> { e->
            try{

                val manager = Manager.objectCreationMethod()
                val cognitoCachingCredentialsProvider = manager.getCredentials(mContext)
                var roomDataObject : RoomMapper

                val roomData = mDbManager.getRoomData(roomIdToUpdate)

                // A flagSatus of "NA" skips building and saving the mapper, but "done" is still
                // emitted.
                if(roomData.flagSatus != "NA"){

                    roomDataObject = RoomMapper()
                    roomDataObject.email = mDbManager.getEmail()
                    roomDataObject.roomId = roomIdToUpdate
                    roomDataObject.updatedBy = "ANDROID"
                    // Each character becomes one entry. For example "01000100" has "1" at indexes
                    // 1 and 5, so only the room name and the appliance order are sent. Reads go up
                    // to index 7, so a shorter string throws into the catch below.
                    var instantUpdateSplit: Array<String> = roomData.flagSatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


                    if(instantUpdateSplit[1]  == "1"){
                        roomDataObject.roomName = roomData.name
                    }

                    // Position 2 writes the image detail and the gallery flag together.
                    if(instantUpdateSplit[2]  == "1"){
                        roomDataObject.imageDetail = roomData.imageDetail
                        roomDataObject.imageFromGallery = roomData.imageFromGallery
                    }


                    if(instantUpdateSplit[4] == "1") {
                        // not sent to dynamoDb
                    }


                    if (instantUpdateSplit[5]  == "1") {
                        roomDataObject.applianceOrder = roomData.applianceOrder
                    }

                    if(instantUpdateSplit[7]  == "1") {
                        roomDataObject.favourites = roomData.favouriteScene
                    }

                    Log.d("instant==", "room data updated")
                    Log.e("roomChk==", "in InstantUpdateRoomData() roomDevices =" + roomDataObject)
                    Log.e("roomChk==", "in InstantUpdateRoomData() roomDevices = " + roomDataObject.roomDevices.toString()
                    )

                    // With no credentials nothing is saved, yet the subscriber still gets "done".
                    if (cognitoCachingCredentialsProvider != null) {
                        val dynamoDBMapper = manager.initDynamoClient(cognitoCachingCredentialsProvider as CognitoCachingCredentialsProvider)

                        // Save the roomDataObject in dynamoDb
                        dynamoDBMapper.save(roomDataObject, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                    }
                }

                e.onNext("done")

            }catch(exe: Exception){
                Log.e("exe==", "EXCEPTION in room")
                exe.printStackTrace()
                if (!e.isDisposed) e.onError(exe)
            }
        }
    }

}
