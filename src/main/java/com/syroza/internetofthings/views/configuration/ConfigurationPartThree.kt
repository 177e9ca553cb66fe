/*
 * Runs the final configuration step for a module. When Next is clicked, it checks that the phone
 * is on the stored Wi-Fi network, then starts a LAN scan, a DynamoDB batch upload and a timed IoT
 * ping, reporting each to a ConfigurationStepsDialog as step indices 0 to 3. onCreateView must run
 * first, because it loads masterData, dbManager and mLanScanner, which later paths rely on. The
 * timer's ticks keep sending pings until refreshList sees a reply, and its finish ends the dialog.
 * Companion fields hold the current result listener and a flag that gates dialog updates from the
 * upload callbacks.
 */
package com.syroza.internetofthings.views.configuration

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperations
import com.syroza.internetofthings.dynamoDbOperations.FetchUpdateVerificationTable
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LanScanner
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ConfigurationPartThree : Fragment(), ConfigurationActivity.NextClickListener, ResultListener,
    CallbackForUI {
    /**
     * Set once refreshList sees a reply. While true, onTick sends no more pings, but the timer
     * still runs to onFinish.
     */
    private var isPingResponseReceived = false

    /**
     * Holds the last connectivity status read by checkIfSSID, which compares it with TYPE_WIFI.
     */
    private var status = 0
    private lateinit var mLanScanner: LanScanner
    private lateinit var dbManager: DatabaseManager
    /**
     * Loaded from the arguments in onCreateView and null when there are none. Many methods
     * dereference it with !!.
     */
    private var masterData: Master? = null
    private var srNumList: ArrayList<String> = ArrayList()
    /**
     * Created in onNextClicked and cast to ConfigurationStepsDialog wherever a step is updated. It
     * is null until Next is first clicked.
     */
    private var dialog: Dialog? = null

    /**
     * Chooses which table-list builder checkIfSSID runs. reconfigure takes precedence over
     * isNewAccount when both are true.
     */
    private var reconfigure = false
    private var isNewAccount = false
    /**
     * Counts LAN scan results over the fragment's life and is not reset here, so only the first
     * "NA" result triggers a rescan.
     */
    private var lanScanCounter: Int = 0
    /**
     * Table names handed to BatchOperations for saving. One of the three builders replaces this
     * list before updateDynamoDb reads it.
     */
    private var mTableListToBatchSave: ArrayList<String> = ArrayList()
    /**
     * Table names to delete. Only updateDataIfReconfigured replaces this list, so the other two
     * paths pass on whatever it already holds, which is empty on a fresh fragment.
     */
    private var mTableListToBatchDelete: ArrayList<String> = ArrayList()


    /**
     * A reply counts as the ping response when its serial number starts with the master's serial,
     * so a serial with extra trailing characters also matches. It then marks step 1 done.
     */
    override fun refreshList(serialNumber: String, response: String?) {
        Log.e(
            "light==",
            "in ConfigurationPartThree refreshList serialNumber =" + serialNumber + " response =" + response + " serialNumber=" + serialNumber
        )

        if (serialNumber.startsWith(masterData!!.serialNumber)) {
            Log.d("ConfigurationPartThree", "Ping response received")

            isPingResponseReceived = true
            // The dialog change is posted to the UI thread, and the null check inside skips it
            // when Next was never clicked.
            activity!!.runOnUiThread {
                if (dialog == null) {
                    return@runOnUiThread
                }

                (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(
                    1,
                    true
                )
            }
        }
    }

    /**
     * Judges success by whether the database now holds an IP for the master's macId, not by
     * result. Example: after a first scan, ip is "NA" and the counter is 1, so it scans again; a
     * second "NA" makes the counter 2 and marks step 0 failed.
     */
    override fun lanScannerResult(result: String) {
        lanScanCounter++
        val macId = masterData?.macId!!
        val ip = dbManager.getIpAddress(macId)
        Log.e(
            "lanScan==",
            "in ConFigurationPartTwo OnLanScannerListener() lanScanCounter =" + lanScanCounter + " ip =" + ip
        )
        // Any value other than "NA" counts as found and marks step 0 done, if the dialog exists.
        if (ip != "NA") {
            if (dialog != null) {
                (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(0, true)
            }
            Log.e(
                "lanScan==",
                "in ConFigurationPartTwo goToNextActivity() 111"
            )
        } else {
            if (lanScanCounter < 2) {
                Log.e(
                    "lanScan==",
                    "in ConFigurationPartTwo run lan scanner again"
                )
                mLanScanner.runLanScanner()
            } else {
                Log.e(
                    "lanScan==",
                    "in ConFigurationPartTwo goToNextActivity() 222"
                )
                if (dialog != null) {
                    (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(0, false)
                }
            }
        }
    }

    /**
     * Connection and subscription updates need no handling in this fragment.
     */
    override fun connectionStatus(status: Int) {}
    override fun subscribeStatus() {}

    /**
     * An inner class, so each tick can read the fragment's dialog, masterData and
     * isPingResponseReceived. onTick fires at start and then every countDownInterval.
     */
    inner class PingCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Marks step 2 done on every tick, then sends a PING desired-state message when
         * statusIOTconnection equals 2, a context is attached and no reply has come yet. With a
         * 7500 ms interval, a 45 s run allows about six pings and a 20 s run about three.
         */
        override fun onTick(millisUntilFinished: Long) {
            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(2, true)
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2 && context != null) {
                if (!isPingResponseReceived) {
                    Log.d("ConfigurationPartThree", "Ping message send")
                    SendMessageUsingIot().sendIotMessage(
                        context!!,
                        masterData!!.serialNumber,
                        "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}"
                    )
                }
            }
        }

        /**
         * Ends the dialog's process when the countdown runs out, whether or not a reply came. A
         * cancel through CancelTimerAction stops this from running.
         */
        override fun onFinish() {
            (dialog as ConfigurationStepsDialog).endProcess()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.configuration_part_three, container, false)
        // Created before LanScanner, which is built with it.
        dbManager = DatabaseManager(context!!)
        if (arguments != null) {
            masterData = ConfigurationPartThreeArgs.fromBundle(arguments!!).model
            reconfigure = ConfigurationPartThreeArgs.fromBundle(arguments!!).reconfigure
            // Read straight from the bundle rather than from ConfigurationPartThreeArgs,
            // defaulting to false when the key is absent.
            isNewAccount = arguments?.getBoolean("isNewAccount", false) ?: false
            // Registers under the key "ConfigurationPartThree", the same key onDestroy removes.
            AWSSubscriptionAndFeedback(context).addListenerForUI("ConfigurationPartThree", this)
            srNumList.add(masterData!!.serialNumber)
        }
        mLanScanner = LanScanner(context!!, masterData?.macId, dbManager)
        // Publishes this instance through the companion field. onDestroy clears it only while it
        // still points here, so a newer instance's registration survives.
        mResultListener = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The Next label and the Wi-Fi icon are wired only when the host is ConfigurationActivity.
        if (activity is ConfigurationActivity) {
            (activity as ConfigurationActivity)
                .setNextButtonText(getString(R.string.configure_module))
            view.findViewById<ImageView>(R.id.connect_to_home_img)
                .setOnClickListener {
                    openWifiSettings()
                }
        }

        // Both texts show the network name from masterData, which is passed as null when
        // masterData is missing.
        view.findViewById<TextView>(R.id.connect_to_home_wifi_text).text =
            getString(R.string.connect_to_zemote_wifi_wifi_network, masterData?.wifiName)

        view.findViewById<TextView>(R.id.connect_to_home_wifi_explain_text).text =
            getString(
                R.string.connect_to_zemote_wifi_wifi_network_with_which_you_will_set_up_the_zemote_module,
                masterData?.wifiName
            )

    }

    /**
     * Uses a 45 s ping window when the serial contains "zdp" and 20 s otherwise, both ticking
     * every 7500 ms. The dialog receives CancelTimerAction so it can stop the timer. The order
     * matters: checkIfSSID starts the scan and the upload, and only when it returns true are the
     * dialog shown, the connection checked and the timer started.
     */
    override fun onNextClicked(successListener: () -> Unit) {
        val timer = if (masterData!!.serialNumber.contains("zdp")) {
            PingCountDownTimer(45 * 1000, 7500)
        } else {
            PingCountDownTimer(20 * 1000, 7500)
        }

        dialog = ConfigurationStepsDialog(
            activity!!,
            masterData!!.serialNumber,
            (activity as ConfigurationActivity).addNewDevice,
            CancelTimerAction(timer)
        )
        if (checkIfSSID()) {
            (dialog as ConfigurationStepsDialog).setDeviceName(masterData!!.deviceName)
            // Gates the dialog updates made in updateDynamoDb's result callbacks.
            isActivityAlive = true
            dialog?.show()
            sendPingMessage()
            timer.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers for Next clicks on every resume, so the host always calls this fragment while
        // it is showing.
        if (activity is ConfigurationActivity) {
            (activity as ConfigurationActivity)
                .setNextClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compares identity so a listener set by another instance is left in place.
        if (mResultListener === this) {
            mResultListener = null
        }
        // Removes the UI listener by the same key used in onCreateView.
        AWSSubscriptionAndFeedback(activity)
            .removeListenersForUI("ConfigurationPartThree")
    }

    /**
     * Returns true only when status is TYPE_WIFI and the current SSID equals the one stored for the
     * master's macId. Otherwise it shows the alert and returns false.
     */
    private fun checkIfSSID(): Boolean {
        status = NetworkConnectionDetector.getConnectivityStatus(context!!)
        Log.e(
            "lanScan==",
            "in checkIfSSID status =$status"
        )
        if (status == NetworkConnectionDetector.TYPE_WIFI) {
            // the reported SSID is wrapped in quotes, dropped when both are present
            val ssid = WifiUtil.getCurrentSSID(context!!)
            val macId = masterData?.macId!!
            val ssidDb = dbManager.getUniqueSSID(macId)
            Log.e(
                "lanScan==", "in checkIfSSID ssid =" + ssid
                        + " ssidDb =" + ssidDb
            )
            // On a match, the steps run in this order: LAN scan, then the remote data service if
            // it is not already on, then a table-list builder, then the upload. The builder must
            // come before updateDynamoDb, which passes the lists to BatchOperations.
            if (ssid == ssidDb) {
                mLanScanner.runLanScanner()
                if (!HomeActivity.isRemoteDataSyncingServiceOn) {
                    Log.d(
                        "RMT_SRVC====",
                        "service triggered from Configurationpart3.kt"
                    )
                    activity!!.startService(
                        Intent(
                            activity!!,
                            RemoteDataAndWarrantyService::class.java
                        )
                    )
                }
                // Example: with reconfigure false and isNewAccount true, the save list becomes
                // Verification, Master, ModuleData, Profile and Room, plus UIData if the flag
                // equals 1.
                if (reconfigure) {
                    updateDataIfReconfigured()
                } else if (isNewAccount) {
                    updateDataWhenNewAccount()
                } else {
                    updateDataWhenConFiguredForFirstTime()
                }
                updateDynamoDb()
                return true
            } else {
                // A different SSID shows the alert, and no upload or scan starts.
                showAlert()
            }
        } else {
            // Any connection type other than TYPE_WIFI also shows the alert.
            showAlert()
        }
        return false
    }

    private fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // FLAG_ACTIVITY_NEW_TASK starts the system Wi-Fi settings screen as its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Dismisses the steps dialog, if any, then shows an OK alert that names masterData's wifiName.
     */
    fun showAlert() {
        if (dialog != null) {
            dialog?.dismiss()
        }
        val ssid = masterData?.wifiName
        AlertManager.showOkAlert(
            context!!,
            getString(R.string.error),
            getString(R.string.please_follow_the_steps_and_connect_to_xxx_wifi, ssid)
        )
    }

    /**
     * Only handles the connection. When statusIOTconnection is not 2, it tears down and reopens
     * the AWS connection; the pings themselves come from the timer's ticks once the status equals
     * 2.
     */
    private fun sendPingMessage() {
        if (AWSConnectionClassWithFeedback.statusIOTconnection != 2) {
            val aws = AWSConnectionClassWithFeedback(activity)
            aws.awsDisconnection()
            Log.d(
                "light==",
                "send for connection from config part 3 after checking desired"
            )
            aws.awsConnection("YES")
        }
    }

    /**
     * generateAndSendBatches runs on the io scheduler, and its results arrive on the main thread.
     * Only the strings "SUCCESS" and "FAILED" are acted on; any other emission is ignored. Step 3
     * is updated only while isActivityAlive is true.
     */
    @SuppressLint("CheckResult")
    fun updateDynamoDb() {
        BatchOperations(
            activity!!.applicationContext,
            mTableListToBatchSave,
            mTableListToBatchDelete
        )
            .generateAndSendBatches()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ o: String? ->
                if (o == "SUCCESS") {


                    if (isActivityAlive) {
                        activity!!.runOnUiThread {
                            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(3, true)
                        }
                    }
                    // After a successful upload, the verification data is fetched for the email
                    // stored in the database.
                    FetchUpdateVerificationTable(activity!!.applicationContext)
                        .fetchVerification(dbManager.email)
                }
                if (o == "FAILED") {
                    if (isActivityAlive) {
                        activity!!.runOnUiThread {
                            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(3, false)
                        }
                    }
                    // On failure, the login flag is cleared and DataSyncingService is started
                    // unless a sync is already in progress. The error path below does the same.
                    LoginActivity.isLogin_SignUp_Process_On = false
                    if (!HomeActivity.isDataSyncingInProgress) {
                        Log.d("SERVICE==", "Service triggered from ConfigurationPart3")
                        activity!!.startService(
                            Intent(
                                activity,
                                DataSyncingService::class.java
                            )
                        )
                    }
                }
            }) { e: Throwable ->
                e.printStackTrace()

                // A thrown error is treated like "FAILED": step 3 is marked failed.
                if (isActivityAlive) {
                    activity!!.runOnUiThread {
                        (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(3, false)
                    }
                }

                LoginActivity.isLogin_SignUp_Process_On = false
                if (!HomeActivity.isDataSyncingInProgress) {
                    Log.d("SERVICE==", "Service triggered from ConfigurationPart3")
                    activity!!.applicationContext.startService(
                        Intent(
                            activity!!.applicationContext,
                            DataSyncingService::class.java
                        )
                    )
                }
            }
    }

    /**
     * Puts a table in the save list when its query with argument 1 returns rows, and in the delete
     * list when its query with argument 2 does. Example: getDistinctRoomIds(1) returning two ids
     * and getDistinctRoomIds(2) none adds "Room" to the save list only.
     */
    private fun updateDataIfReconfigured() {
        Log.d("ConfigurationPart3", "updateDataIfReconfigured called")

        //save and delete list for DDB
        mTableListToBatchSave = java.util.ArrayList()
        // Fresh lists, so names from an earlier run are not repeated.
        mTableListToBatchDelete = java.util.ArrayList()
        //master
        if (dbManager.getMasterData(1)
                .size > 0
        ) mTableListToBatchSave.add("Master")

        //latestModuleSrList
        val latestModuleSrList = dbManager.getSerialNumListFromAppliancesTable(1)
        val latestSceneCntrlModuleSrList =
            dbManager.getSerialNumListFromSceneControllerTable(1)
        val quickDeletedModuleSrList = dbManager.getSerialNumListFromAppliancesTable(2)
        val quickDeletedSceneCntrlSrList =
            dbManager.getSerialNumListFromSceneControllerTable(2)
        //moduleData
        if (latestModuleSrList.size > 0 || latestSceneCntrlModuleSrList.size > 0)
            mTableListToBatchSave.add("ModuleData")
        if (quickDeletedModuleSrList.size > 0 || quickDeletedSceneCntrlSrList.size > 0)
            mTableListToBatchDelete.add("ModuleData")
        //Rooms
        val latestRoomIds = dbManager.getDistinctRoomIds(1)
        val allRoomIds = dbManager.getDistinctRoomIds(2)
        if (latestRoomIds.size > 0) mTableListToBatchSave.add("Room")
        if (allRoomIds.size > 0) mTableListToBatchDelete.add("Room")
        //Scene
        val latestSceneIds = dbManager.getSceneDistinctIds(1)
        val allSceneIds = dbManager.getSceneDistinctIds(2)
        if (latestSceneIds.size > 0) mTableListToBatchSave.add("Scene")
        if (allSceneIds.size > 0) mTableListToBatchDelete.add("Scene")
        //Schedule
        val latestScheduleIds = dbManager.getScheduleDistinctIds(1)
        val allScheduleIds = dbManager.getScheduleDistinctIds(2)
        if (latestScheduleIds.size > 0) mTableListToBatchSave.add("Schedule")
        // Schedules are handled differently: ids from the query with argument 2 are deleted
        // locally one by one instead of being queued for deletion.
        if (!allScheduleIds.isNullOrEmpty()) {
            if (allScheduleIds.size > 0) {
                for (scheduleId in allScheduleIds) {
                    dbManager.deleteSchedule(scheduleId)
                }
            }
        }
        //Location rule
        val locationTableData = dbManager.allLocationRuleData
        // Location rules are saved when rows exist and the current device has ids from the query
        // with argument 1. When there are no rows at all, "LocationRules" goes into the delete
        // list.
        if (locationTableData.size > 0) {
            val allLocationIds = dbManager.getLocationRuleDistinctIds(dbManager.getCurrentDeviceId(), 1)
            if (allLocationIds.size > 0)
                mTableListToBatchSave.add("LocationRules")
        } else {
            mTableListToBatchDelete.add("LocationRules")
        }

        //Guests
        val latestGuestIds = dbManager.getDistinctGuestIds(1)
        val allGuestIds = dbManager.getDistinctGuestIds(2)
        if (latestGuestIds.size > 0) mTableListToBatchSave.add("Guest")
        if (allGuestIds.size > 0) mTableListToBatchDelete.add("Guest")
        // UIData is queued only when the flag equals exactly 1.
        val uiDataFlag = dbManager.uiDataFlag
        if (uiDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }
    }

    /**
     * Saves a fixed set of tables, Verification, Master, ModuleData and Room, plus UIData when the
     * flag equals 1. The delete list is left unchanged.
     */
    private fun updateDataWhenConFiguredForFirstTime() {
        Log.d(
            "ConfigurationPart3",
            "updateDataWhenConFiguredForFirstTime called"
        )

        mTableListToBatchSave = java.util.ArrayList()
        mTableListToBatchSave.add("Verification")
        mTableListToBatchSave.add("Master")
        mTableListToBatchSave.add("ModuleData")
        mTableListToBatchSave.add("Room")

        val uiDataFlag = dbManager.uiDataFlag
        if (uiDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }
    }

    /**
     * Same as the first-time case, with Profile added between ModuleData and Room.
     */
    private fun updateDataWhenNewAccount() {
        Log.d(
            "ConfigurationPart3",
            "updateDataWhenNewAccount called"
        )
        mTableListToBatchSave = java.util.ArrayList()
        mTableListToBatchSave.add("Verification")
        mTableListToBatchSave.add("Master")
        mTableListToBatchSave.add("ModuleData")
        mTableListToBatchSave.add("Profile")
        mTableListToBatchSave.add("Room")

        val uiDataFlag = dbManager.uiDataFlag
        if (uiDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }

    }

    companion object {
        /**
         * Set to the current fragment in onCreateView and cleared in onDestroy.
         */
        var mResultListener: ResultListener? = null
        /**
         * Set true in onNextClicked just before the dialog is shown, and read by the upload
         * callbacks before they touch the dialog.
         */
        var isActivityAlive = false
    }
}
