/*
 * Receives the geofence alerts registered by AddGeofence and turns an entry or exit into the
 * location rule stored for that direction. On each start, onStartCommand runs first and, on
 * Android O and later, posts a foreground notification. IntentService then passes the intent to
 * onHandleIntent on its worker thread, which maps ENTER to "IN" and EXIT to "OUT".
 * handleGeofenceEvent then looks up the matching rule. An "ASK" rule becomes a Yes/No notification
 * whose actions go to NotificationReceiver, and an "AUTO" rule is queued directly to
 * RemoteExecutionService.
 */
package com.syroza.internetofthings.geofence

import android.Manifest
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.utility.LogFileWriter
import com.syroza.internetofthings.utility.NotificationUtil
import com.syroza.internetofthings.utility.setZemoteIcon
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

class GeofenceIntentService : IntentService("GeofenceIntentService") {

    /**
     * Assigned in onCreate, which runs before any onHandleIntent call.
     */
    private var databaseManager: DatabaseManager? = null

    override fun onCreate() {
        super.onCreate()
        databaseManager = DatabaseManager(this)
    }

    override fun onHandleIntent(intent: Intent?) {

        log("Inside GeofenceIntentService")
        // Each !! throws if the intent is null or carries no geofencing event.
        val geofencingEvent = GeofencingEvent.fromIntent(intent!!)!!

        if (geofencingEvent.hasError()) {
            log("Error in GeofenceEvent")
            Log.d(TAG, "Error in GeofencingEvent")
        } else if (geofencingEvent.triggeringGeofences!![0].requestId == "ZEMOTE_GEOFENCE") {
            Log.d(TAG, "geofenceTransition==" + geofencingEvent.geofenceTransition)
            var transition = ""
            // Get the transition type.
            when (geofencingEvent.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> transition = "IN"
                Geofence.GEOFENCE_TRANSITION_EXIT -> transition = "OUT"
                else -> return
            }
            handleGeofenceEvent(transition)
        }
    }

