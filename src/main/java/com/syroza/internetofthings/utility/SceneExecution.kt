/*
 * Runs a scene, room action, rule, widget or notification command by turning it into request lists
 * per module and sending them as AWS IoT publishes or as direct TCP requests to modules on the
 * phone's Wi-Fi, with CountDownTimer deadlines that switch between the two or give up.
 * executeScene fills allRequestHashMap and allNextGroupToSendHashMapForLocal, then posts one of
 * three dispatch methods to the main looper. TCP replies reach onArrivalOfLocalResponse and IoT
 * feedback reaches refreshList; both delete confirmed requests and then call
 * checkIfCompleteSceneisExecuted, which reports success once the map is empty. The maps and flags
 * are never reset, so a second executeScene on the same instance starts from whatever the first
 * one left.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.UpdateApplianceLogs
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ModuleStatus
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.tcp.SendMessageUsingTcp
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.NotificationUtil.Companion.showMessageNotification
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * mContext serves the database, string resources and the AWS helpers. controlScreenRespListener
 * hears only the outcome of sendTCPRequest, and is told nothing about IR or IoT sends.
 * Implementing CallbackForUI lets AWSSubscriptionAndFeedback deliver IoT feedback to refreshList
 * once this instance is registered under the "SceneExecution" tag.
 */
class SceneExecution(var mContext: Context, val controlScreenRespListener: SendMessageUsingTcp.OnTcpResponseListener? = null) : CallbackForUI {

    /**
     * Set when the stored appForceLocal flag is 1. It makes a LocalTimer expiry report failure
     * instead of trying IoT. It is never cleared.
     */
    private var modeForceLocal = false
    private val mDbManager = DatabaseManager(mContext)
    /**
     * Maps a module serial number to the requests still unconfirmed, each "applianceId:state" or,
     * for a split AC command, "applianceId:value:TnCm". An entry is removed as soon as its list
     * empties, so an empty map means the whole execution has finished.
     */
    private val allRequestHashMap: ConcurrentHashMap<String, ArrayList<String>> = ConcurrentHashMap()
    /**
     * Maps a serial number to the appliance ids not yet sent over TCP, in queue order; index 0 is
     * the next id sendRequestViaTCP picks. SNS executions never add an entry here.
     */
    private val allNextGroupToSendHashMapForLocal: ConcurrentHashMap<String, ArrayList<String>> = ConcurrentHashMap()
    /**
     * Ids of WR/WL appliances whose command went out over IoT. refreshList accepts a remote as
     * done only while its id is listed here. An id is added once per publish, so it can appear
     * more than once.
     */
    private val mAppRequestList = ArrayList<String>()

    /**
     * Set when a scene or widget starts on TCP, so that LocalTimer expiry may retry once over IoT.
     * It is cleared just before that IoT send.
     */
    private var executeViaIOT = false
    /**
     * True only after one of the three WaitingForIoTConnectionTimer windows has published.
     * IOTtimer expiry then retries over TCP if the phone now shares Wi-Fi with a module.
     */
    private var executeViaLocal = false
    /**
     * Holds the 100 ms delay before the next queued command. Each new one overwrites the field, so
     * only the latest is cancelled on completion.
     */
    private var mSendNextMessageTimer: CountDownTimer? = null
    private var mIOTtimer: CountDownTimer? = null
    private var mLocaltimer: CountDownTimer? = null
    /**
     * Both running flags are set on every tick and cleared only in onFinish.
     * checkIfCompleteSceneisExecuted reads them to decide which deadline to extend after partial
     * progress.
     */
    private var isIOTTimerRunning = false
    private var isLocalTimerRunning = false
    /**
     * Single 15 s window used by the rule, SNS and widget paths while IoT reconnects.
     */
    private var mWaitingForIotTimer: CountDownTimer? = null
    /**
     * Three chained 5 s windows used by the scene path, waiting up to 15 s in all for IoT.
     */
    private var mWaitingForIoTConnectionTimer1: CountDownTimer? = null
    private var mWaitingForIoTConnectionTimer2: CountDownTimer? = null
    private var mWaitingForIoTConnectionTimer3: CountDownTimer? = null
    /**
     * Numeric form of sceneId. It is the notification id for every message shown, and it is also
     * used as the widget id or room id in lookups. It stays 0 when sceneId is null.
     */
    private var mScene_rule_app_Id = 0
    /**
     * The scene, appliance, rule and room names only feed notification text; executeScene sets
     * just the one that matches the source.
     */
    private var mSceneName: String? = null
    private var mApplianceName: String? = null
    private var mRuleName: String? = null
    private var mRoomName: String? = null
    private var mFromWhere: String? = null
    /**
     * Holds "ALL_ON" or "ALL_OFF" for room actions and "SCENE" or "APPLIANCE" for rules. Labels
     * replace underscores with spaces, so room "Hall" with "ALL_OFF" is shown as "Hall ALL OFF".
     * The !! in the WIDGET_ROOM branches throws if it is null.
     */
    private var mWhatToDo: String? = null
    /**
     * Carries the scene id, source, appliance list, action, image and request map to
     * HomeActivity.mSceneResultListener for the START, SUCCESS and FAILED callbacks.
     */
    private var model = SceneExecutionModel()


