/*
 * Synchronises the locally stored rooms of one user, identified by email, with that user's room
 * rows in a DynamoDB table. fetchRoomTable queries the remote rows by email and merges each one
 * with the matching local row, guided by a per-room string of flag characters. It writes the
 * merged rows in one batch upsert and then deletes local rooms that the query no longer returns.
 * All methods share one DatabaseManager created with the instance. The outcome is reported as the
 * string "done" or "exception" instead of being thrown.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.RoomMapper
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.widget.RoomWidgetProvider

/**
 * Holds the context and email for one synchronisation run; the context is used both to obtain
 * Cognito credentials and to send the widget refresh broadcast.
 */
class FetchRoomTable(mContext: Context, email: String)
{

    var mContext:Context=mContext
    var email:String = email
    /**
     * Created once per instance from the given context and shared by every method here, so all
     * reads, upserts and deletions in one run go through the same manager.
     */
    var dbManager= DatabaseManager(mContext)

    /**
     * Returns "done" only after the merge, deletion and widget refresh have all finished, and
     * "exception" when any step throws. One try covers the whole body, so appliance updates made
     * earlier in the loop may already have run when a later row fails.
     */
    fun fetchRoomTable():String
    {
        var result:String = ""


        try
        {
            val roomInstance = Manager.objectCreationMethod()
            val roomCredProvider = roomInstance.getCredentials(mContext)
            // The cast assumes getCredentials returns a CognitoCachingCredentialsProvider; any
            // other type throws ClassCastException and the method returns "exception".
            val roomMapper: DynamoDBMapper = roomInstance.initDynamoClient(roomCredProvider as CognitoCachingCredentialsProvider)

            val roomQueryList: RoomMapper = RoomMapper()
            roomQueryList.setEmail(email)

            // Only the hash key is set on the prototype, so this returns every room row whose key
            // equals the email; the paginated list loads further pages as it is indexed.
            val roomList: PaginatedQueryList<RoomMapper> = roomMapper.query(RoomMapper::class.java, DynamoDBQueryExpression<RoomMapper>().withHashKeyValues(roomQueryList))

            // An empty result skips the merge and upsert but still reaches the deletion step
            // below, which then removes every listed local room.
            if (roomList != null && roomList.size>0)
            {


                var roomItemList : ArrayList<RoomData> =ArrayList<RoomData>()
            for(i in 0..roomList.size-1)
            {
                val roomCurrentItem =  roomList.get(i)
                val roomIdCu  = roomCurrentItem.getRoomId()


                // The !! makes a remote row without a room id throw, which aborts the whole run.
                val dbRoomExists = dbManager.getAllRoomDataForRoomId(roomIdCu!!)


                // A missing local row shows up as an empty roomId on the returned object rather
                // than as null.
                if (dbRoomExists.roomId.isNullOrEmpty())
                {
                        // New remote room: with a device list it is stored with flag "00000000"
                        // and its devices are pointed at it; with none it is stored with
                        // "20000000" and the roomData download status is updated instead.
                        val roomDevices:String? = roomCurrentItem.getRoomDevices()


                            if (!roomDevices.isNullOrEmpty())
                            {
                            val roomItem = RoomData()
                                // Each !! throws when that remote attribute is null, and the outer
                                // catch turns this into "exception"; imageFromGallery is the only
                                // field copied without that check.
                                roomItem.roomId = roomCurrentItem.getRoomId()!!
                                roomItem.name = roomCurrentItem.getRoomName()!!
                                roomItem.imageDetail = roomCurrentItem.getImageDetail()!!
                                roomItem.imageFromGallery = roomCurrentItem.getImageFromGallery()
                                roomItem.applianceOrder = roomCurrentItem.getApplianceOrder()!!
                                roomItem.favouriteScene = roomCurrentItem.getFavourites()!!
                                roomItem.flagSatus = "00000000"
                            roomItemList.add(roomItem)


                                insertRoomIdsIntoAppliancesTable(roomCurrentItem.getRoomId()!!,roomCurrentItem.getRoomDevices()!!)

                            }
                            else
                            {
                                val roomItem = RoomData()
                                roomItem.roomId = roomCurrentItem.getRoomId()!!
                                roomItem.name = roomCurrentItem.getRoomName()!!
                                roomItem.imageDetail = roomCurrentItem.getImageDetail()!!
                                roomItem.imageFromGallery = roomCurrentItem.getImageFromGallery()
                                roomItem.applianceOrder = roomCurrentItem.getApplianceOrder()!!
                                roomItem.favouriteScene = roomCurrentItem.getFavourites()!!
                                roomItem.flagSatus = "20000000"
                                roomItemList.add(roomItem)

                                DownloadStatusStringUtil().updateDownloadStatus(dbManager, arrayListOf("roomData"))
                            }
                }
                else
                {
                    //passing the flag of the table value as whether the value is uploadable or deletable
                    val flagSplit = dbRoomExists.flagSatus.split(Regex("(?!^)")).dropLastWhile { it.isEmpty() }.toTypedArray()


                    //if the flag status is 2.. then ignore the values no need to update
                    if (flagSplit[0] == "2")
                    {
                    }

                    //if the flag status is 0 or 1.. then update the values with newly dynamodb values
                    else if( flagSplit[0] == "0" || flagSplit[0]=="1")
                    {
                        // Reached only when the first flag character is 0 or 1. A row whose flag
                        // begins with 2, or with any other character, is not added to
                        // roomItemList, so the upsert leaves it as it is.
                        val roomItem = RoomData()
                        roomItem.roomId = dbRoomExists.roomId
                        // Becomes true when any checked position holds 1, meaning a local value
                        // wins over the remote one. The flag was split with the lookahead (?!^),
                        // which cuts between every pair of characters, so "01000010" yields eight
                        // one-character strings. Index 7 is read, so a flag shorter than eight
                        // characters throws.
                        var changedToSetLocalDatabaseToDownload =false

                        //keeps the local database name otherwise dynamodb published name
                        if (flagSplit[1] == "1")
                        {
                            roomItem.name = dbRoomExists.name
                           changedToSetLocalDatabaseToDownload =true
                        }
                        else
                        {
                            roomItem.name = roomCurrentItem.getRoomName()!!
                        }


                        //keeps the local databse imagedetail otherwise dynamodb published imagedetail
                        if(flagSplit[2]=="1")
                        {
                            roomItem.imageDetail = dbRoomExists.imageDetail
                            roomItem.imageFromGallery = dbRoomExists.imageFromGallery
                            changedToSetLocalDatabaseToDownload =true
                        }
                        else
                        {
                            roomItem.imageDetail =  roomCurrentItem.getImageDetail()!!
                            roomItem.imageFromGallery = roomCurrentItem.getImageFromGallery()
                        }


                        //keeps the local databse ApplianceOrder otherwise dynamodb published ApplianceOrder
                        if(flagSplit[5]=="1")
                        {
                            roomItem.applianceOrder = dbRoomExists.applianceOrder
                            changedToSetLocalDatabaseToDownload =true
                        }
                        else
                        {
                            roomItem.applianceOrder = roomCurrentItem.getApplianceOrder()!!
                        }


                        //if keeps the local databse appliances otherwise dynamodb published appliances
                        if(flagSplit[6] == "1")
                        {
                            // The local appliance assignment is kept, so the remote device list is
                            // not applied.
                            changedToSetLocalDatabaseToDownload =true
                        }
                        else
                        {

                            // A null device list becomes an empty string, which
                            // insertRoomIdsIntoAppliancesTable ignores, so no appliance is
                            // reassigned.
                            insertRoomIdsIntoAppliancesTable(roomCurrentItem.getRoomId()!!,roomCurrentItem.getRoomDevices() ?: "")
                        }

                        //keeps the local database Favourite scene otherwise dynamodb published Favourite scene
                        if(flagSplit[7]=="1")
                        {
                            roomItem.favouriteScene = dbRoomExists.favouriteScene
                            changedToSetLocalDatabaseToDownload =true
                        }
                        else
                        {
                            roomItem.favouriteScene = roomCurrentItem.getFavourites()!!
                        }


                        if (changedToSetLocalDatabaseToDownload)
                        {
                            // Only the first character changes: a stored "01000010" with positions
                            // 1 and 6 set becomes "11000010", and the per-field markers carry over
                            // unchanged.
                            var sb:StringBuilder= java.lang.StringBuilder(dbRoomExists.flagSatus)
                            sb.setCharAt(0,'1')

                            roomItem.flagSatus = sb.toString()
                        }
                        else
                        {
                            // With every checked position at 0, the remote values replace the
                            // local ones while the stored flag is kept as is, including positions
                            // 3 and 4, which this merge never reads.
                            roomItem.flagSatus = dbRoomExists.flagSatus
                        }
                        roomItemList.add(roomItem)

                    }
                }


            }

                // One batch write after the loop. The appliance room ids for these rooms were
                // already updated inside the loop, before this upsert.
                dbManager.quickUpsertRoomData(roomItemList)

           }

            // Lies outside the size check, so it also runs when the query returns no rows.
            deleteRoomsIfRoomIdsNotPresentInDyDb(roomList)
            var objGetRoomPosition: RoomPositionUtil = RoomPositionUtil(dbManager)
            // Invoked only after the upsert and the deletions have finished.
            objGetRoomPosition.getRoomPosition()

            // The refresh broadcast is sent only on success, because any exception above skips it.
            RoomWidgetProvider.sendRefreshBroadcast(mContext)


result = "done"

        }
        catch (exception: DynamoDBMappingException)
        {
            // Both handlers print the stack trace and give the same "exception" result, so callers
            // cannot tell a mapping failure from any other error.
            exception.printStackTrace()
            result = "exception"
        }catch (exception:Exception)
    {
        exception.printStackTrace()
        result = "exception"
    }


       return result

    }



