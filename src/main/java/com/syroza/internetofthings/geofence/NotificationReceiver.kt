/*
 * Handles taps on rule and alert notification actions. Each branch cancels a notification by an id
 * the intent carries or one derived from a serial number. The two confirming branches then copy
 * their extras into a new intent and queue it to RemoteExecutionService, which runs the work off
 * the main thread.
 */
package com.syroza.internetofthings.geofence

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.syroza.internetofthings.utility.LogFileWriter
import com.syroza.internetofthings.utility.ss

class NotificationReceiver : BroadcastReceiver() {

    /**
     * A new LogFileWriter is built on each call, so every message goes to both logcat and the file
     * log under the same tag.
     */
    private fun log(context: Context, message: String, e: Exception? = null) {
        Log.d("GeofenceTest", message)
        LogFileWriter(context).d("GeofenceTest", message, e)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The action must be non-null here. The two rule actions match ignoring case, while the
        // two serial-number actions below need an exact match.
        if (intent.action!!.equals("EXECUTERULE", ignoreCase = true)) {
            // If the NotificationId extra is missing, this yields 0, so notification 0 is
            // cancelled.
            val notificationId: Int = intent.getIntExtra("NotificationId", 0)
            Log.d("notiId==","notificationId=="+notificationId)
            manager.cancel(notificationId)
            val ruleId = intent.getStringExtra("ruleId")
            val whatToDo = intent.getStringExtra("whatToDo")
            val sceneId = intent.getStringExtra("sceneId")
            val name = intent.getStringExtra("name")
            log(context,"Notification Yes clicked - canceling notification")
            log(context,"Notification Yes clicked - starting rule execution")

            // Only the extras copied here reach the service. CALL_FROM_RULE routes the intent to
            // the service's rule branch, where whatToDo decides whether sceneId or ruleId is used.
            val serviceIntent = Intent(context, RemoteExecutionService::class.java)
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            serviceIntent.putExtra("ruleId", ruleId)
            serviceIntent.putExtra("callFrom", RemoteExecutionService.CALL_FROM_RULE)
            serviceIntent.putExtra("whatToDo", whatToDo)
            serviceIntent.putExtra("sceneId", sceneId)
            serviceIntent.putExtra("name", name)
            serviceIntent.putExtra("key", "rule")
            RemoteExecutionService.enqueueWork(context, serviceIntent)
        } else if (intent.action!!.equals("CANCELRULE", ignoreCase = true)) {
            val notificationId: Int = intent.getIntExtra("NotificationId", 0)
            log(context, "Notification No clicked - canceling notification")
            manager.cancel(notificationId)
        }else if (intent.action == "com.syroza.internetofthings.CANCEL_ACTION") {
            Log.e("sns==","Cancel action")
            val serialNumber = intent.getStringExtra("serialNumber")
            // Without a serial number no id can be derived, so nothing is cancelled.
            if (serialNumber != null) {
                manager.cancel(getGsmNotificationId(serialNumber))
            }

        }else if (intent.action == "com.syroza.internetofthings.CONFIRM_ACTION") {
            Log.e("sns==","Confirm action")
            val serialNumber = intent.getStringExtra("serialNumber")
            if (serialNumber != null) {
                manager.cancel(getGsmNotificationId(serialNumber))
            }
            val appList = intent.getStringArrayListExtra("applianceId")
            Log.e("sns==","powerAppList =$appList")
            val serviceIntent = Intent(context, RemoteExecutionService::class.java)
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            serviceIntent.putStringArrayListExtra("appList", appList)
            // This literal equals RemoteExecutionService.CALL_FROM_SNS, which is how the service
            // picks its SNS branch.
            serviceIntent.putExtra("callFrom", "com.syroza.internetofthings.CALL_FROM_SNS")
            RemoteExecutionService.enqueueWork(context,serviceIntent)
        }
    }

    /**
     * Writes "4" before the decimal form of the Int parsed from serialNumber.ss(5), then parses
     * that text again; for example, a parsed value of 123 gives id 4123. toInt drops leading zeros
     * first. If either parse fails or the result does not fit an Int, a NumberFormatException is
     * thrown.
     */
    private fun getGsmNotificationId(serialNumber: String): Int {
        return Integer.valueOf("4" + serialNumber.ss(5).toInt())
    }
}
