/*
 * Pushes one guest's changed fields to the DynamoDB guest table through an Observable whose work
 * runs on subscription. The flagStatus string is split into characters that decide which GuestData
 * fields go into a GuestMapper keyed by the stored account email and the guestId. The save uses
 * UPDATE_SKIP_NULL_ATTRIBUTES, so fields left null keep their server values. Subscribers receive
 * "done" or an error.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.GuestMapper
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.models.GuestData

class InstantUpdateGuestData(var mContext: Context) {
    //database manager
    private val dbManager = DatabaseManager(mContext)

    //model for guest
    fun instantUpdateGuestData(model: GuestData): Observable<String> {
        return Observable.create<String> { emitting ->
            try {
                val objectManagerFactory = Manager.objectCreationMethod()
                val creds = objectManagerFactory.getCredentials(mContext)
                val flagStatus = model.flagStatus
                // A null or empty flag skips the save but still emits "done".
                if (flagStatus != null && flagStatus.isNotEmpty()) {

                    // A flag shorter than the position a branch reads throws, and that error
                    // reaches the subscriber through onError.
                    val flagArray: Array<String> = flagStatus.split("(?!^)".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val dynamoDbTransactionMapper = GuestMapper()
                    //composite keys
                    dynamoDbTransactionMapper.email = dbManager.email
                    dynamoDbTransactionMapper.guestId = model.guestId
                    dynamoDbTransactionMapper.updatedBy = "ANDROID"
                    // when takes only the first matching branch: "1xx" sends every guest field,
                    // "01x" only validity, "001" only devices, and "000" writes just the keys and
                    // updatedBy.
                    when {
                        flagArray[0] == "1" -> {
                            dynamoDbTransactionMapper.guestPassword = model.passWord

                            dynamoDbTransactionMapper.validTill = model.validity
                            dynamoDbTransactionMapper.guestMobileNumber = model.guestMobileNumber
                            dynamoDbTransactionMapper.guestEmailId = model.guestEmailId
                            dynamoDbTransactionMapper.devices = model.guestDevices
                            dynamoDbTransactionMapper.name = model.name

                        }
                        flagArray[1] == "1" -> dynamoDbTransactionMapper.validTill = model.validity
                        flagArray[2] == "1" -> dynamoDbTransactionMapper.devices = model.guestDevices
                    }

                    // Without credentials nothing is written, yet "done" is still emitted.
                    if (creds != null) {
                        // save the model into the table

                        objectManagerFactory.initDynamoClient(creds as CognitoCachingCredentialsProvider).save(dynamoDbTransactionMapper, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                    }
                }
                emitting.onNext("done")
            } catch (e: DynamoDBMappingException) {
                e.printStackTrace()
                emitting.onError(e)
            } catch (e: Exception) {
                e.printStackTrace()
                emitting.onError(e)
            }
        }
    }

}
