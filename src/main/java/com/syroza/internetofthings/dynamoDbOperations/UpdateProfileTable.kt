/*
 * Writes the changed parts of the current user's profile to the DynamoDB profile table.
 * updateProfileTable reads the current profile from DatabaseManager and copies only the attribute
 * groups its flag string marks. It saves with UPDATE_SKIP_NULL_ATTRIBUTES, so unflagged attributes
 * keep their stored values. The work runs on subscribe, then emits "done" and completes, or emits
 * an error.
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


class UpdateProfileTable(var mContext: Context) {
    private val dbManager = DatabaseManager(mContext)


    fun updateProfileTable() : Observable<String> = Observable.create { emitter ->
        try {
            val manager = Manager.objectCreationMethod()
            val mCredentials = manager.getCredentials(mContext)

            val profile = dbManager.currentProfileData



            // Split the flag string into single characters
            val flagingStr = profile.flagStatus
            // Each character becomes one element, so "0010001" gives seven flags. Indexes up to 6
            // are read, so a string shorter than seven characters throws and is sent to onError.
            val flagStatus =  flagingStr.split(Regex("(?!^)")).dropLastWhile { it.isEmpty() }.toTypedArray()

            val page = ProfileMapper()
            page.email = profile.email
            // Email, the mobile number joined as countryCode-mobileNumber, and updatedBy are sent
            // on every call, whatever the flags.
            page.setMobileNumber(profile.countryCode + "-" + profile.mobileNumber)
            page.setUpdatedBy("ANDROID")
            // Flag 0 sends the whole location and address group plus force-local and name. The
            // later flags send smaller subsets and may set the same fields again with the same
            // values.
            if (flagStatus[0] == "1") {//address
                /**if address will update then send radius too*/
                page.latitude = profile.latitude
                page.longitude = profile.longitude
                page.homeLocation = profile.homeLocation
                page.setCity(profile.city)
                page.state = profile.state
                page.setAddressPartOne(profile.addressPartOne)
                page.setAddressPartTwo(profile.addressPartTwo)
                page.locationRadius = profile.locationRadius
                page.pinCode = profile.pincode
                page.setAppForceLocal(profile.appForceLocal.toString())
                page.setName(profile.name)
            }
            // For "0010001" only this block and the force-local block run, and indexes 1 and 5 are
            // never read.
            if(flagStatus[2] == "1"){//coordination
                page.latitude = profile.latitude
                page.longitude = profile.longitude
                page.homeLocation = profile.homeLocation
            }
            if(flagStatus[3] == "1"){//radius
                page.locationRadius = profile.locationRadius
            }
            if(flagStatus[4] == "1"){//address only
                page.setCity(profile.city)
                page.state = profile.state
                page.setAddressPartOne(profile.addressPartOne)
                page.setAddressPartTwo(profile.addressPartTwo)
                page.pinCode = profile.pincode
            }
            if(flagStatus[6] == "1"){//forcelocal
                page.setAppForceLocal(profile.appForceLocal.toString())
            }

            // With no credentials nothing is saved, yet "done" and completion are still emitted.
            if (mCredentials != null) {
                manager.initDynamoClient(mCredentials as CognitoCachingCredentialsProvider).save(page, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
            }

            emitter.onNext("done")
            emitter.onComplete()

        } catch (e: DynamoDBMappingException) {
            e.printStackTrace()
            emitter.onError(e)
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onError(e)
        }
    }
}
