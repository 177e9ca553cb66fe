/*
 * Signs a user in against cloud DynamoDB tables and then copies that account's data into the local
 * database, one table per step. startLoginProcess checks the verification table on an IO thread,
 * and the status string it gets back selects the next path: the primary-account download chain, a
 * guest-table check, or a remote data-migration check. Each later step runs its fetcher on
 * Schedulers.io, handles the result on the main thread, and starts the next step only when that
 * fetcher returns "done". The primary chain runs profile, master, lock access (only when lock
 * modules exist), module, room, scene and schedule. Role 1 then adds location rules and guest data
 * before UI data, and parent accounts finish with linked accounts. Progress, alerts and the final
 * "NAVIGATE" go out through three optional listeners, and every failure path first calls
 * clearDataBase, which depends on the account type stored at login start.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.data_migration_api.APIService
import com.syroza.internetofthings.data_migration_api.API_DTO
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.GuestMapper
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.UiDataModel
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.GetCurrentTimeFromInternet
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

/**
 * Migration api response codes: 200 = success, 201 = something went wrong, 202 = email id and password mismatched,
 * 203 = data unavailable, 204 = email cannot be migrated.
 */
@SuppressLint("CheckResult")
class Login(var mContext: Context) {

    /**
     * The one local database helper shared by every step: all upserts, pruning and clearing go
     * through it, and its rollId (set when a Profile is upserted during the credential check)
     * later chooses between the role-1 and role-2 branches of the chain.
     */
    private val dbManager = DatabaseManager(mContext)
    /**
     * Set only by startLoginProcess. clearDataBase reads it: "parent" clears every table, "child"
     * clears with "NOT_ALL", and any other value, including null before a login starts, clears
     * nothing.
     */
    private var mLoginAccType: String? = null

    private val LOG_TAG = "LOGIN=="
    private lateinit var deviceNickName: String
    /**
     * All three listeners are nullable and are always called through ?., so progress, alerts or
     * navigation are silently dropped while a listener is unset.
     */
    var mLoginListener: SetLoginListener? = null
    var mAlertListener: SetAlertListener? = null
    var mLoaderListener: SetLoaderListener? = null

    /**
     * Receives a string resource id: R.string.dismiss asks the host to hide its loader, and every
     * other id names the download step now running.
     */
    interface SetLoaderListener {
        fun onLoaderListenerCalled(resID: Int)
    }

    /**
     * Called with "NAVIGATE" when a login path finishes its chain without error.
     */
    interface SetLoginListener {
        fun onLoginListenerCalled(resID: String)
    }

    /**
     * isTwoOptions is passed as true only for the data-migration alert after a "verify" request
     * answers 200. Every other alert uses the default false.
     */
    interface SetAlertListener {
        fun onAlertListenerCalled(isTwoOptions: Boolean = false, resID: Int)
    }


