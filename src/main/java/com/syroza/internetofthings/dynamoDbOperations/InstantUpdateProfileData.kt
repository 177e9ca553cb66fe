/*
 * Pushes the locally cached profile row to DynamoDB as a partial update, inside an RxJava
 * Observable, so the work runs when something subscribes. The row's flagStatus string is read one
 * character per position. A "1" at position 0 copies every synced field; otherwise single
 * positions select groups of fields. Fields that are not selected stay null on the ProfileMapper,
 * and the UPDATE_SKIP_NULL_ATTRIBUTES save leaves those stored attributes unchanged. A single
 * "done" is emitted afterwards, even when nothing was sent.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper


class InstantUpdateProfileData(var mContext : Context){

    /**
     * Local database access shared by every call; it supplies the account email and the cached
     * profile row with its flagStatus.
     */
    private val dbManager = DatabaseManager(mContext)

    /**
     * Returns a cold Observable: credentials, local reads and the network save all run on the
     * subscribing thread, each time it is subscribed.
     */
    fun instantUpdateProfileData(serialNumber : String) : Observable<String>{
        return Observable.create<String> { e->
            try{

                val manager = Manager.objectCreationMethod()
                val cognitoCachingCredentialsProvider = manager.getCredentials(mContext)
                val profileDataObject = ProfileMapper()

                profileDataObject.email = dbManager.email

                profileDataObject.updatedBy = "ANDROID"



                val profile_data = dbManager.currentProfileData
                // (?!^) matches every empty position except the start, so this splits between each
                // pair of characters, and dropLastWhile removes the empty piece matched at the
                // end. For example "0010001" gives seven entries, with "1" at indexes 2 and 6,
                // which selects the coordinate group and appForceLocal.
                var profileTableSplit : Array<String> = profile_data.flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // A flagStatus of "NA" means nothing is pending, so no item is saved.
                if(profile_data.flagStatus != "NA"){


                    //If all fields needs to be updated
                    if(profileTableSplit[0] == "1"){
                        // Full update: every field is copied without the null, empty and "0.0"
                        // checks used below, although null values are still skipped by the save
                        // behaviour.
                        profileDataObject.latitude = profile_data.latitude
                        profileDataObject.longitude = profile_data.longitude
                        profileDataObject.homeLocation = profile_data.homeLocation
                        profileDataObject.locationRadius = profile_data.locationRadius

                        profileDataObject.city = profile_data.city
                        profileDataObject.state = profile_data.state
                        profileDataObject.addressPartOne = profile_data.addressPartOne
                        profileDataObject.addressPartTwo = profile_data.addressPartTwo
                        profileDataObject.pinCode = profile_data.pincode
                        profileDataObject.appForceLocal = profile_data.appForceLocal.toString()

                    }else { //fields needs update are those set to 1 in flagStatus column

                        if(profileTableSplit[1] == "1"){
                            // not sent to dynamoDb
                        }

                        if(profileTableSplit[2] == "1") {
                            // update homeLocation, latitude, longitude

                            // if check is for LATITUDE
                            if (profile_data.latitude != "0.0") {
                                // A latitude of "0.0" counts as unset and is left null, so the
                                // latitude already stored is kept; longitude follows the same
                                // rule.
                                profileDataObject.latitude = profile_data.latitude
                            }

                            // if check is for LONGITUDE
                            if (profile_data.longitude != "0.0") {
                                profileDataObject.longitude = profile_data.longitude
                            }

                            // For HOME LOCATION
                            if (profile_data.homeLocation != null && profile_data.homeLocation!!.isNotEmpty()) {
                                profileDataObject.homeLocation = profile_data.homeLocation
                            }

                        }

                        if(profileTableSplit[3] == "1") {
                            // update LOCATION RADIUS value in table
                            profileDataObject.locationRadius = profile_data.locationRadius
                        }

                        if(profileTableSplit[4] == "1") {
                            // update CITY, STATE, ADS1, ADS2, PINCODe

                            // For CITY
                            if (profile_data.city != null && profile_data.city!!.isNotEmpty()) {
                                profileDataObject.city = profile_data.city
                            }

                            // For STATE
                            if (profile_data.state != null && profile_data.state!!.isNotEmpty()) {
                                profileDataObject.state = profile_data.state
                            }

                            // For ADDRESS 1
                            if (profile_data.addressPartOne != null && profile_data.addressPartOne!!.isNotEmpty()) {
                                profileDataObject.addressPartOne = profile_data.addressPartOne
                            }

                            // For ADDRESS 2
                            if (profile_data.addressPartTwo != null && profile_data.addressPartTwo!!.isNotEmpty()) {
                                profileDataObject.addressPartTwo = profile_data.addressPartTwo
                            }

                            // For PINCODE
                            if (profile_data.pincode != null && profile_data.pincode!!.isNotEmpty()) {
                                profileDataObject.pinCode = profile_data.pincode
                            }

                        }

                        if(profileTableSplit[5] == "1"){
                            // not sent to dynamoDb
                        }

                        if(profileTableSplit[6] == "1") {
                            // update APP FORCE LOCAL
                            profileDataObject.appForceLocal = profile_data.appForceLocal.toString()
                        }
                    }

                    // Without credentials the save is skipped and the subscriber still receives
                    // "done".
                    if (cognitoCachingCredentialsProvider != null) {
                        // The cast throws if getCredentials returned another type, and the generic
                        // catch handles that. UPDATE_SKIP_NULL_ATTRIBUTES writes only non-null
                        // properties, so unselected fields are not erased.
                        val dynamoDBMapper = manager.initDynamoClient(cognitoCachingCredentialsProvider as CognitoCachingCredentialsProvider)

                        // Save the profileDataObject in dynamoDb
                        dynamoDBMapper.save(profileDataObject, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                    }
                }

                e.onNext("done")

            }catch (ex: DynamoDBMappingException) {
                ex.printStackTrace()
                // The error is passed on only while the subscriber is still attached; the handler
                // below does the same for every other exception.
                if (!e.isDisposed) e.onError(ex)

            } catch (ex: Exception) {
                ex.printStackTrace()
                if (!e.isDisposed) e.onError(ex)
            }

        }
    }
}
