/*
 * Pulls a user's profile record from DynamoDB and merges it into the local database.
 * fetchProfileTable loads the record using the full mobile number and the email as keys. It builds
 * a Profile that keeps some fields from the local record and takes others from the remote record,
 * as chosen by the local profile flag string. It then upserts each remote parent account, deletes
 * local parent accounts whose email is no longer listed remotely, and finally upserts the profile.
 * Any failure inside the fetch is caught and reported through the returned string instead of being
 * thrown.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper
import com.syroza.internetofthings.models.ParentAccountsModel
import com.syroza.internetofthings.models.Profile

class FetchProfileTable(var mContext: Context) {

    private var dbManager = DatabaseManager(mContext)

    /**
     * Set from the device's ANDROID_ID on each fetch and copied into the profile; it stays null
     * until the first fetch.
     */
    private var currentDeviceId: String? = null

    // remove parents data which are not present in the aws account
    private fun deleteParentAccountDataIfNotPresentInDyDb(userParentAccounts: List<ProfileMapper.ParentAccounts>?) {
        // This working list must be mutable: entries found remotely are removed from it, and
        // whatever is left is deleted from the database.
        val parentAccountsModelArrList = dbManager.getAllParentAccountsInfo()
        val tempParentArrList: ArrayList<ParentAccountsModel> = ArrayList()
        // The loops iterate over this copy while removals hit the original, so no list is modified
        // while it is being iterated.
        tempParentArrList.addAll(parentAccountsModelArrList)

        if (userParentAccounts != null && userParentAccounts.isNotEmpty()) {
            for (pojo in userParentAccounts) {
                for (deletingPojo in tempParentArrList) {
                    // Matching uses the email alone, so a remote entry keeps every local row with
                    // that email whatever its device id. Example: local a@x and b@x against remote
                    // b@x leaves only a@x to delete.
                    if (pojo.email == deletingPojo.email) {
                        parentAccountsModelArrList.remove(deletingPojo)
                    }
                }
            }
            // delete unmatched elements from DB
            if (parentAccountsModelArrList.size > 0) {
                for (deletePojo in parentAccountsModelArrList) {
                    dbManager.deleteParentAccount(deletePojo.email)
                }
            }
        } else {
            // A null or empty remote list means no parent accounts remain, so every local row is
            // deleted.
            if (parentAccountsModelArrList.size > 0) {
                for (deleteAccount in parentAccountsModelArrList) {
                    dbManager.deleteParentAccount(deleteAccount.email)
                }
            }
        }
    }

    //Fetching the existing profile details with the help of mobile number and email
    fun fetchProfileTable(mobileNumber: String, email: String): String {
        // Returns "done" both when a record was merged and when no record exists for the keys, and
        // "exception" when anything in this block throws. Parent rows upserted before a failure
        // stay in the database.
        try {
            // fetch data
            val manager = Manager.objectCreationMethod()
            val credentialsProvider = manager.getCredentials(mContext)
            currentDeviceId = android.provider.Settings.Secure.getString(mContext.contentResolver,
                android.provider.Settings.Secure.ANDROID_ID)
            // The provider must be a CognitoCachingCredentialsProvider; a null or any other type
            // fails the cast and the method returns "exception".
            val dynamoDBMapper = manager.initDynamoClient(credentialsProvider as CognitoCachingCredentialsProvider)

            val profileMapper: ProfileMapper?
            Log.d("credentials==", "before fetching data from dydb")
            // mobileNumber is used whole, country code and dash included, as the hash key, with
            // email as the range key. A missing record loads as null and the merge is skipped.
            profileMapper = dynamoDBMapper.load(ProfileMapper::class.java, mobileNumber,email)
            Log.d("credentials==", "after fetching data from dydb")
            if (profileMapper != null) {
                val profile = Profile()
                //inserting data into the profile table

                val flag = dbManager.getProfileFlag()
                // The lookahead splits between every character, so "10110" becomes
                // ["1","0","1","1","0"]. Index 2 governs latitude, longitude and home location,
                // index 3 the radius, and index 4 the postal address. A "1" keeps the local value
                // and anything else takes the remote one. A flag shorter than five characters
                // throws and ends in "exception".
                val flagArr = flag.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Email, password, role id and flag status always come from this local record, and
                // so does appForceLocal when the remote value is missing.
                val tempData = dbManager.currentProfileData

                profile.email = tempData.email
                profile.password = tempData.password
                profile.rollId = tempData.rollId
                profile.flagStatus = tempData.flagStatus
                // A null ANDROID_ID throws here, and the fetch returns "exception".
                profile.currentDeviceId =currentDeviceId!!

                //location
                if (flagArr[2] == "1") {
                    profile.latitude = tempData.latitude
                } else {
                    // A missing remote value falls back to "0.0" for the coordinates, "0" for the
                    // radius and "NA" for the text fields.
                    profile.latitude = if (profileMapper.latitude == null)
                        "0.0"
                    else
                        profileMapper.latitude!!
                }

                if (flagArr[2] == "1") {
                    profile.longitude = tempData.longitude
                } else {
                    profile.longitude = if (profileMapper.longitude == null)
                        "0.0"
                    else
                        profileMapper.longitude!!
                }

                if (flagArr[3] == "1") {
                    profile.locationRadius = tempData.locationRadius
                } else {
                    profile.locationRadius = if (profileMapper.locationRadius == null)
                        "0"
                    else
                        profileMapper.locationRadius!!
                }

                //address
                if (flagArr[2] == "1") {
                    profile.homeLocation = tempData.homeLocation
                } else {
                    profile.homeLocation = if (profileMapper.homeLocation == null)
                        "NA"
                    else
                        profileMapper.homeLocation!!
                }

                if (flagArr[4] == "1") {
                    profile.city = tempData.city
                } else {
                    profile.city = if (profileMapper.city == null)
                        "NA"
                    else
                        profileMapper.city!!
                }

                if (flagArr[4] == "1") {
                    profile.state = tempData.state
                } else {
                    profile.state = if (profileMapper.state == null)
                        "NA"
                    else
                        profileMapper.state!!
                }

                if (flagArr[4] == "1") {
                    profile.addressPartOne = tempData.addressPartOne
                } else {
                    profile.addressPartOne = if (profileMapper.addressPartOne == null)
                        "NA"
                    else
                        profileMapper.addressPartOne!!
                }
                if (flagArr[4] == "1") {
                    profile.addressPartTwo = tempData.addressPartTwo
                } else {
                    profile.addressPartTwo = if (profileMapper.addressPartTwo == null)
                        "NA"
                    else
                        profileMapper.addressPartTwo!!
                }
                if (flagArr[4] == "1") {
                    profile.pincode = tempData.pincode
                } else {
                    profile.pincode = if (profileMapper.pinCode == null)
                        "NA"
                    else
                        profileMapper.pinCode!!
                }

                profile.name = if (profileMapper.name != null) profileMapper.name!! else "NA"
                // A remote appForceLocal that is not an integer throws NumberFormatException and
                // aborts the merge.
                profile.appForceLocal = if (profileMapper.appForceLocal != null) Integer.parseInt(profileMapper.appForceLocal!!) else tempData.appForceLocal

                // Expects "country-number": "91-9876543210" gives country code "91" and number
                // "9876543210". Without a dash there is no index 1, and the fetch returns
                // "exception".
                val tempMobileNumber =   mobileNumber.split("-")
                profile.countryCode = tempMobileNumber[0]
                profile.mobileNumber = tempMobileNumber[1]

                val parentAccountList = profileMapper.parentAccountList
               //insert parents aws data into local db
                if (parentAccountList != null && parentAccountList.isNotEmpty()) {
                    for (dyDbParentsAccountData in parentAccountList) {
                        val modelData = ParentAccountsModel()
                        // Each remote entry needs both an email and a device id. A null in either
                        // aborts the loop, leaving earlier rows already upserted.
                        modelData.email = dyDbParentsAccountData.email!!
                        modelData.deviceId = dyDbParentsAccountData.deviceId!!
                        modelData.deviceNickname = dyDbParentsAccountData.deviceNickName

                        dbManager.upsertParentsAccountsData(modelData)
                    }
                }
                // Pruning runs after the upserts and compares against the same remote list, so the
                // rows just upserted survive it.
                deleteParentAccountDataIfNotPresentInDyDb(parentAccountList)
                // The profile is written last, only after all parent account changes have
                // succeeded.
                dbManager.upsertProfileData(profile)
            }
            return "done"
        } catch (dynamoDBMappingException: DynamoDBMappingException) {
            dynamoDBMappingException.printStackTrace()
            return "exception"
        } catch (exception: Exception) {
            exception.printStackTrace()
            return "exception"
        }

    }
}
