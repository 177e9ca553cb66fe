/*
 * Pulls the current user's guest records from a DynamoDB guest table and merges them into the
 * local database. fetchGuestTable queries by the email held in DatabaseManager and builds one
 * GuestData per remote guest. It writes the batch with quickUpsertGuestData and then calls
 * deleteGuestsIfNotPresentInDynamoDb, so local guests missing from the remote result are removed.
 * A flag string stored locally for each guest decides, field by field, whether the local or the
 * remote value wins. Both methods share the one DatabaseManager built from the context.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.GuestMapper
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.models.GuestData

class FetchGuestTable(var mContext: Context) {
    private val dbManager: DatabaseManager = DatabaseManager(mContext)

    /**
     * Returns "done" after a successful query, even one with no rows, in which case nothing is
     * written or deleted. Returns "notDone" when getCredentials gives null. Returns "exception"
     * when anything throws, including a !! on a null remote field or indexing a local flag string
     * shorter than three characters.
     */
    fun fetchGuestTable(): String {
        try {
            val manager = Manager.objectCreationMethod()
            val credentials = manager.getCredentials(mContext)

            if (credentials != null) {
                val mapper = manager.initDynamoClient(credentials as CognitoCachingCredentialsProvider)
                val guestDataDB = GuestMapper()
                guestDataDB.email = dbManager.email
                // The query sets only the hash key, so it returns every guest row stored under
                // this email.
                val queryExpression = DynamoDBQueryExpression<GuestMapper>().withHashKeyValues(guestDataDB)
                val paginatedListGuest: PaginatedQueryList<GuestMapper>? = mapper.query(GuestMapper::class.java, queryExpression)
                var setAsRecentIndexZero: Boolean
                if (paginatedListGuest != null && paginatedListGuest.size > 0) {
                    val guestDataArrayList = ArrayList<GuestData>()
                    for (guests in paginatedListGuest) {

                        // A local row counts as missing when its guestId is null or empty, and
                        // such a guest is taken entirely from DynamoDB.
                        val guestDataSqLite = dbManager.getGuestDataAsPerGuesId(guests.guestId!!)
                        if (guestDataSqLite.guestId.isNullOrEmpty()) {
                            val guestData = GuestData()
                            guestData.name = guests.name!!
                            guestData.passWord = guests.guestPassword!!
                            guestData.guestEmailId = guests.guestEmailId!!
                            guestData.guestMobileNumber = guests.guestMobileNumber!!
                            guestData.guestId = guests.guestId!!
                            guestData.guestDevices = guests.devices!!
                            guestData.validity = guests.validTill!!
                            // New rows start with flags 1 and 2 at 0, so the next sync takes
                            // validity and devices from DynamoDB.
                            guestData.flagStatus = "000"
                            guestDataArrayList.add(guestData)
                        } else {
                            setAsRecentIndexZero = false
                            val concateFlags = guestDataSqLite.flagStatus
                            // Split the flag status into its single-character flags
                            val patternFlag2 = concateFlags.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // Example: stored flags "011" split into "0", "1", "1". Flag 1 keeps
                            // the local validity, flag 2 keeps the local devices, and flag 0 then
                            // becomes '1', giving "111". A first character other than 0 or 1
                            // leaves this guest out of the upsert batch entirely.
                            if (patternFlag2[0] == "0" || patternFlag2[0] == "1") {
                                val guestData = GuestData()
                                // For a known guest, identity and contact fields always come from
                                // the local row; only validity and devices can come from DynamoDB.
                                guestData.guestId = guestDataSqLite.guestId
                                guestData.name = guestDataSqLite.name
                                guestData.passWord = guestDataSqLite.passWord

                                guestData.guestEmailId = guestDataSqLite.guestEmailId
                                guestData.guestMobileNumber = guestDataSqLite.guestMobileNumber

                                if (patternFlag2[1] == "1") {
                                    guestData.validity = guestDataSqLite.validity
                                    setAsRecentIndexZero = true
                                } else {
                                    guestData.validity = guests.validTill!!
                                }
                                if (patternFlag2[2] == "1") {
                                    guestData.guestDevices = guestDataSqLite.guestDevices
                                    setAsRecentIndexZero = true
                                } else {
                                    guestData.guestDevices = guests.devices!!
                                }
                                // Flag 0 is set to '1' whenever a local value was kept for either
                                // field; otherwise the stored flags are written back unchanged.
                                if (setAsRecentIndexZero) {
                                    val stringbuilder = StringBuilder(concateFlags)
                                    stringbuilder.setCharAt(0, '1')
                                    val concateFlagsAsRecent = stringbuilder.toString()
                                    guestData.flagStatus = concateFlagsAsRecent

                                } else {
                                    guestData.flagStatus = concateFlags
                                }
                                guestDataArrayList.add(guestData)
                            }
                        }
                    }
                    // The upsert runs before the delete pass, which gets the full remote list so
                    // it can compare guest ids.
                    dbManager.quickUpsertGuestData(guestDataArrayList)
                    deleteGuestsIfNotPresentInDynamoDb(paginatedListGuest)
                }
                return "done"
            } else
                return "notDone"
        } catch (dynamoDBMappingException: DynamoDBMappingException) {
            dynamoDBMappingException.printStackTrace()
            return "exception"

        } catch (exception: Exception) {
            exception.printStackTrace()
            return "exception"

        }
    }

    /**
     * Deletes every local guest id returned by getDistinctGuestIds(0) that is absent from the
     * given remote list. Example: local ids a, b, c and remote ids b, d leave a and c in the
     * working list, and both are deleted locally; d is ignored here. The working list is changed
     * by remove, so it must be mutable.
     */
    fun deleteGuestsIfNotPresentInDynamoDb(paginatedListGuest: PaginatedQueryList<GuestMapper>) {
        val guestsListFromDB = dbManager.getDistinctGuestIds(0)

        if (!paginatedListGuest.isEmpty() && paginatedListGuest.size > 0) {

            if (guestsListFromDB.size > 0) {
                for (guestMapper in paginatedListGuest) {

                    if (guestsListFromDB.size > 0) {

                        if (guestsListFromDB.contains(guestMapper.guestId)) {
                            guestsListFromDB.remove(guestMapper.guestId)
                        }
                    }

                }
                if (guestsListFromDB.size > 0) {
                    for (guestId in guestsListFromDB) {
                        dbManager.deleteGuestAsPerGuestId(guestId)
                    }
                }
            }
        } else {
            // Reached only with an empty remote list, where every local guest id is deleted.
            // fetchGuestTable only calls this method with a non-empty list.
            if (!guestsListFromDB.isNullOrEmpty() && guestsListFromDB.size > 0) {
                for (guestId in guestsListFromDB) {
                    dbManager.deleteGuestAsPerGuestId(guestId)
                }
            }
        }
    }
}