    /**
     * Deadline of 7 s after an IoT publish, ticking every 50 ms. Confirmations that arrive in time
     * restart it through checkIfCompleteSceneisExecuted.
     */
    inner class IOTtimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            isIOTTimerRunning = false
            // When the map is already empty, success has been handled and expiry does nothing.
            if (allRequestHashMap.size > 0) {
                // Off Wi-Fi the SSID check is skipped and counts as no local route.
                val mLocalConnectedToSameWifi = if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI) {
                    checkForLocalCondition(allRequestHashMap)
                } else false
                // Only the scene path's waiting windows set executeViaLocal, so rule, SNS and
                // widget executions never fall back to TCP from here.
                if (mLocalConnectedToSameWifi && executeViaLocal) {
                    // Cleared so that the LocalTimer started below reports failure rather than
                    // switching back to IoT.
                    executeViaIOT = false
                    // The literal string "null" tells sendRequestViaTCP to work through every
                    // module rather than just one.
                    sendRequestViaTCP(allRequestHashMap, "null")
                    checkAndResetLocalTimer()
                } else {
                    // Failure path. Unregistering stops later IoT feedback from reaching
                    // refreshList.
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                    Log.d("sceneReq", "SCENE NOT EXECUTED on finish of IOTTimer")
                    // SCENE and ROOM callers report through the result listener; every other
                    // source gets a notification. APPLIANCE_WIDGET and a null source match none of
                    // the inner branches, so for them the failure is silent.
                    if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                        if (mFromWhere == "WIDGET") {
                            val message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "RULE") {
                            val message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "SNS") {
                            val message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "WIDGET_ROOM") {
                            val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                            val message = mContext.getString(R.string.unable_to_execute_scene, sName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        }
                    } else {
                        // The FAILED callback hands over the map with the requests that were never
                        // confirmed.
                        model.mReqHashMap = allRequestHashMap
                        HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                    }
                }
            }
        }

        // Marks the deadline as live on every 50 ms tick, for checkIfCompleteSceneisExecuted.
        override fun onTick(millisUntilFinished: Long) {
            isIOTTimerRunning = true
        }
    }

    /**
     * Always cancels the previous deadline before starting a fresh 7 s one, so repeated calls push
     * the deadline back rather than stacking timers.
     */
    private fun checkAndResetIOTTimer() {
        mIOTtimer?.cancel()
        mIOTtimer = IOTtimer(7000, 50)
        mIOTtimer?.start()
    }

    /**
     * Deadline of 7 s after a TCP send. Unlike IOTtimer it does not test whether requests remain;
     * it relies on checkIfCompleteSceneisExecuted cancelling it once the map empties.
     */
    inner class LocalTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            Log.d("sceneReq", "in onFinish of local timer")
            isLocalTimerRunning = false
            // IoT is retried only when the send began on TCP by choice, not because force-local is
            // on.
            if (executeViaIOT && !modeForceLocal) {
                // check for iot connection
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    // Cleared before publishing so a later LocalTimer expiry reports failure
                    // instead of publishing again.
                    executeViaIOT = false
                    // Publishes everything still in the map, including requests already sent over
                    // TCP but not confirmed.
                    sendRequestViaIOT(allRequestHashMap)
                    checkAndResetIOTTimer()
                } else {
                    val message: String
                    // IoT did not show status 2, the only value on which these paths publish, when
                    // the local deadline ran out, so the execution is reported as failed.
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                    if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                        if (mFromWhere == "WIDGET") {
                            message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "RULE") {
                            message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "SNS") {
                            message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "WIDGET_ROOM") {
                            val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                            message = mContext.getString(R.string.unable_to_execute_scene, sName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        }
                    } else {
                        model.mReqHashMap = allRequestHashMap
                        HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                    }
                    Log.d("sceneReq", "SCENE NOT EXECUTED on finish of LocalTimer")
                }
            } else {
                // Both remaining cases report the same failure; the force-local case returns
                // before the final log line.
                if (modeForceLocal) {
                    var message: String
                    Log.d("sceneReq", "SCENE NOT EXECUTED on finish of LocalTimer")
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                    if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                        if (mFromWhere == "WIDGET") {
                            message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "RULE") {
                            message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "SNS") {
                            message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "WIDGET_ROOM") {
                            val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                            message = mContext.getString(R.string.unable_to_execute_scene, sName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        }
                    } else {
                        model.mReqHashMap = allRequestHashMap
                        HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                    }
                    return
                } else {
                    val message: String
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                    if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                        if (mFromWhere == "WIDGET") {
                            message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "RULE") {
                            message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "SNS") {
                            message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "WIDGET_ROOM") {
                            val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                            message = mContext.getString(R.string.unable_to_execute_scene, sName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        }
                    } else {
                        model.mReqHashMap = allRequestHashMap
                        HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                    }
                }
                Log.d("sceneReq", "SCENE NOT EXECUTED on finish of LocalTimer")
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            isLocalTimerRunning = true
        }
    }


    /**
     * Like checkAndResetIOTTimer: cancels any previous local deadline and starts a new 7 s one.
     */
    private fun checkAndResetLocalTimer() {
        mLocaltimer?.cancel()
        mLocaltimer = LocalTimer(7000, 50)
        mLocaltimer?.start()
    }


    /**
     * Dispatch used for SCENE, ROOM and any other source that is not a widget, rule or SNS. It
     * consults force-local first, then force-IoT, then live conditions. With neither flag set, a
     * status of 2 publishes at once. Otherwise TCP is used if a module's SSID matches the phone's
     * Wi-Fi, and if none does it waits in three 5 s windows for IoT.
     */
    private fun sendMessagesToExecuteScene() {

        // Force-local is tested before force-IoT, so when both stored flags are 1 the local route
        // wins.
        val mAllFlagsModel: Profile = mDbManager.appForceExecutionValues
        var mDoForceLocal = mAllFlagsModel.appForceLocal
        var mDoForceIot = mAllFlagsModel.appForceIot

        if (mDoForceLocal == 1) {
            Log.d("sceneReq", "message send by LOCAL as force local is turned on")
            modeForceLocal = true
            executeViaIOT = false
            // Force-local still needs Wi-Fi and an SSID match with at least one queued module;
            // otherwise the execution fails at once.
            val mLocalConnectedToSameWifi = if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI) {
                checkForLocalCondition(allRequestHashMap)
            } else false

            if (mLocalConnectedToSameWifi) {
                // No fallback under force-local: when the LocalTimer expires with requests left,
                // it reports failure.
                sendRequestViaTCP(allRequestHashMap, "null")
                checkAndResetLocalTimer()
            } else {
                var message: String
                // Failure is reported the same way as in the timers.
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                    if (mFromWhere == "WIDGET") {
                        message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "RULE") {
                        message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "SNS") {
                        message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "WIDGET_ROOM") {
                        val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                        message = mContext.getString(R.string.unable_to_execute_scene, sName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    }
                } else {
                    model.mReqHashMap = allRequestHashMap
                    HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                }
            }
        } else if (mDoForceIot == 1) {
            // Force-IoT publishes without checking the connection status; the IOTtimer deadline
            // alone decides failure.
            executeViaLocal = false
            Log.d("sceneReq", "message send by IOT as force iot is turned on")
            sendRequestViaIOT(allRequestHashMap)
            checkAndResetIOTTimer()
        } else {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "message send by IOT")
                executeViaLocal = false
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            } else {
                // This value is the negation of the SSID match: true when off Wi-Fi or when no
                // queued module's SSID equals the phone's. True means wait for IoT; false means go
                // local now.
                val mLocalConnectedToSameWifi = if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI) {
                    !checkForLocalCondition(allRequestHashMap)
                } else true

                if (mLocalConnectedToSameWifi) {
                    Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer1 started")
                    // Any earlier first window is cancelled so only one chain of windows runs.
                    mWaitingForIoTConnectionTimer1?.cancel()
                    mWaitingForIoTConnectionTimer1 = WaitingForIoTConnectionTimer1(5000, 100)
                    mWaitingForIoTConnectionTimer1?.start()
                    // for next three timer so as to establish iot connection
                } else {
                    Log.d("sceneReq", "message send by LOCAL")
                    // Setting executeViaIOT lets the LocalTimer expiry try IoT once.
                    executeViaIOT = true
                    sendRequestViaTCP(allRequestHashMap, "null")
                    checkAndResetLocalTimer()
                }
            }
        }
    }

    /**
     * Polls statusIOTconnection every 100 ms for 5 s. The first tick that sees 2 cancels the
     * window and publishes the whole map.
     */
    inner class WaitingForIoTConnectionTimer1(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on tick WaitingForIoTConnectionTimer1, IOT connected,msg sent by IOT")
                mWaitingForIoTConnectionTimer1?.cancel()
                // Marks this publish as coming from a waiting window, which allows IOTtimer expiry
                // to fall back to TCP.
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            }
        }

        /**
         * One last status check when the 5 s run out, then the next window takes over, giving
         * three windows and 15 s before the scene path gives up.
         */
        override fun onFinish() {
            Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer1")
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer1,message sent by IOT")
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            } else {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer2 started")
                mWaitingForIoTConnectionTimer2?.cancel()
                mWaitingForIoTConnectionTimer2 = WaitingForIoTConnectionTimer2(5000, 100)
                mWaitingForIoTConnectionTimer2?.start()
            }
        }
    }


    /**
     * Second window. It behaves like the first.
     */
    inner class WaitingForIoTConnectionTimer2(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on tick WaitingForIoTConnectionTimer2,message sent by IOT")
                mWaitingForIoTConnectionTimer2?.cancel()
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            }
        }

        /**
         * Where the first window hands over to the second, this one hands over to
         * WaitingForIoTConnectionTimer3.
         */
        override fun onFinish() {
            Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer2")
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer2,message sent by IOT")
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            } else {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer3 started")
                mWaitingForIoTConnectionTimer3?.cancel()
                mWaitingForIoTConnectionTimer3 = WaitingForIoTConnectionTimer3(5000, 100)
                mWaitingForIoTConnectionTimer3?.start()
            }
        }
    }


    /**
     * Last of the three windows. It behaves like the others except that running out of time ends
     * the execution as failed.
     */
    inner class WaitingForIoTConnectionTimer3(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer3,message sent by IOT")
                mWaitingForIoTConnectionTimer3?.cancel()
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            }
        }

        override fun onFinish() {
            Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer3")
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "in on finish WaitingForIoTConnectionTimer3,message sent by IOT")
                executeViaLocal = true
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            } else {
                // Reached about 15 s after dispatch with IoT still not showing status 2.
                Log.d("sceneReq", "SCENE NOT EXECUTED")
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                    var message: String
                    if (mFromWhere == "WIDGET") {
                        message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "RULE") {
                        message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "SNS") {
                        message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    } else if (mFromWhere == "WIDGET_ROOM") {
                        val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                        message = mContext.getString(R.string.unable_to_execute_scene, sName)
                        showMessageNotification(mContext, message, mScene_rule_app_Id)
                    }
                } else {
                    model.mReqHashMap = allRequestHashMap
                    HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                }
            }
        }
    }

    /**
     * Rule and SNS executions only ever publish over IoT; no branch here uses TCP. With a network
     * but no IoT status 2, they wait up to 15 s and force a reconnect. With no network they fail
     * at once.
     */
    private fun sendMesssagesToExecuteRuleAndSNS() {
        // from a rule or an sns notification
        if (NetworkConnectionDetector.getConnectivityStatus(mContext) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                executeViaLocal = false
                sendRequestViaIOT(allRequestHashMap)
                checkAndResetIOTTimer()
            } else {
                // The waiting timer starts before the reconnect so its ticks can see the status
                // change as soon as it happens.
                mWaitingForIotTimer?.cancel()
                mWaitingForIotTimer = WaitingForIOTTimer(15000, 100)
                mWaitingForIotTimer?.start()
                // Disconnect and then connect, in that order, to force a fresh IoT session.
                val mobj = AWSConnectionClassWithFeedback(mContext)
                mobj.awsDisconnection()
                mobj.awsConnection("No")
            }
        } else {
            // TYPE_NOT_CONNECTED means no network at all, so nothing is attempted.
            Log.d("sceneReq", "SCENE NOT EXECUTED")

            var message: String
            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
            if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                if (mFromWhere == "WIDGET") {
                    message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "RULE") {
                    message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "SNS") {
                    message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "WIDGET_ROOM") {
                    val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                    message = mContext.getString(R.string.unable_to_execute_scene, sName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                }
            } else {
                model.mReqHashMap = allRequestHashMap
                HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
            }
        }
    }

    /**
     * Single 15 s window polled every 100 ms. The first tick that sees status 2 cancels it and
     * publishes 5 s later; for example, if the connection appears at 3 s, the publish happens at 8
     * s and its IOTtimer deadline ends at 15 s.
     */
    inner class WaitingForIOTTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                Log.d("sceneReq", "iot connected")
                mWaitingForIotTimer?.cancel()
                executeViaLocal = false
                // Handler() binds to the looper of the thread running this tick, which is the
                // looper the timer was created on.
                Handler().postDelayed({
                    sendRequestViaIOT(allRequestHashMap)
                    checkAndResetIOTTimer()
                }, 5000)
            }
        }

        /**
         * Reports failure with notifications only. SCENE and ROOM executions never start this
         * timer, so no listener callback is needed, and APPLIANCE_WIDGET matches no branch.
         */
        override fun onFinish() {
            Log.d("sceneReq", "in onFinish WaitingForIOTTimer started")
            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
            var message: String
            if (mFromWhere == "WIDGET") {
                message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            } else if (mFromWhere == "RULE") {
                message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            } else if (mFromWhere == "SNS") {
                message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            } else if (mFromWhere == "WIDGET_ROOM") {
                val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                message = mContext.getString(R.string.unable_to_execute_scene, sName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            }
        }
    }

    /**
     * Dispatch for WIDGET, APPLIANCE_WIDGET and WIDGET_ROOM. It needs some network, reads only the
     * force-local flag, and otherwise chooses in this order: IoT if its status is 2, TCP if a
     * module's SSID matches, and finally a 15 s wait with a forced IoT reconnect.
     */
    private fun sendMessagesToExecuteWidget() {
        if (NetworkConnectionDetector.getConnectivityStatus(mContext) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            val mDoForceLocal = mDbManager.appForceExecutionValues.appForceLocal

            Log.d("sceneReq", "appForceLocal val == $mDoForceLocal")
            if (mDoForceLocal != 1) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    Log.d("sceneReq", "message send by IOT")
                    executeViaLocal = false
                    sendRequestViaIOT(allRequestHashMap)
                    checkAndResetIOTTimer()
                } else {
                    // As in the scene path, true here means no SSID match or not on Wi-Fi, which
                    // leads to waiting for IoT.
                    val mLocalConnectedToSameWifi = if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI) {
                        !checkForLocalCondition(allRequestHashMap)
                    } else true

                    if (mLocalConnectedToSameWifi) {
                        Log.d("sceneReq", "in WaitingForIOTTimer started")
                        mWaitingForIotTimer?.cancel()
                        mWaitingForIotTimer = WaitingForIOTTimer(15000, 100)
                        mWaitingForIotTimer?.start()
                        val mobj = AWSConnectionClassWithFeedback(mContext)
                        mobj.awsDisconnection()
                        mobj.awsConnection("No")
                    } else {
                        Log.d("sceneReq", "message send by LOCAL")
                        // executeViaIOT allows one IoT retry when the LocalTimer expires.
                        executeViaIOT = true
                        sendRequestViaTCP(allRequestHashMap, "null")
                        checkAndResetLocalTimer()
                    }
                }
            } else {
                // Force-local behaves as in sendMessagesToExecuteScene: TCP with an SSID match,
                // otherwise immediate failure.
                Log.d("sceneReq", "message send by LOCAL as force local is turned on")
                modeForceLocal = true
                executeViaIOT = false
                val mLocalConnectedToSameWifi = if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI) {
                    checkForLocalCondition(allRequestHashMap)
                } else false

                if (mLocalConnectedToSameWifi) {
                    sendRequestViaTCP(allRequestHashMap, "null")
                    checkAndResetLocalTimer()
                } else {
                    var message: String
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
                    if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                        if (mFromWhere == "WIDGET") {
                            message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "RULE") {
                            message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "SNS") {
                            message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        } else if (mFromWhere == "WIDGET_ROOM") {
                            val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                            message = mContext.getString(R.string.unable_to_execute_scene, sName)
                            showMessageNotification(mContext, message, mScene_rule_app_Id)
                        }
                    } else {
                        model.mReqHashMap = allRequestHashMap
                        HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
                    }
                }
            }
        } else {
            // No network: the widget execution fails without any send.
            var message: String
            Log.d("sceneReq", "SCENE NOT EXECUTED")
            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
            if (mFromWhere != "SCENE" && !mFromWhere.equals("ROOM")) {
                if (mFromWhere == "WIDGET") {
                    message = mContext.getString(R.string.unable_to_execute_scene, mSceneName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "RULE") {
                    message = mContext.getString(R.string.unable_to_execute_location_rule, mRuleName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "SNS") {
                    message = mContext.getString(R.string.unable_to_turn_power_module_off, mApplianceName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                } else if (mFromWhere == "WIDGET_ROOM") {
                    val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                    message = mContext.getString(R.string.unable_to_execute_scene, sName)
                    showMessageNotification(mContext, message, mScene_rule_app_Id)
                }
            } else {
                model.mReqHashMap = allRequestHashMap
                HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("FAILED", "", model)
            }
        }
    }

    /**
     * Sends one TCP message to a module and feeds the reply into onArrivalOfLocalResponse.
     * applianceKey is "FALIPM", "CURTAIN" or an appliance id; onArrivalOfLocalResponse tests a
     * reply's applianceId against those same labels.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(serialNumber: String, message: String, applianceKey: String) {
        Log.d("sceneReq", "called sendTCPRequest message==$message serialNumber==$serialNumber")
        val mListTcpResponses = ArrayList<Observable<ModuleStatus>>()
        // The module's IP address is found through its MAC id, which is looked up from the serial
        // number.
        val mIpAddress = mDbManager.getIpAddress(mDbManager.getMacIdForSerialNumber(serialNumber))
        // With "NA" the list stays empty. RxJava's merge of an empty list completes without
        // emitting, so neither callback runs and the request waits for the local deadline.
        if (mIpAddress != "NA") {
            val tcpHelper = TCPHelper(mIpAddress, Constants.SERVER_PORT, Constants.SOCKET_TIMEOUT)
            // Work runs on the io scheduler and results come back on the main thread, where the
            // timers and refreshList also run.
            val mTcpRequestMergedLocal = tcpHelper.makeTcpRequestToGetResponse(message, serialNumber, mDbManager, applianceKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            mListTcpResponses.add(mTcpRequestMergedLocal)
        }
        // Each reply updates the pending requests and tells controlScreenRespListener
        // "tcpAcceptScene"; an error tells it "tcpExceptionScene" and leaves the requests pending.
        Observable.merge(mListTcpResponses).subscribe({ response: ModuleStatus? ->
            if (response != null) {
                onArrivalOfLocalResponse(response)
                controlScreenRespListener?.onTcpResponse(serialNumber, "tcpAcceptScene")
            }
        }, { e: Throwable ->
            Log.d("sceneReq", "lfm exception in tcp")
            controlScreenRespListener?.onTcpResponse(serialNumber, "tcpExceptionScene")
            e.printStackTrace() })
    }

    /**
     * Removes the requests of the replying module that the reply confirms, then either finishes
     * that module or schedules its next queued command, and finally checks whether the whole
     * execution is done. Replies for modules no longer in the map are ignored.
     */
    private fun onArrivalOfLocalResponse(moduleStatus: ModuleStatus) {
        val serialNumber = moduleStatus.serialNumber
        val applianceId = moduleStatus.applianceId
        Log.d("sceneReq", "onArrivalOfLocalResponse called appInInResponse==$applianceId")
        if (allRequestHashMap.size > 0) {
            if (allRequestHashMap.containsKey(serialNumber)) {
                val arrayList = allRequestHashMap[serialNumber]
                if (arrayList != null && arrayList.isNotEmpty() && arrayList.size > 0) {
                    // The copy is iterated while removals go to the live list, so removing inside
                    // the loop cannot break the iteration.
                    val dupArrayList = ArrayList<String>()
                    dupArrayList.addAll(arrayList)
                    for (request in dupArrayList) {
                        // Every queued string has at least one colon, so arr[1] exists. For a
                        // split AC entry arr[1] is only the value part.
                        val arr = request.split(":")
                        val key = arr[0]
                        val state = arr[1]
                        // A FALIPM reply confirms a light, dimmer or fan request only when the
                        // database status for that id now equals the requested state.
                        if ((key.contains("LI") || key.contains("DL") || key.contains("FA")) && applianceId.equals("FALIPM")) {
                            Log.d("sceneReq", "onArrivalOfLocalResponse called in 1")
                            val oldKeyStatus = mDbManager.getApplianceStatusFromAppId(key)
                            if (state == oldKeyStatus) {
                                arrayList.remove(request)
                            }
                        } else if (key.contains("PM") && applianceId.equals("FALIPM")) {
                            Log.d("sceneReq", "onArrivalOfLocalResponse called in 2")
                            val oldKeyStatus = mDbManager.getApplianceStatusFromAppId(key)
                            // A power-module request "1" is confirmed by any stored status other
                            // than "0"; "0" only by a stored "0". Any other requested state is
                            // never confirmed here.
                            if (if (state == "1") oldKeyStatus != "0" else state == "0" && oldKeyStatus == "0") {
                                arrayList.remove(request)
                            }
                        } else if ((key.contains("RL") || key.contains("RG") || key.contains("RL")) && key == applianceId) {
                            val serverKeyStatus = mDbManager.getApplianceStatusFromAppId(key)
                            val keyStatus = state.substring(2, state.length)
                            if (serverKeyStatus == keyStatus) {
                                arrayList.remove(request)
                            }
                        } else if ((key.contains("CM") && applianceId.equals("CURTAIN")) || applianceId.equals(key)) {
                            arrayList.remove(request)
                        }
                    }

                    // An emptied module leaves the map. Otherwise the next queued id goes out 100
                    // ms later over TCP.
                    if (arrayList.size == 0) {
                        allRequestHashMap.remove(serialNumber)
                        updateACParams(applianceId!!, serialNumber!!)
                    } else {
                        mSendNextMessageTimer = SendNextMessageTimer(100, 100, serialNumber!!, "TCP")
                        mSendNextMessageTimer?.start()
                    }
                    // check whole scene exe
                    checkIfCompleteSceneisExecuted()
                }
            }
        }
    }

    private fun updateACParams(applianceId: String, serialNumber: String) {
    }


    /**
     * Called after every confirmation. When the map is empty it stops the deadlines, unregisters
     * from IoT feedback and reports success for the source. When requests remain it pushes back
     * whichever deadline is ticking.
     */
    private fun checkIfCompleteSceneisExecuted() {
        Log.d("sceneReq", "in checkIfCompleteSceneisExecuted allReqHashMap == $allRequestHashMap")
        if (allRequestHashMap.entries.size == 0) {
            var message: String
            var sceneName: String?
            mIOTtimer?.cancel()
            // The waiting-window timers are not touched here; only the two deadlines and the
            // next-message delay are cancelled.
            mLocaltimer?.cancel()
            mSendNextMessageTimer?.cancel()
            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("SceneExecution")
            // SCENE and ROOM report through the result listener and write a "Scene Executed" log,
            // without a notification.
            if (mFromWhere == "SCENE" || mFromWhere.equals("ROOM")) {

                model.mReqHashMap = allRequestHashMap
                HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("SUCCESS", "", model)

                if (mFromWhere == "SCENE") {
                    // sceneIdToExecute was stored by executeScene for SCENE sources.
                    sceneName = mDbManager.getSceneNameFromSceneId(model.sceneIdToExecute!!)
                    UpdateApplianceLogs(mContext).generateAndSendLogs("Scene Executed", sceneName)
                } else if (mFromWhere == "ROOM") {
                    // A room execution is named after the room of its first appliance plus the
                    // action, for example "Hall" and "ALL_ON" give "Hall ALL ON".
                    sceneName = mDbManager.getRoomNameFromRoomId(model.applianceDataList!![0].roomId)
                    sceneName += " " + mWhatToDo!!.replace("_", " ")
                    UpdateApplianceLogs(mContext).generateAndSendLogs("Scene Executed", sceneName)
                    Log.d("bbb==", "fromWhere = $mFromWhere name == $sceneName")
                }
            } else if (mFromWhere == "WIDGET") {
                // Widgets get a success notification and a log entry under the scene name.
                sceneName = mContext.getString(R.string.scene_executed_successfully, mSceneName)
                showMessageNotification(mContext, sceneName, mScene_rule_app_Id)
                sceneName = mSceneName
                UpdateApplianceLogs(mContext).generateAndSendLogs("Scene Executed", sceneName)
            } else if (mFromWhere == "RULE") {
                // Rules and SNS get a notification only, with no log entry.
                message = mContext.getString(R.string.rule_executed_successfully, mRuleName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            } else if (mFromWhere == "SNS") {
                message = mContext.getString(R.string.power_module_turned_off_successfully, mApplianceName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
            } else if (mFromWhere == "WIDGET_ROOM") {
                val sName = mRoomName + " " + mWhatToDo!!.replace("_", " ")
                message = mContext.getString(R.string.scene_executed_successfully, sName)
                showMessageNotification(mContext, message, mScene_rule_app_Id)
                sceneName = sName
                UpdateApplianceLogs(mContext).generateAndSendLogs("Scene Executed", sceneName)
            }
        } else if (isLocalTimerRunning) {
            // Partial progress: the local deadline is checked before the IoT one, so if both flags
            // are set only the local deadline is extended.
            checkAndResetLocalTimer()
        } else if (isIOTTimerRunning) {
            checkAndResetIOTTimer()
        }
    }

    /**
     * A single 100 ms delay that sends the next queued command for one module, either over IoT for
     * the next remote or over TCP for the next pending id.
     */
    inner class SendNextMessageTimer(millisInFuture: Long, countDownInterval: Long, serialNumber: String, sendVia: String) : CountDownTimer(millisInFuture, countDownInterval) {
        val mSendVia = sendVia
        val mSerialNumber = serialNumber

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // Over IoT only the first WR/WL request of the module is published, keeping remote
            // commands to one per round trip.
            if(mSendVia == "IOT"){
                if (allRequestHashMap.containsKey(mSerialNumber)) {
                    val mListRequests = allRequestHashMap[mSerialNumber]
                    if (mListRequests != null && mListRequests.isNotEmpty()) {
                        val mInnerHashForIotRequests = ConcurrentHashMap<String, ArrayList<String>>()
                        val mRequestsToSendViaIot = ArrayList<String>()
                        for (msg in mListRequests) {
                            val arr = msg.split(":")
                            val key = arr[0]
                            if(key.contains("WR") || key.contains("WL")){
                                mRequestsToSendViaIot.add(msg)
                                mInnerHashForIotRequests[mSerialNumber] = mRequestsToSendViaIot
                                sendRequestViaIOT(mInnerHashForIotRequests)
                                break
                            }
                        }
                    }
                }
            }else if(mSendVia == "TCP")
                // Over TCP the module's next pending id is sent by the single-module branch of
                // sendRequestViaTCP.
                sendRequestViaTCP(allRequestHashMap, mSerialNumber)
        }
    }

    /**
     * Builds and sends TCP messages from the pending-id queue. With "null" it makes one pass over
     * every module; with a serial number it sends only that module's front id. Each id it acts on
     * is removed from the queue first, so a reply only has to trigger the next call.
     */
    private fun sendRequestViaTCP(map: ConcurrentHashMap<String, ArrayList<String>>, serialNumber: String) {
        if (serialNumber == "null") {
            // send all request to every module on local

            for ((key,mListOfReqMsgAllAppliances) in map) {
                // Modules with an empty or missing queue are skipped, which includes every SNS
                // module.
                val mListOfTimerIdForThisSerialNumber =  allNextGroupToSendHashMapForLocal[key]
                if (mListOfTimerIdForThisSerialNumber != null && mListOfTimerIdForThisSerialNumber.isNotEmpty() && mListOfTimerIdForThisSerialNumber.size > 0) {

                    val finalTcpMsg: String
                    val remoteOrHSPLType : String

                    // Order within one module: all light, fan, dimmer and power requests go
                    // together as one FALIPM message; otherwise all curtain requests go as one
                    // CURTAIN message; otherwise only the front id is sent.
                    val mIsRECurrentlyPresent = if (mListOfTimerIdForThisSerialNumber.any {
                                it.contains("LI") || it.contains("FA") || it.contains("DL") || it.contains("PM")
                            }) true else false
                    var mIsCurtainCurrentlyPresent = false

                    if (!mIsRECurrentlyPresent) {
                        for (ele in mListOfTimerIdForThisSerialNumber) {
                            if (ele.contains("CM")) {
                                mIsCurtainCurrentlyPresent = true
                                break
                            }
                        }
                    }


                    if(mIsRECurrentlyPresent) {
                        // A module whose request list is already empty is skipped.
                        if (mListOfReqMsgAllAppliances.isEmpty()) continue
                        // generate falipm tcp msg
                        val mItemsToSend = ArrayList<String>()

                        for (request in mListOfReqMsgAllAppliances) {
                            val arr = request.split(":")
                            val key1 = arr[0]
                            if (key1.contains("LI") || key1.contains("FA") || key1.contains("DL") || key1.contains("PM")) {
                                // Removing these ids from the queue means later single-module
                                // passes move on to the remaining appliance types.
                                allNextGroupToSendHashMapForLocal[key]?.remove(key1)
                                mItemsToSend.add(request)
                            }
                        }
                        // The whole group becomes one message, so one reply can confirm all of
                        // these requests in onArrivalOfLocalResponse.
                        finalTcpMsg = GenerateMessagesForSceneAndSchedule(mContext).generateFALIPMTcpMsg(key,mItemsToSend,"SCENE")
                        remoteOrHSPLType = "FALIPM"
                        sendTCPRequest(key, finalTcpMsg, remoteOrHSPLType)
                    }else if(mIsCurtainCurrentlyPresent) {
                        // The curtain group is handled the same way and is sent under the
                        // "CURTAIN" label.
                        if (mListOfReqMsgAllAppliances.isEmpty()) continue
                        val mItemsToSend = ArrayList<String>()
                        // generate curtain msg
                        for(request in mListOfReqMsgAllAppliances){
                            val arr = request.split(":")
                            val key1 = arr[0]
                            if(key1.contains("CM")){
                                allNextGroupToSendHashMapForLocal[key]?.remove(key1)
                                mItemsToSend.add(request)
                            }
                        }
                        Log.d("sceneReq","send curtain message via LOCAL")
                        finalTcpMsg = GenerateMessagesForSceneAndSchedule(mContext).generateCurtainLocalMessage(key,mItemsToSend)
                        remoteOrHSPLType = "CURTAIN"
                        sendTCPRequest(key, finalTcpMsg, remoteOrHSPLType)
                    }else{
                        // send the first pending appliance of this module
                        val mFrontKey = mListOfTimerIdForThisSerialNumber[0]
                        // Removed before sending, so a failed or missing reply does not resend
                        // this id on the next pass.
                        allNextGroupToSendHashMapForLocal[key]?.remove(mFrontKey)
                        for(request in mListOfReqMsgAllAppliances){
                            val arr = request.split(":")
                            val keyMsgApp = arr[0]
                            val keyMsgState = arr[1]
                            // Every request with the front id matches. An AC split into T2C1, T2C2
                            // and T2C3 entries therefore sends three IR requests in this one pass.
                            if(mFrontKey == keyMsgApp){
                                when {
                                    // Multi-colour group and similar ids are sent with the
                                    // requested state and labelled with their own id.
                                    keyMsgApp.contains("ML") || keyMsgApp.contains("RL") || keyMsgApp.contains("RG") -> {
                                        val tcpMsg = GenerateMessagesForSceneAndSchedule(mContext).generateMessageForMDLGroup(key,keyMsgState,"TCP","SCENE")
                                        sendTCPRequest(key,tcpMsg,keyMsgApp)
                                    }
                                    keyMsgApp.contains("WR") || keyMsgApp.contains("WL") -> {
                                        // Remote commands depend on the appliance type stored in
                                        // the database.
                                        val applianceType = mDbManager.getApplianceType(keyMsgApp)
                                        val mIRMsg = when {
                                            applianceType.contains("AC") -> {
                                                // AC messages get "value:TnCm", for example
                                                // "240:T2C2", taken from the split queue entry.
                                                GenerateMessagesForSceneAndSchedule(mContext).generateMsgForAC(key, keyMsgApp, "${arr[1]}:${arr[2]}","TCP","SCENE")
                                            }
                                            applianceType == "TV" || applianceType == "HOME THEATRE" || applianceType.contains("DVD/BD PLAYER") || applianceType == "PROJECTOR" -> {
                                                GenerateMessagesForSceneAndSchedule(mContext).generateMsgForTV_HT_PJ_DVD(key, keyMsgApp, keyMsgState,"TCP","SCENE")
                                            }
                                            applianceType == "DTH" -> {
                                                GenerateMessagesForSceneAndSchedule(mContext).generateMsgForDTH(key, keyMsgApp, keyMsgState,"TCP","SCENE")
                                            }
                                            else -> null
                                        }
                                        // A type not listed above produces no message, but its id
                                        // has already left the queue.
                                        if (mIRMsg != null) {
                                            sendTCPRequestForIRAppliances(key,mIRMsg,keyMsgApp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Single-module branch, reached from SendNextMessageTimer after a reply.
            val mListOfTimerIdForThisSerialNumber =  allNextGroupToSendHashMapForLocal[serialNumber]
            if (mListOfTimerIdForThisSerialNumber != null && mListOfTimerIdForThisSerialNumber.isNotEmpty() && mListOfTimerIdForThisSerialNumber.size > 0) {
            val mFrontKey = mListOfTimerIdForThisSerialNumber[0]
                allNextGroupToSendHashMapForLocal[serialNumber]?.remove(mFrontKey)

                val mListOfReqMsgAllAppliances = map[serialNumber]
                if (mListOfReqMsgAllAppliances != null && mListOfReqMsgAllAppliances.isNotEmpty() && mListOfReqMsgAllAppliances.size > 0) {

                    for (request in mListOfReqMsgAllAppliances) {
                        val arr = request.split(":")
                        val keyMsgApp = arr[0]
                        val keyMsgState = arr[1]
                        if(mFrontKey == keyMsgApp){
                            // Only ML/RL/RG and WR/WL ids build a message here; any other front id
                            // is dropped from the queue without a send.
                            when {
                                keyMsgApp.contains("ML") || keyMsgApp.contains("RL") || keyMsgApp.contains("RG") -> {
                                    val tcpMsg = GenerateMessagesForSceneAndSchedule(mContext).generateMessageForMDLGroup(serialNumber,keyMsgState,"TCP","SCENE")
                                    sendTCPRequest(serialNumber,tcpMsg,keyMsgApp)
                                }
                                keyMsgApp.contains("WR") || keyMsgApp.contains("WL") -> {
                                    val applianceType = mDbManager.getApplianceType(keyMsgApp)
                                    val mIRMsg = when {
                                        applianceType.contains("AC") -> {
                                            GenerateMessagesForSceneAndSchedule(mContext).generateMsgForAC(serialNumber, keyMsgApp, "${arr[1]}:${arr[2]}","TCP","SCENE")
                                        }
                                        applianceType == "TV" || applianceType == "HOME THEATRE" || applianceType.contains("DVD/BD PLAYER") || applianceType == "PROJECTOR" -> {
                                            GenerateMessagesForSceneAndSchedule(mContext).generateMsgForTV_HT_PJ_DVD(serialNumber, keyMsgApp, keyMsgState,"TCP","SCENE")
                                        }
                                        applianceType == "DTH" -> {
                                            GenerateMessagesForSceneAndSchedule(mContext).generateMsgForDTH(serialNumber, keyMsgApp, keyMsgState,"TCP","SCENE")
                                        }
                                        else -> null
                                    }
                                    if (mIRMsg != null) {
                                        sendTCPRequestForIRAppliances(serialNumber,mIRMsg,keyMsgApp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an IR command over TCP through TcpHelperForAppliance and passes any reply to
     * onArrivalOfLocalResponse. controlScreenRespListener is not told about these outcomes.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequestForIRAppliances(serialNumber: String, message: String, applianceId: String) {
        var mTcpResponseListForIRAppliances = ArrayList<Observable<ModuleStatus>>()
        // The generated message must contain "@" to split it into two parts; without one, arr[1]
        // throws.
        val arr = message.split("@")
        val message1 = arr[0]
        val message2 = arr[1]

        val ipAddress = mDbManager.getIpAddress(mDbManager.getMacIdForSerialNumber(serialNumber))
        Log.d("sceneReq", "tcpMsg== message1==$message1 message2==$message2")
        // As in sendTCPRequest, an "NA" address leaves the list empty and nothing is sent.
        if(ipAddress != "NA") {
            val tcpHelper = TcpHelperForAppliance(ipAddress,Constants.SERVER_PORT,Constants.SOCKET_TIMEOUT)
            val mTcpRequestMerged = tcpHelper.makeTCPRequestForAppliances(message1, message2, applianceId, serialNumber ,mDbManager).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            mTcpResponseListForIRAppliances.add(mTcpRequestMerged)
        }

        Observable.merge(mTcpResponseListForIRAppliances).subscribe({ value: ModuleStatus? ->
            if (value != null) {
                onArrivalOfLocalResponse(value)
            }
        }, { value: Throwable ->
            Log.d("sceneReq", "IR  exception in tcp")
            value.printStackTrace()
        })
    }

    /**
     * Returns true as soon as any queued module's stored SSID equals the SSID of the phone's
     * current Wi-Fi, and false for an empty map or when none match.
     */
    fun checkForLocalCondition(allRequestHashMap: ConcurrentHashMap<String, ArrayList<String>>): Boolean {
        val keys = allRequestHashMap.entries
        for (prime in keys) {
            val serialNum = prime.key
            val wifiManager = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            var ssid = wifiInfo.ssid
            // Android reports a known SSID wrapped in quotes, so the first and last characters are
            // dropped; "\"Home\"" becomes "Home".
            ssid = ssid.substring(1, ssid.length - 1)

            // The module's SSID is looked up through the MAC id of its serial number.
            val ssidFromServer = mDbManager.getUniqueSSID(mDbManager.getMacIdForSerialNumber(serialNum))
            if (ssid == ssidFromServer) {
                return true
            }
        }
        return false
    }

    /**
     * Entry point. It registers for IoT feedback, records the source, builds both maps from the
     * database or from the given list, and posts the dispatch to the main looper. If nothing gets
     * queued, no dispatch runs and no result follows, although SCENE and ROOM have already been
     * sent START.
     */
    fun executeScene(sceneId: String?, fromWhere: String?, applianceList: ArrayList<ApplianceData>?, whatToDo: String? = "NA", image: String?, ruleName: String? = "NA", snsPowerAppList: ArrayList<String>? = null) {

        // Registration comes first so feedback arriving during the send reaches refreshList.
        AWSSubscriptionAndFeedback(mContext).addListenerForUI("SceneExecution", this)

        if (fromWhere == "SCENE" || fromWhere.equals("ROOM")) {

            model.sceneIdToExecute = sceneId
            model.fromWhere = fromWhere
            model.applianceDataList = applianceList
            model.whatToDo = whatToDo
            model.image = image
            model.mReqHashMap = allRequestHashMap

            HomeActivity.mSceneResultListener?.onSceneResultListenerCalled("START", "", model)
        }

        mFromWhere = fromWhere
        mWhatToDo = whatToDo
        if (sceneId != null) {
            // sceneId must be numeric here; a non-numeric id throws NumberFormatException.
            mScene_rule_app_Id = sceneId.toInt()
        }
        if (fromWhere != null) {
            when {
                fromWhere == "WIDGET" -> mSceneName = mDbManager.getSceneNameFromSceneId(sceneId!!)
                fromWhere == "APPLIANCE_WIDGET" -> {
                    val applianceWidgetModel = mDbManager.getWidgetDataFromWidgetId(mScene_rule_app_Id.toString())
                    mApplianceName = mDbManager.getApplianceName(applianceWidgetModel.applianceId)
                }
                fromWhere == "WIDGET_ROOM" -> mRoomName = mDbManager.getRoomNameFromRoomId(mScene_rule_app_Id.toString())
                fromWhere == "RULE" -> mRuleName = ruleName
                fromWhere == "SNS" -> {
                    // For SNS only the first appliance names the notification and picks the
                    // module.
                    val app_id = snsPowerAppList!![0]
                    mApplianceName = mDbManager.getApplianceName(app_id)
                }
            }
        }
        // Scene, scene widget and scene-type rule all read the stored scene. Each distinct serial
        // number gets a request list and a pending-id list.
        if (fromWhere == "SCENE" || fromWhere.equals("WIDGET") || (fromWhere.equals("RULE") && whatToDo.equals("SCENE"))) {
            // means scene or widget selected
            val mListOfAllAppliances = mDbManager.getSceneDataForExecution(sceneId!!)
            val mListOfAllSerialNumOfAppliances = mDbManager.getDistinctSerialNumberAsPerSceneId(sceneId)

            // Both the appliance rows and the serial numbers must be present, or nothing is
            // queued.
            if (mListOfAllAppliances != null && mListOfAllAppliances.isNotEmpty() && mListOfAllSerialNumOfAppliances != null && mListOfAllSerialNumOfAppliances.isNotEmpty()) {
                for (serialNumber in mListOfAllSerialNumOfAppliances) {
                    val mListOfApplianceStatus = ArrayList<String>()
                    val mListOfAppliancesSerial = ArrayList<String>()
                    for (appliance in mListOfAllAppliances) {
                        if (serialNumber == appliance.serialNumber) {
                            val applianceId = appliance.applianceId
                            val applianceStatus = appliance.applianceStatus
                            // The pending queue gets the id once even when an AC produces several
                            // request entries.
                            mListOfAppliancesSerial.add(applianceId)
                            if (applianceId.contains("WR") || applianceId.contains("WL")) {
                                val applianceData = mDbManager.getAppliance(applianceId)
                                if (applianceData.applianceType == "AC") {
                                    val remoteType = mDbManager.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
                                    // A remote type other than "1" to "4" queues no request,
                                    // though the id is still pending.
                                    when (remoteType) {
                                        "1" -> {
                                            mListOfApplianceStatus.add("$applianceId:$applianceStatus:T1C1")
                                        }
                                        "2" -> {
                                            if (applianceStatus[0] == '1') {
                                                // For status "12405" this queues "1:T2C1",
                                                // "240:T2C2" and "5:T2C3". An "on" status needs at
                                                // least five characters.
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T2C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + ":T2C2")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T2C3")
                                            } else if (applianceStatus[0] == '0') {
                                                // An "off" AC queues only its power entry. A first
                                                // character other than '1' or '0' queues nothing.
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T2C1")
                                            }
                                        }
                                        "3" -> {
                                            // Type 3 splits the status as the first character,
                                            // characters 1-2, character 3 and character 4. For
                                            // example, "12405" gives "1:T3C1", "24:T3C2", "0:T3C3"
                                            // and "5:T3C4".
                                            if (applianceStatus[0] == '1') {

                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T3C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + ":T3C2")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[3] + ":T3C3")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T3C4")

                                            } else if (applianceStatus[0] == '0') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T3C1")
                                            }
                                        }
                                        "4" -> {
                                            // For status "12405" this queues "1:T4C1" and
                                            // "2405:T4C2".
                                            if (applianceStatus[0] == '1') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T4C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + applianceStatus[4] + ":T4C2")
                                            } else if (applianceStatus[0] == '0') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T4C1")
                                            }
                                        }
                                    }
                                } else {
                                    // Non-AC remotes keep their stored status as one plain entry.
                                    mListOfApplianceStatus.add("$applianceId:$applianceStatus")
                                }
                            } else {
                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus)
                            }
                        }
                    }
                    // Assignment replaces any lists left for this serial number by an earlier
                    // execution on the same instance.
                    allRequestHashMap[serialNumber] = mListOfApplianceStatus
                    allNextGroupToSendHashMapForLocal[serialNumber] = mListOfAppliancesSerial
                }
            }
        } else if (fromWhere.equals("ROOM") || fromWhere.equals("WIDGET_ROOM")) {
            // room selected
            if (applianceList != null && applianceList.isNotEmpty()) {
                // Distinct serial numbers are collected in the order they first appear in the
                // list.
                val mListOfSerialNums = ArrayList<String>()
                for (item in applianceList) {
                    val serialNum = item.serialNumber
                    if (!mListOfSerialNums.contains(serialNum)) {
                        mListOfSerialNums.add(serialNum)
                    }
                }
                for (serialNumber in mListOfSerialNums) {
                    val mListOfApplianceStatus = ArrayList<String>()
                    val mListOfAppliancesSerial = ArrayList<String>()
                    for (appliance in applianceList) {
                        if (appliance.serialNumber == serialNumber) {
                            val applianceId = appliance.applianceId
                            val applianceStatus = appliance.applianceStatus
                            when {
                                // Lights, dimmers, power modules and fans get "1" for ALL_ON and
                                // "0" for ALL_OFF.
                                applianceId.contains("LI") || applianceId.contains("DL") || applianceId.contains("PM") || applianceId.contains("FA") -> {
                                    mListOfAppliancesSerial.add(applianceId)
                                    when (whatToDo) {
                                        "ALL_ON" -> mListOfApplianceStatus.add("$applianceId:1")
                                        "ALL_OFF" -> mListOfApplianceStatus.add("$applianceId:0")
                                    }
                                }
                                applianceId.contains("CM") -> {
                                    mListOfAppliancesSerial.add(applianceId)
                                    // Curtains get "1100" or "2100". sendRequestViaIOT reads the
                                    // first character as the running state and the rest, 100, as
                                    // the duration input.
                                    when (whatToDo) {
                                        "ALL_ON" -> mListOfApplianceStatus.add("$applianceId:1100")
                                        "ALL_OFF" -> mListOfApplianceStatus.add("$applianceId:2100")
                                    }
                                }
                                applianceId.contains("RL") || applianceId.contains("RG") || applianceId.contains("ML") -> {
                                    mListOfAppliancesSerial.add(applianceId)
                                    // These ids get "1,255,255,255" or "0,000,000,000".
                                    // Confirmation later compares from the third character,
                                    // "255,255,255" or "000,000,000".
                                    when {
                                        whatToDo.equals("ALL_ON") -> mListOfApplianceStatus.add("$applianceId:1,255,255,255")
                                        whatToDo.equals("ALL_OFF") -> mListOfApplianceStatus.add("$applianceId:0,000,000,000")
                                    }
                                }
                                applianceId.contains("WR") || applianceId.contains("WL") -> {
                                    mListOfAppliancesSerial.add(applianceId)
                                    val applianceData = mDbManager.getAppliance(applianceId)
                                    // The remote type is read for every remote, not only for ACs.
                                    val remoteType = mDbManager.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
                                    if (applianceData.applianceType == "AC") {

                                        when (remoteType) {
                                            "1" -> {
                                                if (whatToDo == "ALL_ON") {
                                                    // Type 1 keeps the stored status and replaces its
                                                    // first character, so "02405" with ALL_ON becomes
                                                    // "12405:T1C1".
                                                    mListOfApplianceStatus.add(applianceId + ":" + 1 + applianceStatus.substring(1, applianceStatus.length) + ":T1C1")
                                                } else if (whatToDo == "ALL_OFF") {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 0 + applianceStatus.substring(1, applianceStatus.length) + ":T1C1")
                                                }
                                            }
                                            "2" -> {
                                                // For ALL_ON the remaining entries come from the
                                                // stored status, so "02405" gives "1:T2C1",
                                                // "240:T2C2" and "5:T2C3".
                                                if (whatToDo.equals("ALL_ON")) {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 1 + ":T2C1")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + ":T2C2")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T2C3")
                                                } else if (whatToDo.equals("ALL_OFF")) {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 0 + ":T2C1")
                                                }
                                            }
                                            "3" -> {
                                                if (whatToDo == "ALL_ON") {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 1 + ":T3C1")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + ":T3C2")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[3] + ":T3C3")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T3C4")
                                                } else if (whatToDo == "ALL_OFF") {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 0 + ":T3C1")
                                                }
                                            }
                                            "4" -> {
                                                if (whatToDo.equals("ALL_ON")) {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 1 + ":T4C1")
                                                    mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + applianceStatus[4] + ":T4C2")
                                                } else if (whatToDo.equals("ALL_OFF")) {
                                                    mListOfApplianceStatus.add(applianceId + ":" + 0 + ":T4C1")
                                                }
                                            }
                                        }

                                    } else {
                                        // A non-AC type 1 remote always gets "1", whatever the
                                        // action; type 2 follows ALL_ON and ALL_OFF.
                                        if (remoteType == "1") {
                                            mListOfApplianceStatus.add(applianceId + ":" + 1)
                                        } else if (remoteType == "2") {
                                            if (whatToDo.equals("ALL_ON")) {
                                                mListOfApplianceStatus.add(applianceId + ":" + 1)
                                            } else if (whatToDo.equals("ALL_OFF")) {
                                                mListOfApplianceStatus.add(applianceId + ":" + 0)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An action other than ALL_ON or ALL_OFF leaves the request list empty while
                    // the ids stay pending.
                    allRequestHashMap[serialNumber] = mListOfApplianceStatus
                    allNextGroupToSendHashMapForLocal[serialNumber] = mListOfAppliancesSerial
                }

            }
        } else if (fromWhere.equals("RULE") && whatToDo.equals("APPLIANCE")) {
            // from rule screen
            val mListOfAllAppliances = mDbManager.getLocationRuleDataAsPerRuleId(sceneId!!)
            // Rule appliances are expanded exactly like scene appliances, AC splitting included.
            val mListOfAllSerialNumOfAppliances = mDbManager.getDistinctSerialNumberAsPerRuleId(sceneId)

            if (mListOfAllAppliances != null && mListOfAllAppliances.isNotEmpty() && mListOfAllSerialNumOfAppliances != null && mListOfAllSerialNumOfAppliances.isNotEmpty()) {
                for (serialNumber in mListOfAllSerialNumOfAppliances) {
                    val mListOfApplianceStatus = ArrayList<String>()
                    val mListOfAppliancesSerial = ArrayList<String>()
                    for (appliance in mListOfAllAppliances) {
                        if (serialNumber == appliance.serialNumber) {
                            val applianceId = appliance.applianceId
                            val applianceStatus = appliance.applianceStatus
                            mListOfAppliancesSerial.add(applianceId)
                            if (applianceId.contains("WR") || applianceId.contains("WL")) {
                                val applianceData = mDbManager.getAppliance(applianceId)
                                if (applianceData.applianceType == "AC") {
                                    val remoteType = mDbManager.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
                                    when (remoteType) {
                                        "1" -> {
                                            mListOfApplianceStatus.add("$applianceId:$applianceStatus:T1C1")
                                        }
                                        "2" -> {
                                            if (applianceStatus[0] == '1') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T2C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + ":T2C2")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T2C3")
                                            } else if (applianceStatus[0] == '0') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T2C1")
                                            }
                                        }
                                        "3" -> {
                                            if (applianceStatus[0] == '1') {

                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T3C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + ":T3C2")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[3] + ":T3C3")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[4] + ":T3C4")

                                            } else if (applianceStatus[0] == '0') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T3C1")
                                            }
                                        }
                                        "4" -> {
                                            if (applianceStatus[0] == '1') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T4C1")
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[1] + applianceStatus[2] + applianceStatus[3] + applianceStatus[4] + ":T4C2")
                                            } else if (applianceStatus[0] == '0') {
                                                mListOfApplianceStatus.add(applianceId + ":" + applianceStatus[0] + ":T4C1")
                                            }
                                        }
                                    }
                                } else {
                                    mListOfApplianceStatus.add("$applianceId:$applianceStatus")
                                }
                            } else {
                                mListOfApplianceStatus.add("$applianceId:$applianceStatus")
                            }
                        }
                    }
                    allRequestHashMap[serialNumber] = mListOfApplianceStatus
                    allNextGroupToSendHashMapForLocal[serialNumber] = mListOfAppliancesSerial
                }
            }
        } else if (fromWhere.equals("SNS")) {
            // from sns notification
            val snsIdsList = ArrayList<String>()
            val app_id = snsPowerAppList!![0]
            // Characters 2 to 4 of the first id pick the module; for example "012" there gives
            // device 12. The id needs at least five characters and digits in that range.
            val devId = app_id.substring(2, 5)
            val devIdInDb = devId.toInt()
            val serialNumber = mDbManager.getSerialNumberFromDevices(devIdInDb)
            for (appId in snsPowerAppList) {
                // Every SNS appliance is asked for state "0".
                snsIdsList.add("$appId:0")
            }
            // No pending-id queue is stored for SNS, which never uses TCP.
            allRequestHashMap[serialNumber] = snsIdsList
        } else if (fromWhere == "APPLIANCE_WIDGET") {
            // The appliance widget queues a single request taken from the stored widget row.
            val applianceWidgetModel = mDbManager.getWidgetDataFromWidgetId(mScene_rule_app_Id.toString())
            Log.d("appWidget", "widgetId in SceneExecution = ${applianceWidgetModel.widgetId}")
            val devId = applianceWidgetModel.applianceId.substring(2, 5)
            val devIdInDb = devId.toInt()
            val serialNumber = mDbManager.getSerialNumberFromDevices(devIdInDb)
            val mListOfAppliances_and_States = ArrayList<String>()
            val mListOfAppliances = ArrayList<String>()

            mListOfAppliances_and_States.add("${applianceWidgetModel.applianceId}:${applianceWidgetModel.applianceStatus}")
            mListOfAppliances.add("${applianceWidgetModel.applianceId}")

            allRequestHashMap[serialNumber] = mListOfAppliances_and_States
            allNextGroupToSendHashMapForLocal[serialNumber] = mListOfAppliances
        }

        if (allRequestHashMap.size > 0) {

            Log.d("sceneReq", "allRequestHashMap in executeScene()==$allRequestHashMap")
            Log.d("sceneReq", "allNextGroupToSendHashMapForLocal in executeScene()==$allNextGroupToSendHashMapForLocal")
            // Dispatch runs on the main looper, so every CountDownTimer it creates posts its
            // callbacks there.
            Handler(Looper.getMainLooper()).post {
                when {
                    fromWhere != null -> {
                        // Widget sources use the widget dispatch, rules and SNS the IoT-only
                        // dispatch, and SCENE and ROOM fall through to sendMessagesToExecuteScene.
                        when (fromWhere) {
                            "WIDGET", "APPLIANCE_WIDGET", "WIDGET_ROOM" -> {
                                MainActivity.setFromSplash(true)
                                Log.d("devId==", "current device id in db==" + mDbManager.currentDeviceId)
                                EmailUtil().emailFormat()
                                sendMessagesToExecuteWidget()
                            }
                            "SNS", "RULE" -> sendMesssagesToExecuteRuleAndSNS()
                            else -> sendMessagesToExecuteScene()
                        }
                    }
                    else -> sendMessagesToExecuteScene()
                }
            }
        }

    }


    override fun connectionStatus(status: Int) {

    }

    override fun refreshList(serialNumber: String?, message: String?) {
        Log.d("sceneReq", "refreshList called in sceneExecution")
        // Feedback is handled on the main thread, so it does not interleave with the timers or
        // with TCP replies.
        Handler(Looper.getMainLooper()).post {
            if (!serialNumber.isNullOrEmpty()) {
                val mInnerHashForIotRequests = ConcurrentHashMap<String, ArrayList<String>>()
                // dimmable light requests whose state has not been applied yet, sent again via IOT
                val mRequestsToResendViaIot = ArrayList<String>()
                val iterator = allRequestHashMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val key = entry.key
                    val mListRequests = entry.value
                    // Only the module named by the feedback is examined; the message argument is
                    // not used.
                    if (serialNumber == key && mListRequests.isNotEmpty() && mListRequests.size > 0) {
                        val dupArrayList = ArrayList<String>()
                        // As in onArrivalOfLocalResponse, removals go to the live list while the
                        // copy is iterated.
                        dupArrayList.addAll(mListRequests)
                        for (request in dupArrayList) {
                            val arr = request.split(":")
                            val applianceId = arr[0]
                            val state = arr[1]
                            if (applianceId.contains("LI") || applianceId.contains("DL")) {
                                // A light or dimmer whose stored state still differs stays
                                // pending. Dimmers are also collected for another IoT publish.
                                if (state != mDbManager.getApplianceStatusFromId(applianceId)) {
                                    if (applianceId.contains("DL")) {
                                        mRequestsToResendViaIot.add(request)
                                    }
                                    continue
                                }
                                // A confirmed request also leaves the TCP queue, so a later local
                                // fallback will not resend it.
                                mListRequests.remove(request)
                                allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                            } else if (applianceId.contains("FA")) {
                                if (state == mDbManager.getApplianceStatusFromId(applianceId)) {
                                    mListRequests.remove(request)
                                    allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                                }
                            } else if (applianceId.contains("PM")) {
                                val currentStatus = mDbManager.getApplianceStatusFromId(applianceId)
                                // Same rule as for TCP replies: "1" is met by any status other
                                // than "0", and "0" only by "0".
                                if (if (state == "1") currentStatus != "0" else state == "0" && currentStatus == "0") {
                                    mListRequests.remove(request)
                                    allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                                }
                            } else if (applianceId.contains("CM")) {
                                // Any feedback for the module counts as confirmation for its
                                // curtains.
                                mListRequests.remove(request)
                                allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                            } else if (applianceId.contains("ML") || applianceId.contains("RG") || applianceId.contains("RL")) {
                                val currentStatus = mDbManager.getApplianceStatusFromId(applianceId)
                                // The first two characters of the state are skipped, as in
                                // onArrivalOfLocalResponse.
                                val keyStatus = state.substring(2, state.length)
                                if (keyStatus == currentStatus) {
                                    mListRequests.remove(request)
                                    allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                                }
                            } else if ((applianceId.contains("WR") || applianceId.contains("WL")) && mAppRequestList.contains(applianceId)) {
                                // Only a remote that was actually published is accepted, and only
                                // one of its entries per feedback. A three-part type 2 AC
                                // therefore needs three publish-and-feedback rounds.
                                mAppRequestList.remove(applianceId)
                                mListRequests.remove(request)
                                allNextGroupToSendHashMapForLocal[key]?.remove(applianceId)
                                // If any remote command is still queued, the next one is published
                                // 100 ms later.
                                if (mListRequests.size > 0) {
                                    // send the next pending remote command of this module
                                    for (pending in mListRequests) {
                                        val pendingKey = pending.split(":")[0]
                                        if (pendingKey.contains("WR") || pendingKey.contains("WL")) {
                                            mSendNextMessageTimer = SendNextMessageTimer(100, 100, key, "IOT")
                                            mSendNextMessageTimer?.start()
                                            break
                                        }
                                    }
                                } else {
                                    updateACParams(applianceId, serialNumber)
                                }
                            }
                        }
                        // The entry is removed through the iterator and its TCP queue is dropped
                        // as well.
                        if (mListRequests.size == 0) {
                            iterator.remove()
                            Log.d("sceneReq==", "serialNumRemoved==$key")
                            allNextGroupToSendHashMapForLocal.remove(key)
                        }
                        // Unconfirmed dimmer requests are published again right away; they are not
                        // confirmed here.
                        if (mRequestsToResendViaIot.size > 0) {
                            mInnerHashForIotRequests[key] = mRequestsToResendViaIot
                            sendRequestViaIOT(mInnerHashForIotRequests)
                        }
                    }
                }
                // The completion check runs after every feedback, even one for a module no longer
                // in the map.
                checkIfCompleteSceneisExecuted()
            }
        }
    }

    override fun subscribeStatus() {

    }

    /**
     * Builds one desired-state JSON document per serial number and publishes it to that module.
     * All of the module's light, fan, dimmer, power, curtain and multi-colour requests go in
     * together, but at most one remote command.
     */
    @SuppressLint("CheckResult")
    fun sendRequestViaIOT(mHashMap: ConcurrentHashMap<String, ArrayList<String>>) {
        // Registers again so feedback still reaches refreshList when this is called from a timer
        // after an earlier unregister.
        AWSSubscriptionAndFeedback(mContext).addListenerForUI("SceneExecution", this)
        val mListIOTResponses = ArrayList<Observable<String>>()

        for (key in mHashMap.keys) {
            var iotMessage = ""
            val mListReqToSendViaIot = mHashMap[key]
            // {"state":{"desired":{"PING":"ping","b965000a00":"w1:g573:a00","b965000b00":"w1:g573:a00"} }} FORMAT
            var jsonIotReqMessage = StringBuilder("{\"state\":{\"desired\":{\"PING\":\"ping\",")

            // Only the first WR/WL request contributes a "code" field; later ones wait for
            // SendNextMessageTimer.
            var mWallApplianceConsidered = false
            if (mListReqToSendViaIot != null && mListReqToSendViaIot.isNotEmpty() && mListReqToSendViaIot.size > 0) {
                for (msg in mListReqToSendViaIot) {
                    val arr = msg.split(":")
                    val key1 = arr[0]
                    val appData = mDbManager.getApplianceType(key1)
                    // The state is written without quotes, so state "1" gives "key":1.
                    if (key1.contains("LI") || key1.contains("DL") || key1.contains("FA") || key1.contains("PM")) {
                        val forKey = GetIotKey(mContext).generateIotKeyFromApplianceId(key1)
                        val forValue = arr[1]
                        jsonIotReqMessage.append("\"$forKey\":"+forValue)
                        jsonIotReqMessage.append(",")
                    } else if (key1.contains("CM")) {
                        val curtainKey = GetIotKey(mContext).generateIotKeyFromApplianceId(key1)
                        val curtainDurationKey = GetIotKey(mContext).generateCurtainDurationKey(key1)
                        // For "1100" the running state is '1' and 100 is passed to
                        // generateCurtainDuration; the quoted result goes under the duration key.
                        val mRunningState = arr[1][0]
                        val duration = GenerateMessagesForSceneAndSchedule(mContext).generateCurtainDuration(key1, arr[1].substring(1, arr[1].length).toInt())
                        jsonIotReqMessage.append("\"$curtainKey\":$mRunningState,")
                        jsonIotReqMessage.append("\"$curtainDurationKey\":\"$duration\"")
                        jsonIotReqMessage.append(",")
                    } else if (key1.contains("ML") || key1.contains("RL") || key1.contains("RG")) {

                        val forKey = GetIotKey(mContext).generateIotKeyFromApplianceId(key1)
                        // The multi-colour message is generated in its IOT form and quoted.
                        val messageIot = GenerateMessagesForSceneAndSchedule(mContext).generateMessageForMDLGroup(key, arr[1], "IOT","SCENE")
                        jsonIotReqMessage.append("\"$forKey\":\"$messageIot\"")
                        jsonIotReqMessage.append(",")
                    } else if (key1.contains("WR") || key1.contains("WL")) {
                        // only one remote command is sent per message
                        if (!mWallApplianceConsidered) {
                            // The id is recorded even when no message is generated for its type,
                            // so feedback can still confirm it.
                            mAppRequestList.add(key1)
                            val tcpMsg = if (appData == "AC") GenerateMessagesForSceneAndSchedule(mContext).generateMsgForAC(key, key1, "${arr[1]}:${arr[2]}","IOT","SCENE")
                            else if (appData == "TV" || appData == "HOME THEATRE" || appData.contains("DVD/BD PLAYER") || appData == "PROJECTOR") GenerateMessagesForSceneAndSchedule(mContext).generateMsgForTV_HT_PJ_DVD(key, key1, arr[1],"IOT","SCENE")
                            else if (appData == "DTH") GenerateMessagesForSceneAndSchedule(mContext).generateMsgForDTH(key, key1, arr[1],"IOT","SCENE")
                            else null
                            if (tcpMsg != null) {
                                jsonIotReqMessage.append("\"code\":\"$tcpMsg\"")
                                jsonIotReqMessage.append(",")
                            }
                            mWallApplianceConsidered = true
                        }
                    }
                }

                // remove comma at end if exists
                var toPutValue = jsonIotReqMessage.toString()
                // The builder always ends with a comma after "PING", so it is trimmed; with no
                // entries the document is {"state":{"desired":{"PING":"ping"}}}.
                var lastChar = toPutValue.substring(toPutValue.length - 1)
                if (lastChar == ",") {
                    toPutValue = toPutValue.substring(0, toPutValue.length - 1)
                }

                // end the json
                jsonIotReqMessage = StringBuilder(toPutValue + "}}}")
                iotMessage = jsonIotReqMessage.toString()
                Log.d("sceneReq", "IOT message==$iotMessage  serialNum==$key")

            }

            // When a module's list is null or empty, iotMessage is still "" and that empty string
            // is published.
            val mIotRequestMerged = AWSConnectionClassWithFeedback(mContext).publishToTopic(key, iotMessage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            mListIOTResponses.add(mIotRequestMerged)
        }
        // Publish results are ignored and errors are only printed; confirmation comes only through
        // refreshList.
        Observable.merge(mListIOTResponses).subscribe({
        }) { e -> e.printStackTrace() }
    }
}
