/*
 * Pulls the device records registered under a given email from a DynamoDB master table and merges
 * them into the local database. fetchMasterTable queries by that email and turns each remote row
 * into a Master. It writes the whole batch in one quickUpsertMasterData call. Module-type rows for
 * newly seen devices are upserted one by one during the loop. For devices already stored locally,
 * a local flag string chooses per field group whether the local or remote value is kept, as in the
 * guest sync but with four flag positions read.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.MasterMapper
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType

class FetchMasterTable(var mContext: Context) {
    private val dbManager: DatabaseManager = DatabaseManager(mContext)

    /**
     * Returns "done" when at least one row came back and the batch was written, and "notFound"
     * when the query result is null or empty. Returns "exception" when anything throws. Examples
     * are a !! on a missing remote field, a non-numeric devices or moduleForceLocal value in
     * toInt, or a local flag string shorter than four characters.
     */
    fun fetchMasterTable(email: String): String {
        try {
            val manager = Manager.objectCreationMethod()
            val credentials = manager.getCredentials(mContext)
            val mapper = manager.initDynamoClient(credentials as CognitoCachingCredentialsProvider?)

            val masterDataDB = MasterMapper()
            masterDataDB.email = email

            val queryExpression = DynamoDBQueryExpression<MasterMapper>().withHashKeyValues(masterDataDB)
            val paginatedListMaster: PaginatedQueryList<MasterMapper>? = mapper.query(MasterMapper::class.java, queryExpression)

            if (paginatedListMaster != null && paginatedListMaster.size > 0) {
                val masterArrayList = ArrayList<Master>()
                for (masters in paginatedListMaster) {
                    // Devices are matched to local rows by serial number; a null result or an
                    // empty serial number marks the device as new.
                    val masterdataSqlite = dbManager.getMasterDataForSerialNumber(masters.serialNumber!!)
                    var setAsRecentIndexZero: Boolean
                    if (masterdataSqlite?.serialNumber.isNullOrEmpty()) {
                        val master = Master()
                        master.devices = masters.devices!!.toInt()
                        master.deviceName = masters.deviceName!!
                        master.serialNumber = masters.serialNumber!!
                        master.macId = masters.macId!!
                        // New devices get flags "00001". Positions 1 to 3 are 0, so the next sync
                        // takes ip, wifi and force-local values from DynamoDB; position 4 is not
                        // read in this file.
                        master.flagStatus = "00001"
                        master.activationStatus = masters.activationStatus!!
                        master.moduleType = masters.moduleType!!
                        // The module type is derived from the remote moduleType, tagged with this
                        // serial number and stored at once, before the master batch is written.
                        // Devices already stored locally do not get this upsert.
                        val moduleType= ModuleType.from(masters.moduleType!!)
                        moduleType.serialNumber=masters.serialNumber!!
                        dbManager.upsertModuleTypeData(moduleType)
                        // Missing optional remote fields fall back to "NA" for the three strings
                        // and to 0 for moduleForceLocal.
                        if (masters.ipAddress != null)
                            master.ipAddress = masters.ipAddress!!
                        else
                            master.ipAddress = "NA"

                        if (masters.wifiName != null)
                            master.wifiName = masters.wifiName!!
                        else
                            master.wifiName = "NA"
                        if (masters.wifiPassword != null)
                            master.wifiPassword = masters.wifiPassword!!
                        else
                            master.wifiPassword = "NA"
                        if (masters.moduleForceLocal != null)
                            master.moduleForceLocal = masters.moduleForceLocal!!.toInt()
                        else
                            master.moduleForceLocal = 0
                        masterArrayList.add(master)
                    } else {
                        setAsRecentIndexZero = false
                        val concateFlags = masterdataSqlite?.flagStatus!!
                        // Split the flag status into its single-character flags
                        val patternFlag2 = concateFlags.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Example: stored flags "0010". Flag 1 is 0, so ipAddress comes from
                        // DynamoDB, or stays local if the remote one is null. Flag 2 is 1, so wifi
                        // name and password stay local. Flag 3 is 0, so moduleForceLocal follows
                        // DynamoDB. Because one group stayed local, flag 0 becomes '1' and "1010"
                        // is stored. A first character other than 0 or 1 drops the device from the
                        // batch.
                        if (patternFlag2[0] == "0" || patternFlag2[0] == "1") {
                            val master = Master()
                            // For a known device, identity, activation and module-type fields
                            // always come from the local row.
                            master.devices = masterdataSqlite!!.devices
                            master.deviceName = masterdataSqlite.deviceName
                            master.serialNumber = masterdataSqlite.serialNumber
                            master.macId = masterdataSqlite.macId
                            master.activationStatus = masterdataSqlite.activationStatus
                            master.activationDate = masterdataSqlite.activationDate
                            master.moduleType = masterdataSqlite.moduleType
                            Log.e("ttt==","serialNumber = "+master.serialNumber)
                            if (patternFlag2[1] == "1") {
                                master.ipAddress = masterdataSqlite.ipAddress
                                setAsRecentIndexZero = true
                            } else
                                master.ipAddress = masters.ipAddress ?:masterdataSqlite.ipAddress

                            // Wifi name and password form one group: flag 2 keeps or replaces both
                            // together.
                            if (patternFlag2[2] == "1") {
                                master.wifiName = masterdataSqlite.wifiName
                                master.wifiPassword = masterdataSqlite.wifiPassword
                                setAsRecentIndexZero = true
                            } else {
                                master.wifiName = masters.wifiName ?: masterdataSqlite.wifiName
                                master.wifiPassword = masters.wifiPassword ?: masterdataSqlite.wifiPassword
                            }
                            if (patternFlag2[3] == "1") {
                                master.moduleForceLocal = masterdataSqlite.moduleForceLocal
                                setAsRecentIndexZero = true
                            } else {
                                // In each remote branch, a null remote value falls back to the
                                // local value instead of overwriting it.
                                master.moduleForceLocal = masters.moduleForceLocal?.toInt() ?: masterdataSqlite.moduleForceLocal
                            }
                            if (setAsRecentIndexZero) {
                                val stringbuilder = StringBuilder(concateFlags)
                                stringbuilder.setCharAt(0, '1')
                                val concateFlagsAsRecent = stringbuilder.toString()
                                master.flagStatus = concateFlagsAsRecent

                            } else {
                                master.flagStatus = masterdataSqlite!!.flagStatus
                            }
                            masterArrayList.add(master)
                        }
                    }
                }
                // All merged masters are written in one call after the loop; this method itself
                // issues no deletes.
                dbManager.quickUpsertMasterData(masterArrayList)
                return "done"
            }
            return "notFound"
        } catch (dynamoDBMappingException: DynamoDBMappingException) {
            dynamoDBMappingException.printStackTrace()
            return "exception"
        } catch (exception: Exception) {
            exception.printStackTrace()
            return "exception"
        }
    }
}