    /**
     * Splits roomDevices on commas without trimming and assigns each resulting id to roomId.
     * "d1,d2" makes two updateRoomIdForApplianceId calls, while "d1, d2" passes " d2" with its
     * leading space. An empty string makes no call.
     */
    fun insertRoomIdsIntoAppliancesTable(roomId:String, roomDevices:String)
    {
        if (!roomDevices.isEmpty())
        {
            var d_idArray = roomDevices.split(",")
             for(i in d_idArray)
             {
                 dbManager.updateRoomIdForApplianceId(i, roomId)
             }
        }

    }


    private fun deleteRoomsIfRoomIdsNotPresentInDyDb(dyDbRoomMapperList:PaginatedQueryList<RoomMapper>?)
    {

        // Local room ids fetched with the argument 3; this list is changed below as remote ids are
        // crossed off it.
        var dbDistinctRoomList: ArrayList<String> = dbManager.getDistinctRoomIds(3)
        // A null or empty remote result means every listed local room is deleted.
        if ((dyDbRoomMapperList == null || dyDbRoomMapperList.isEmpty()) || dyDbRoomMapperList.size<=0 ) {
            if(dbDistinctRoomList!=null && !dbDistinctRoomList.isEmpty())
            {
            for( roomIdForDelete in dbDistinctRoomList)
                {

                    // Each deletion removes the room row and then passes the same id to
                    // DeletionUtil.whenRoomDelete with true.
                    dbManager.deleteRoomAsPerId(roomIdForDelete)
                    var objDel: DeletionUtil = DeletionUtil(dbManager)
                    objDel.whenRoomDelete(roomIdForDelete,true)
                    Log.d("bs==", "in fetch room table(deleteRoomsIfRoomIdsNotPresentInDyDb) roomid to delete ==${roomIdForDelete} flag set ==2000000000" )

                }


            }
        }
        else
         {
             if (dbDistinctRoomList != null && !dbDistinctRoomList.isEmpty()) {

                // For example, local [r1, r2, r3] and remote [r1, r3] leave [r2], so only r2 is
                // deleted.
                for (room in dyDbRoomMapperList)
                    {
                        // Read through the roomId property, while the merge loop uses getRoomId().
                        var roomId = room.roomId
                        if((dbDistinctRoomList.size > 0) && (dbDistinctRoomList.contains(roomId))) {
                        dbDistinctRoomList.remove(roomId)
                        }
             }
             if(dbDistinctRoomList.size > 0)
             {
                for( roomIdForDelete in dbDistinctRoomList)
                    {

                        dbManager.deleteRoomAsPerId(roomIdForDelete)
                        var objDel: DeletionUtil = DeletionUtil(dbManager)
                        objDel.whenRoomDelete(roomIdForDelete,true)
                        Log.d("bs==", "in fetch room table(deleteRoomsIfRoomIdsNotPresentInDyDb) roomid to delete ==${roomIdForDelete} flag set ==2000000000" )

                    }

                }
             }


         }
     }
     }