    /**
     * Runs on an IO thread from checkInGuestTable. It queries the guest table with the email as
     * the hash key and returns "success", "validityExpired", "notfound" or "exception". It returns
     * an empty string when no credentials provider is available, and checkInGuestTable has no
     * branch for that value. On a credential match it writes both a local guest row and a
     * placeholder Profile before checking validity, so those rows exist even when the result is
     * "validityExpired".
     */
    private fun checkInGuest(email: String, password: String): String {
        try {
            val manager = Manager.objectCreationMethod()
            val credentialsProvider = manager.getCredentials(mContext)
            // Starts empty and stays empty when every returned row lacks an email or a guest
            // password, so such rows make the method return the empty string rather than
            // "notfound".
            var status = String()
            if (credentialsProvider != null) {
                val ddbClient =
                    manager.initDynamoClient(credentialsProvider as CognitoCachingCredentialsProvider)
                val guestData = GuestMapper()
                guestData.email = email
                val queryExpression = DynamoDBQueryExpression<GuestMapper>()
                    .withHashKeyValues(guestData)
                val result =
                    ddbClient.query(GuestMapper::class.java, queryExpression)
                if (result != null && result.size > 0) {
                    // A matching row returns from inside the loop, so later rows are never read. A
                    // non-matching row only sets "notfound" and the loop continues. With rows
                    // [mismatch, match], the second row decides the result.
                    for (mapper in result) {
                        if (mapper.email != null && mapper.guestPassword != null) {

                            if (email == mapper.email && password == mapper.guestPassword) {
                                //upsert into local guest table
                                val guestData = GuestData()
                                // Each !! means a matching row that lacks any of these attributes
                                // throws NullPointerException before upsertGuest runs. The outer
                                // catch turns that into "exception".
                                guestData.name = mapper.name!!
                                guestData.passWord = mapper.guestPassword!!
                                guestData.guestEmailId = mapper.guestEmailId!!
                                guestData.guestMobileNumber = mapper.guestMobileNumber!!
                                guestData.guestId = mapper.guestId!!
                                guestData.guestDevices = mapper.devices!!
                                guestData.validity = mapper.validTill!!
                                // The flag strings here and in the Profile below are fixed initial
                                // values written on every guest login.
                                guestData.flagStatus = "000"
                                dbManager.upsertGuest(guestData)
                                //upsert into Profile
                                val profile = Profile()
                                profile.email = email
                                profile.password = mapper.guestPassword!!
                                profile.mobileNumber = mapper.guestMobileNumber!!
                                profile.addressPartOne = "NA"
                                profile.addressPartTwo = "NA"
                                profile.city = "NA"
                                profile.state = "NA"
                                profile.pincode = "NA"
                                profile.name = "NA"
                                profile.latitude = "0.0"
                                profile.longitude = "0.0"
                                profile.locationRadius = "0"
                                profile.homeLocation = "NA"
                                profile.flagStatus = "0000000"
                                // Role id 2 marks a guest profile. fetchScheduleTable then skips
                                // location rules and guest data, and fetchUIData calls
                                // deleteUnnecessaryData to trim the downloaded data to the guest's
                                // devices.
                                profile.rollId = 2
                                dbManager.upsertProfileData(profile)

                                try {
                                    // Two clocks are compared. The login counts as expired only
                                    // when the device clock (Date()) is past the parsed validTill
                                    // and the date string from GetCurrentTimeFromInternet differs
                                    // from validTill. When that string equals validTill exactly,
                                    // the guest still logs in even though the device clock is
                                    // later.
                                    val time = GetCurrentTimeFromInternet()
                                    val curDate = time.getDate()
                                    val validityDate = mapper.validTill!!
                                    // An empty validTill is reported as "exception", so the guest
                                    // sees the database-access alert and not an expiry message.
                                    if (validityDate.isNotEmpty()) {
                                        val date1 = GetCurrentTimeFromInternet.parseDate(validityDate)
                                        val currentDate = Date()
                                        if (currentDate.after(date1) && curDate != validityDate)
                                            return "validityExpired"
                                        else
                                            return "success"
                                    } else {
                                        return "exception"
                                    }
                                } catch (e: Exception) {
                                    // Any failure while fetching or parsing the date also yields
                                    // "exception", after the guest and Profile rows are already
                                    // written.
                                    e.printStackTrace()
                                    return "exception"
                                }
                            } else {
                                status = "notfound"
                            }
                        }
                    }
                    // Reached only when no row matched: "notfound" if some row had both fields,
                    // otherwise the empty string.
                    return status
                } else {
                    return "notfound"
                }
            }
            // Reached only when getCredentials returned null.
            return status
        } catch (ee: DynamoDBMappingException) {
            ee.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "exception"
    }

    /**
     * Guest-login step that runs after the verification table returns "checkInGuest". Success
     * skips the profile fetch and goes straight to the master table. Every failure clears local
     * tables, dismisses the loader and shows an alert, so the host never waits on a spinner for
     * these outcomes.
     */
    private fun checkInGuestTable(email: String, password: String) {
        Observable.fromCallable { checkInGuest(email, password) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result) {
                    "validityExpired" -> {
                        // Expired guests have their local rows wiped here, including the guest and
                        // Profile rows that checkInGuest just wrote.
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.validity_expired)
                    }
                    "exception" -> {
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                        clearDataBase()
                    }
                    "notfound" -> {
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.invalid_login_details)
                    }
                    "success" -> {
                        // The loader is switched to the master-download message before the
                        // verification table is updated, so the host already shows the next stage.
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_master)
                        FetchUpdateVerificationTable(mContext).updateVerificationTable(email)
                        //fetch data from master table
                        fetchMasterTable(email)
                    }
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Runs on an IO thread from startLoginProcess. It loads the verification row keyed by email.
     * It returns "notfound" when there is no row, "success" when the password matches (after
     * upserting a role-1 Profile), "checkInGuest" when a row exists but its password is null or
     * differs, "exception" on any thrown error, and an empty string when no credentials provider
     * exists. The device-status sync below runs in both the "success" and "checkInGuest" cases.
     */
    @SuppressLint("HardwareIds")
    private fun checkInVerificationTable(email: String, password: String): String {
        try {
            val resultN = "notfound"
            val manager = Manager.objectCreationMethod()
            val credentialsProvider = manager.getCredentials(mContext)
            var result = String()
            if (credentialsProvider != null) {
                val ddbClient =
                    manager.initDynamoClient(credentialsProvider as CognitoCachingCredentialsProvider)
                val verificationMapper = ddbClient.load(VerificationMapper::class.java, email)
                if (verificationMapper != null) {
                    if (verificationMapper.password != null && verificationMapper.password!!.equals(
                            password
                        )
                    ) {
                        //upsert into profile
                        val mobNumber = verificationMapper.mobileNumber
                        // The mobile number is stored as code and number joined by "-". For
                        // example, "91-9876543210" gives countryCode "91" and mobileNumber
                        // "9876543210". fetchProfileTable later joins them back the same way. A
                        // value without "-" makes index 1 throw, which the outer catch turns into
                        // "exception". With extra hyphens, only the first two pieces are kept.
                        val splitMobNumber = mobNumber!!.split("-")
                        val profile = Profile()
                        profile.email = email
                        profile.password = verificationMapper.password!!
                        profile.countryCode = splitMobNumber[0]
                        profile.mobileNumber = splitMobNumber[1]
                        profile.addressPartOne = "NA"
                        profile.addressPartTwo = "NA"
                        profile.city = "NA"
                        profile.state = "NA"
                        profile.pincode = "NA"
                        profile.name = "NA"
                        profile.latitude = "0.0"
                        profile.longitude = "0.0"
                        profile.locationRadius = "0"
                        profile.homeLocation = "NA"
                        profile.flagStatus = "0000000"
                        // Role id 1 marks a verified primary account. It sends fetchScheduleTable
                        // through location rules and guest data, and sends fetchUIData to the
                        // parent/child branch.
                        profile.rollId = 1
                        dbManager.upsertProfileData(profile)

                        result = "success"

                    } else {
                        // The same email and password are then tried against the guest table by
                        // checkInGuestTable.
                        result = "checkInGuest"
                    }

                    //upsert the device id status of every registered device
                    val devStatus: List<VerificationMapper.DevicesIdStatus>? = verificationMapper.devicesIdStatus
                    val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
                    if (!devStatus.isNullOrEmpty()) {
                        for (model in devStatus) {
                            val deviceIdStatus = DeviceIdSatus()
                            if (!model.deviceId.isNullOrEmpty()) {
                                if (model.deviceId!! == deviceId) {
                                    //update
                                    deviceIdStatus.deviceId = deviceId
                                    deviceIdStatus.deviceType = "ANDROID"
                                    deviceIdStatus.deviceNickName = model.deviceNickname
                                    val token = dbManager.getSnsToken()
                                    if (!token.isNullOrEmpty()) {
                                        deviceIdStatus.token = token
                                    } else {
                                        deviceIdStatus.token = "no token"
                                    }
                                    deviceIdStatus.flagStatus = "00000000000"
                                } else {
                                    //upsert
                                    deviceIdStatus.deviceId = model.deviceId!!
                                    // A non-matching entry that lacks a deviceType or token throws
                                    // here. That aborts the sync partway and turns the whole check
                                    // into "exception".
                                    deviceIdStatus.deviceType = model.deviceType!!
                                    deviceIdStatus.token = model.token!!
                                    deviceIdStatus.deviceNickName = model.deviceNickname
                                    if (!model.downloadStatus.isNullOrEmpty()) {
                                        deviceIdStatus.flagStatus = model.downloadStatus!!
                                    } else {
                                        deviceIdStatus.flagStatus = "00000000000"
                                    }
                                }
                                dbManager.upsertDeviceIdStatus(deviceIdStatus)
                            }
                        }
                    }

                    // A returned model whose deviceId is null is taken to mean this phone has no
                    // local row. A default row is inserted then, so the phone has a row even when
                    // the cloud list lacks it.
                    val dbModel: DeviceIdSatus = dbManager.getDeviceIdStatusDataForDeviceId(deviceId)

                    if (dbModel.deviceId == null) {
                        val deviceIdStatus = DeviceIdSatus()
                        deviceIdStatus.deviceId = deviceId
                        deviceIdStatus.deviceType = "ANDROID"
                        deviceIdStatus.deviceNickName = "NA"
                        val token = dbManager.getSnsToken()
                        if (!token.isNullOrEmpty()) {
                            deviceIdStatus.token = token
                        } else {
                            deviceIdStatus.token = "no token"
                        }
                        deviceIdStatus.flagStatus = "00000000000"
                        dbManager.upsertDeviceIdStatus(deviceIdStatus)
                    }
                    // The profile write and the device rows both persist whichever of "success" or
                    // "checkInGuest" is returned.
                    return result
                } else {
                    return resultN
                }
            }
            return result
        } catch (ee: DynamoDBMappingException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "exception"
    }

    /**
     * Trims guest-account data to the devices named in the first local guest row's comma-separated
     * guestDevices list. It deletes master rows for other serial numbers, and then appliance,
     * scene-controller, scene and schedule rows whose ids are not entries of that list. It does
     * nothing when no guest row exists.
     */
    private fun deleteUnnecessaryData() {
        val guestDataSingle = dbManager.getGuestData(0)
        if (guestDataSingle.size > 0) {
            val guestData = guestDataSingle.get(0)
            // Empty pieces are filtered out, so a trailing comma adds no entry. If the list ends
            // up empty, the master pruning is skipped, but the appliance, scene-controller, scene
            // and schedule loops below still run against the empty list, and every row they
            // compare does not match it.
            val devicesList = guestData.guestDevices!!.split(",").filter { it.isNotEmpty() }
            val serialNumbers = ArrayList<String?>()
            //collect serial numbers of the guest devices and delete master data of the others
            if (devicesList.isNotEmpty()) {
                for (m in devicesList) {
                    // Characters at positions 2 to 4 of each entry are read as an int device
                    // index. For example, entry "AB012x" gives "012", which gives 12, used to look
                    // up a serial number. An entry shorter than 5 characters or with non-digits
                    // there throws, and nothing in this method catches it.
                    val index = m.substring(2, 5)
                    val deviceId = index.toInt()
                    val serialNumber = dbManager.getSerialNumberFromDevices(deviceId)
                    // Serial numbers are kept unique, since several list entries can map to the
                    // same serial number.
                    if (!serialNumbers.contains(serialNumber)) {
                        serialNumbers.add(serialNumber)
                    }
                }
                // Master rows are matched by serial number, while the loops below match full list
                // entries against applianceId, sceneControllerId and similar values.
                val masterTableSerialNumbers = dbManager.getAllSerialNumbers()
                for (serialNo in masterTableSerialNumbers) {
                    if (!serialNumbers.contains(serialNo)) {
                        //delete master data for particular deviceId
                        dbManager.deleteMasterData(serialNo)
                    }
                }
            }

            //deleting appliance data , scene controllers
            val applianceDataList = dbManager.getAllApplianceData()
            if (applianceDataList != null && applianceDataList.size > 0) {
                for (applianceDataModel in applianceDataList) {
                    val appId = applianceDataModel.applianceId
                    //delete appliance data for particular appliance_id
                    if (!devicesList.contains(appId)) {
                        dbManager.deleteApplianceData(appId)
                    }
                }
            }

            val SceneControllers = dbManager.getDistinctSceneControllerIds()
            if (!SceneControllers.isNullOrEmpty()) {
                for (devId in SceneControllers) {
                    if (!devicesList.contains(devId)) {
                        dbManager.deleteSceneControllers(devId)
                    }
                }
            }
            //deleting room data
            val applianceRoomIds = dbManager.getDistinctRoomIdsFromApplianceTable()
            val roomIds = dbManager.getDistinctRoomIds(0)
            // Deletes rooms that no remaining appliance references. It runs after appliance
            // pruning, so rooms emptied by that pruning go too. When the appliance table reports
            // no room ids at all, every room is kept.
            if (applianceRoomIds.isNotEmpty() && roomIds != null) {
                if (applianceRoomIds.isNotEmpty()) {
                    for (rId in roomIds) {
                        if (!applianceRoomIds.contains(rId)) {
                            dbManager.deleteRoomAsPerId(rId)
                        }
                    }
                }
            }

            // Scenes and schedules are removed per appliance id not in the guest list, using both
            // ids so that only that appliance's rows are deleted.
            val sceneDataList = dbManager.getAllSceneData()
            if (sceneDataList != null && sceneDataList.size > 0) {
                for (sceneDataModel in sceneDataList) {
                    val appId = sceneDataModel.applianceId
                    val sceneId = sceneDataModel.sceneId
                    //delete scene for particular scene id & appId
                    if (!devicesList.contains(appId)) {
                        dbManager.deleteSceneAsPerSceneIdAndAppId(sceneId, appId)
                    }
                }
            }

            val sceduleDataList = dbManager.getAllScheduleData()
            if (!sceduleDataList.isNullOrEmpty()) {
                for (scheduleDataModel in sceduleDataList) {
                    val appId = scheduleDataModel.applianceId
                    val scheduleId = scheduleDataModel.scheduleId
                    //delete schedule for particular schedule id
                    if (!devicesList.contains(appId)) {
                        dbManager.deleteSchedule(scheduleId, appId)
                    }
                }
            }
        }
    }

    /**
     * Role-1 step after location rules. When it returns "done", the chain moves on to UI data.
     */
    private fun fetchGuestTable(email: String) {
        Observable.fromCallable { FetchGuestTable(mContext).fetchGuestTable() }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_ui_data)
                    fetchUIData(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Final step for parent accounts, reached only from fetchUIData. On "done" it starts
     * RemoteDataAndWarrantyService and navigates. fetchUIData returns early in this case, so
     * navigation is sent once.
     */
    private fun fetchLinkedAccountsTable() {
        Observable.fromCallable { FetchLinkedAccountTable(mContext).fetchLinkedAccountTable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    val intent = Intent(mContext, RemoteDataAndWarrantyService::class.java)
                    Log.d("RMT_SRVC==", "service triggered from login.kt")
                    mContext.startService(intent)
                    mLoginListener?.onLoginListenerCalled("NAVIGATE")
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Role-1 step that runs after schedules and hands over to the guest-table download.
     */
    private fun fetchLocationRulesTable(email: String) {
        Observable.fromCallable { FetchLocationRulesTable(mContext, email).fetchLocationRules() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_guest_data)
                    fetchGuestTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Runs only when the master table holds lock modules. It receives their serial numbers and
     * then continues with module data.
     */
    private fun fetchLockAccessData(email: String, lockSrNumList: ArrayList<String>) {
        Observable.fromCallable { FetchLockAccessTable(mContext).fetchLockAccessData(lockSrNumList) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_module_data)
                    fetchModuleDataTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Shared entry for both login paths: the profile step leads here, and so does a successful
     * guest check. On "done" it first restarts the cloud connection when the network is Wi-Fi or
     * mobile (disconnect before connect). It then branches on whether any "lockModule" serial
     * numbers were downloaded.
     */
    private fun fetchMasterTable(email: String) {
        Observable.fromCallable { FetchMasterTable(mContext).fetchMasterTable(email) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    //reconnect to aws when the connection is Wi-Fi or mobile
                    val status = NetworkConnectionDetector.getConnectivityStatus(mContext)
                    if (status == NetworkConnectionDetector.TYPE_WIFI || status == NetworkConnectionDetector.TYPE_MOBILE) {
                        val awsConnection = AWSConnectionClassWithFeedback(mContext)
                        awsConnection.awsDisconnection()
                        awsConnection.awsConnection("yes")
                    }

                    //fetch lock access data for lock modules
                    val serialNumbersList =
                        dbManager.getSerialNumListFromModuleType("lockModule")
                    if (!serialNumbersList.isNullOrEmpty() && serialNumbersList.size > 0) {
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_lock_access_data)
                        fetchLockAccessData(email, serialNumbersList)
                    } else {
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_module_data)
                        fetchModuleDataTable(email)
                    }
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Module data, followed by rooms.
     */
    private fun fetchModuleDataTable(email: String) {
        Observable.fromCallable { FetchModuleData(mContext, email).fetchModuleData() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_room_data)
                    fetchRoomTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * The mobile number is read from the local Profile on the calling thread and rebuilt as code
     * "-" number, the form that checkInVerificationTable split apart. The network call runs on IO,
     * and "done" moves on to the master table.
     */
    private fun fetchProfileTable(email: String) {
        val mobileNumber = dbManager.countryCode + "-" + dbManager.getMobileNumber()
        Observable.fromCallable { FetchProfileTable(mContext).fetchProfileTable(mobileNumber, email) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_master)
                    fetchMasterTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Rooms, followed by scenes.
     */
    private fun fetchRoomTable(email: String) {
        Observable.fromCallable { FetchRoomTable(mContext, email).fetchRoomTable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_scene_data)
                    fetchSceneTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Scenes, followed by schedules.
     */
    private fun fetchSceneTable(email: String) {
        Observable.fromCallable { FetchSceneTable(mContext, email).fetchSceneTable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    mLoaderListener?.onLoaderListenerCalled(R.string.downloading_schedule_data)
                    fetchScheduleTable(email)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Last step shared by both roles. With role id 1 it continues through location rules and guest
     * data before UI data. Any other role id goes straight to UI data.
     */
    private fun fetchScheduleTable(email: String) {
        Observable.fromCallable { FetchScheduleTable(mContext, email).fetchScheduleTable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {
                    if (dbManager.rollId == 1) {
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_location_rule_data)
                        fetchLocationRulesTable(email)
                    } else {
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_ui_data)
                        fetchUIData(email)
                    }
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                error.printStackTrace()
            })
    }

    /**
     * Final download step. It fetches UI settings for this email and this phone's ANDROID_ID and
     * decides how the login ends. Navigation happens here except for parent accounts, which
     * navigate from fetchLinkedAccountsTable. Any result other than "done" or "notFound" clears
     * data and shows the UI-data alert.
     */
    private fun fetchUIData(email: String) {
        val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        Observable.fromCallable { FetchUIDataTable(mContext).fetchUIDataTable(email, deviceId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == "done") {

                    // On "done": role 1 with a "parent" account fetches linked accounts next. Role
                    // 1 with a "child" account starts the service and navigates. Role 2 prunes,
                    // starts the service and navigates. Role 1 with any other account type, or a
                    // role other than 1 or 2, returns without navigating or dismissing the loader.
                    when (dbManager.rollId) {
                        1 -> {
                            if (mLoginAccType == "parent") {
                                mLoaderListener?.onLoaderListenerCalled(R.string.downloading_linked_acc_data)
                                //navigation happens once the linked accounts are fetched
                                fetchLinkedAccountsTable()
                                return@subscribe
                            } else if (mLoginAccType == "child") {
                                val intent = Intent(mContext, RemoteDataAndWarrantyService::class.java)
                                Log.d("RMT_SRVC==", "service triggered from login.kt")
                                mContext.startService(intent)
                            } else {
                                return@subscribe
                            }
                        }
                        2 -> {
                            deleteUnnecessaryData()
                            val intent = Intent(mContext, RemoteDataAndWarrantyService::class.java)
                            Log.d("RMT_SRVC==", "service triggered from login.kt")
                            mContext.startService(intent)
                        }
                        else -> return@subscribe
                    }
                } else if (result == "notFound") {
                    val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
                    val uiData = UiDataModel(deviceId, "NA", "NA", "Sunset Flat", "2GRID", "2GRID", 1, 1, 1)
                    dbManager.upsertUiData(uiData)

                    when (dbManager.rollId) {
                        1 -> {
                            updateUIData()
                        }
                        2 -> {
                            deleteUnnecessaryData()
                        }
                    }

                    val intent = Intent(mContext, RemoteDataAndWarrantyService::class.java)
                    Log.d("RMT_SRVC==", "service triggered from login.kt")
                    mContext.startService(intent)
                } else {
                    clearDataBase()
                    mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                    mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_fetch_ui_data)
                    return@subscribe
                }
                // Reached only by "done" with a role-1 child account, "done" with role 2, and
                // "notFound".
                mLoginListener?.onLoginListenerCalled("NAVIGATE")
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_fetch_ui_data)
                error.printStackTrace()
            })
    }

    private fun showErrorAlert(title: String, msg: String) {
        AlertManager.showOkAlert(mContext, title, msg)
    }

    /**
     * Called on every failure path and on every migration outcome. How much is cleared depends on
     * the account type stored by startLoginProcess.
     */
    fun clearDataBase() {
        if (mLoginAccType == "parent") {
            dbManager.clearTables("ALL")
        } else if (mLoginAccType == "child") {
            dbManager.clearTables("NOT_ALL")
        }
    }

    /**
     * Asks the migration service about this email. method "verify" is sent when the verification
     * table has no row, and "migrate" is the other value this code handles. A 15-second timer
     * (ticks every 1000 ms) starts before the request. Only a response with a non-null body
     * cancels it. onFailure only logs, so a failed or empty response is reported by the timer's
     * onFinish.
     */
    fun postDataMigrationJson(email: String, method: String) {
        mWaitingForApiResponseTimer = WaitingForApiResponseTimer(15000, 1000)
        mWaitingForApiResponseTimer!!.start()
        val api_dto = API_DTO()
        api_dto.email = email
        api_dto.method = method
        // A new Retrofit client with a Gson converter is built for each call. Its base URL comes
        // from HostSettings, with a built-in default.
        val retrofitAPI = Retrofit.Builder()
            .baseUrl(HostSettings.get("migration", " https://migration-api.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(APIService::class.java)

        val call: Call<String> = retrofitAPI.postJson(api_dto)

        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                t.printStackTrace()
                Log.d("api", "failed")
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d("API", "" + response.code())
                if (response.body() != null) {
                    mWaitingForApiResponseTimer?.cancel()
                    Log.d("API", "response = " + response.body())
                    // The body is compared as a string against the codes listed in the class
                    // comment. A body that matches none of them cancels the timer and shows
                    // nothing.
                    val result = response.body().toString()
                    if (result == "200") {
                        // For code 200, "verify" shows a two-option alert, while "migrate" only
                        // switches the loader to the post-migration login message, with no alert.
                        if (method == "verify") {
                            clearDataBase()
                            mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                            mAlertListener?.onAlertListenerCalled(true, resID = R.string.data_migration_alert)
                        } else if (method == "migrate") {
                            clearDataBase()
                            mLoaderListener?.onLoaderListenerCalled(R.string.login_after_migration)
                        }
                    } else if (result == "201") {
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.something_went_wrong)
                    } else if (result == "202") {
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.invalid_login_details)
                    } else if (result == "203") {
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.data_unavailable)
                    } else if (result == "204") {
                        clearDataBase()
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.email_id_cannot_be_migrated)
                    }
                }
            }
        })
    }

    /**
     * Public entry point. The account type is stored first so that clearDataBase knows its scope
     * for every later failure. The credential check then runs on IO, and its status picks
     * migration verification, the guest check, an error alert, or the primary download chain.
     */
    fun startLoginProcess(email: String, password: String, accType: String) {
        mLoginAccType = accType
        Log.d(LOG_TAG, "mLoginAccType == " + mLoginAccType)
        Observable.fromCallable { checkInVerificationTable(email, password) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result) {
                    "notfound" -> {//verify the account with the data migration api
                        postDataMigrationJson(email, "verify")
                    }
                    "checkInGuest" -> {
                        checkInGuestTable(email, password)
                    }
                    "exception" -> {
                        mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                        mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
                        clearDataBase()
                    }
                    "success" -> {
                        // Primary-account path: subscribe to this email through the cloud
                        // connection, update the verification table, then start the chain at the
                        // profile download.
                        Log.d("LOGIN==", "")
                        mLoaderListener?.onLoaderListenerCalled(R.string.downloading_profile)
                        AWSConnectionClassWithFeedback(mContext).awsSubscribeToEmail()
                        FetchUpdateVerificationTable(mContext).updateVerificationTable(email)
                        //fetch data from profile table
                        fetchProfileTable(email)
                    }
                }
            }, { error ->
                clearDataBase()
                mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
                mAlertListener?.onAlertListenerCalled(resID = R.string.unable_to_access_database)
            })
    }

    /**
     * Pushes all local UI data ("ALL") to the cloud, used after a role-1 login created default UI
     * data. subscribeOn still moves the upstream work to IO even though it follows observeOn. The
     * result is only logged and errors are only printed, so the login continues whatever the
     * outcome.
     */
    fun updateUIData() {
        val observable =
            InstantUpdateUIData(mContext).instantUpdateUIData("ALL")
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result == "done") {
                    Log.d(LOG_TAG, "UI Data updated successfully")
                }
            }, { error -> error.printStackTrace() })
    }

    /**
     * Holds the timer of the latest migration request so that onResponse can cancel it.
     */
    private var mWaitingForApiResponseTimer: CountDownTimer? = null

    /**
     * Declared inner so that onFinish can reach clearDataBase and the listeners of this Login
     * instance.
     */
    inner class WaitingForApiResponseTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Runs only when no response with a body cancelled the timer within the window. The
         * migration attempt is then treated as failed: data is cleared and a generic alert is
         * shown.
         */
        override fun onFinish() {
            Log.d("API", "in onFinish of WaitingForApiResponseTimer")
            clearDataBase()
            mLoaderListener?.onLoaderListenerCalled(R.string.dismiss)
            mAlertListener?.onAlertListenerCalled(resID = R.string.something_went_wrong)
        }

        /**
         * Left empty because only the end of the countdown matters.
         */
        override fun onTick(millisUntilFinished: Long) {

        }
    }
}