    private fun executeRule(ruleId: String?, inOut: String, whatToDo: String, sceneId: String, ruleName: String) {
        // The extras carry the rule's fields, and callFrom marks the work as coming from a rule.
        val intent = Intent(this, RemoteExecutionService::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("callFrom", "com.syroza.internetofthings.CALL_FROM_RULE")
        intent.putExtra("ruleId", ruleId)
        intent.putExtra("whatToDo", whatToDo)
        intent.putExtra("sceneId", sceneId)
        intent.putExtra("name", ruleName)
        RemoteExecutionService.enqueueWork(this, intent)
    }

    /**
     * transition is "IN" or "OUT" as set by onHandleIntent. It selects both the stored rule and
     * the notification title.
     */
    private fun handleGeofenceEvent(transition: String) {
        log("Geofence Transition $transition")
        var locationRuleData: LocationRuleData? = null
        if (databaseManager != null) {
            // One rule is fetched per direction. Null means no rule is set for it, and the event
            // is dropped.
            locationRuleData = databaseManager!!.getLocationRuleDataFor(transition)
            if (locationRuleData == null) {
                return
            }
            // Execution types other than "ASK" and "AUTO" do nothing.
            if (locationRuleData.executionType == "ASK") {
                val message = getString(R.string.would_you_like_to_execute_rule, locationRuleData.name)
                val title = getString(if (transition == "IN") R.string.comming_in_rule else R.string.comming_out_rule)
                showNotificationForAskRule(
                    this,
                    title,
                    message,
                    locationRuleData.ruleId,
                    transition,
                    locationRuleData.whatToDo,
                    locationRuleData.sceneId,
                    ruleName = locationRuleData.name
                )
            } else if (locationRuleData.executionType == "AUTO") {
                executeRule(locationRuleData.ruleId, transition, locationRuleData.whatToDo, locationRuleData.sceneId, locationRuleData.name)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flag: Int, id: Int): Int {
        val sdkInt = Build.VERSION.SDK_INT
        // Needed because AddGeofence starts this service with getForegroundService on O and later.
        // The start id doubles as the notification id; start ids begin at 1, so it is never the 0
        // that startForeground rejects.
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationUtil.createNotificationChannel(this, "ForegroundService", "ForegroundService")
            val builder = NotificationCompat.Builder(this, "ForegroundService")
            builder.setContentTitle("Rule Notification")
            builder.setContentText("You are entering or exiting geofence")
            builder.setZemoteIcon(this)
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            // On P and later, startForeground is called only when FOREGROUND_SERVICE is granted.
            if (sdkInt >= Build.VERSION_CODES.P) {
                if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED)
                    startForeground(id, builder.build());
            } else {
                startForeground(id, builder.build());
            }
        }
        return super.onStartCommand(intent, flag, id)
    }

    fun log(message: String, ex: Exception? = null) {
        // Logs under "GeofenceTest" rather than the companion TAG, and opens a new LogFileWriter
        // on every call.
        val TAG = "GeofenceTest"
        Log.d(TAG, message)
        val logFileWriter = LogFileWriter(this)
        logFileWriter.d(TAG, message, ex)
    }

    private fun getExecuteRulePendingIntent(context: Context, ruleId: String, notificationId: Int, whatToDo: String, sceneId: String, name: String): PendingIntent {
        val executeIntent = Intent(context, NotificationReceiver::class.java)
        executeIntent.action = "EXECUTERULE"
        executeIntent.putExtra("ruleId", ruleId)
        executeIntent.putExtra("whatToDo", whatToDo)
        executeIntent.putExtra("sceneId", sceneId)
        executeIntent.putExtra("name", name)
        executeIntent.putExtra("NotificationId", notificationId)
        executeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        executeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The notification id as request code keeps the IN and OUT prompts' intents apart, and the
        // action keeps this intent apart from the cancel intent.
        // FLAG_CANCEL_CURRENT drops the previous one, so the extras always match the latest rule.
        return PendingIntent.getBroadcast(context, notificationId, executeIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Built like the execute intent apart from the "CANCELRULE" action, so the No button carries
     * the same rule fields as Yes.
     */
    private fun getCancelRulePendingIntent(context: Context, ruleId: String, notificationId: Int, whatToDo: String, sceneId: String, name: String): PendingIntent {
        val cancelIntent = Intent(context, NotificationReceiver::class.java)
        cancelIntent.action = "CANCELRULE"
        cancelIntent.putExtra("ruleId", ruleId)
        cancelIntent.putExtra("whatToDo", whatToDo)
        cancelIntent.putExtra("sceneId", sceneId)
        cancelIntent.putExtra("name", name)
        cancelIntent.putExtra("NotificationId", notificationId)
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun showNotificationForAskRule(context: Context, title: String, message: String, ruleId: String, inOut: String, whatToDo: String, sceneId: String, ruleName: String) {

        // Each direction has one fixed id, the same ids GeofenceNotificationUtil uses. A new IN
        // prompt from either class replaces the shown IN prompt, while an IN prompt and an OUT
        // prompt can be shown together.
        val notificationId = if (inOut == "IN") 156697823 else 782392
        val executePendingIntent = getExecuteRulePendingIntent(context, ruleId, notificationId, whatToDo, sceneId, ruleName)
        val cancelPendingIntent = getCancelRulePendingIntent(context, ruleId, notificationId, whatToDo, sceneId, ruleName)
        Log.d("notiId", "notificationId in geofence intent service==" + notificationId);

        // The content intent's extras hold only the rule id, unlike the Yes and No intents.
        NotificationUtil.showNotificationWithYesNo(context, title = title, message = message, notificationId = notificationId, yesPendingIntent = executePendingIntent, noPendingIntent = cancelPendingIntent, contentExtra = Intent().apply {
            putExtra("ruleId", ruleId)
        })
    }

    companion object {

        const val TAG = "GeofenceIntentService"
    }
}
