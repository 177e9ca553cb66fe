/*
 * Sends one master device's locally changed settings, looked up by serial number, to the DynamoDB
 * master table through an Observable whose work runs on subscription. The stored flagStatus is
 * split into characters, and positions 1 to 3 decide whether the IP address, the Wi-Fi name and
 * password, or moduleForceLocal are copied into a MasterMapper keyed by account email and serial
 * number. The save skips null attributes, so fields that were not selected stay unchanged on the
 * server.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.MasterMapper

class InstantUpdateMasterData(var mContext: Context) {
    //database manager
    private val dbManager = DatabaseManager(mContext)

    fun instantUpdateMasterData(serialNumber: String): Observable<String> {
        return Observable.create<String> { emitting ->
            try {
                val objectManagerFactory = Manager.objectCreationMethod()
                val creds = objectManagerFactory.getCredentials(mContext)

                val dynamoDbTransactionMapper = MasterMapper()
                //composite keys
                dynamoDbTransactionMapper.email = dbManager.email
                dynamoDbTransactionMapper.serialNumber = serialNumber
                dynamoDbTransactionMapper.updatedBy = "ANDROID"

                //flag for individual updation dissection of the string
                var flagArray: Array<String>? = null
                val masterData = dbManager.getMasterDataForSerialNumber(serialNumber)

                // A missing master row or a missing flag leaves flagStatus null, so nothing is
                // saved and "done" is emitted.
                val flagStatus = masterData?.flagStatus
                if (flagStatus != null) {
                    flagArray = flagStatus.split("(?!^)".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                }
                // The value "NA" and an empty flag also mean there is nothing to send.
                if (flagStatus != null && flagStatus.isNotEmpty() && flagStatus != "NA") {
                    // A 1 at position 0 skips the whole save. With "0101", IP and moduleForceLocal
                    // are sent and Wi-Fi is left out. A flag shorter than four characters throws
                    // and ends in onError.
                    if (flagArray!![0] != "1") {
                        //for ip update
                        if (flagArray!![1] == "1")
                            dynamoDbTransactionMapper.ipAddress = masterData!!.ipAddress

                        if (flagArray!![2] == "1") {
                            dynamoDbTransactionMapper.wifiName = masterData!!.wifiName

                            dynamoDbTransactionMapper.wifiPassword = masterData!!.wifiPassword
                        }

                        if (flagArray!![3] == "1")
                            // The concatenation stores the local value as text.
                            dynamoDbTransactionMapper.moduleForceLocal = "" + masterData!!.moduleForceLocal

                        if (creds != null) {
                            // save the model into the table

                            objectManagerFactory.initDynamoClient(creds as CognitoCachingCredentialsProvider).save(dynamoDbTransactionMapper, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                        }
                    }
                }
                emitting.onNext("done")
            } catch (e: DynamoDBMappingException) {
                e.printStackTrace()
                // The isDisposed check keeps an error from being delivered after the subscriber
                // has disposed.
                if (!emitting.isDisposed) emitting.onError(e)
            } catch (e: Exception) {
                e.printStackTrace()
                if (!emitting.isDisposed) emitting.onError(e)
            }
        }
    }
}
