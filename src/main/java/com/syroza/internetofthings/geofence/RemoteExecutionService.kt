/*
 * Runs scene and rule executions queued by widgets, notification actions and alerts on a
 * JobIntentService background thread. Callers go through enqueueWork, which also keeps the latest
 * caller's context in a shared static field. onHandleWork reads the callFrom extra, pulls the
 * extras that source sets, and hands them to SceneExecution.executeScene with a source label. An
 * intent with a missing or unrecognised callFrom does nothing.
 */
package com.syroza.internetofthings.geofence

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.CheckForRgb
import com.syroza.internetofthings.utility.LogFileWriter
import com.syroza.internetofthings.utility.SceneExecution

class RemoteExecutionService : JobIntentService() {

    fun log(message: String, e: Exception? = null) {
        Log.d("GeofenceTest", message)
        LogFileWriter(this).d("GeofenceTest", message, e)
    }

    override fun onHandleWork(intent: Intent) {
        val callFrom = intent.getStringExtra("callFrom")
        if (callFrom != null) when (callFrom) {
            CALL_FROM_WIDGET -> {
                val sceneId = intent.getStringExtra("sceneId")
                // A sceneId containing a dash is split on every dash, and only the first two parts
                // are used; for example, "A-B-C" gives room id "A" and "B" as the fourth argument.
                if (sceneId != null && sceneId.contains("-")) {
                    val sceneIdParts = sceneId.split("-")
                    // mContext is set only by enqueueWork. If it is still null here, the service is used.
                    val dbManager = DatabaseManager(mContext ?: this)
                    var roomAppliancesList = dbManager.getAppliancesInRoom(sceneIdParts[0])
                    // The list returned by removeRgb replaces the room list, and the scene runs
                    // only if that list is non-empty.
                    roomAppliancesList = CheckForRgb().removeRgb(roomAppliancesList)
                    if (roomAppliancesList.size > 0)
                        SceneExecution(this).executeScene(
                            sceneIdParts[0],
                            "WIDGET_ROOM",
                            roomAppliancesList,
                            sceneIdParts[1],
                            "night"
                        )
                } else {
                    // Without a dash, the raw sceneId, which may be null, is passed with only the
                    // WIDGET label.
                    SceneExecution(this).executeScene(
                        sceneId, "WIDGET",null,null,null
                    )
                }
            }
            CALL_FROM_APPLIANCE_WIDGET -> {
                val widgetId = intent.getStringExtra("widgetId")
                Log.d("appWidget","widgetId in RemoteExecutionService = "+widgetId)
                SceneExecution(this).executeScene(widgetId, "APPLIANCE_WIDGET",null,null,null,null,null)
            }
            CALL_FROM_RULE -> {
                val ruleId = intent.getStringExtra("ruleId")
                val whatToDo = intent.getStringExtra("whatToDo")
                val sceneId = intent.getStringExtra("sceneId")
                var name = intent.getStringExtra("name")
                // whatToDo decides which id is passed: sceneId for SCENE and ruleId for APPLIANCE.
                // Any other value, including null, runs nothing.
                if (whatToDo == "SCENE") {
                    SceneExecution(this).executeScene(
                        sceneId, "RULE",null,
                        "SCENE",null,name
                    )
                } else if (whatToDo == "APPLIANCE") {
                    SceneExecution(this).executeScene(
                        ruleId, "RULE",null,
                        "APPLIANCE",null,name
                    )
                }
            }
            CALL_FROM_SNS -> {
                Log.d("sceneReq","in RemoteExecutionService")
                // When NotificationReceiver's confirm action sends the intent, this holds that
                // action's applianceId list, which may be null.
                val appList = intent.getStringArrayListExtra("appList")
                SceneExecution(this).executeScene(
                    null, "SNS",null,
                    null,null,null,appList
                )
            }
        }
    }

    companion object {
        /**
         * Unique job ID for this service.
         */
        private const val JOB_ID = 2
        /**
         * This field is shared by all instances and overwritten by every enqueueWork call, so it
         * holds the context of whichever caller came last. It is set after the work is queued.
         */
        private var mContext: Context? = null

        /**
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueueWork(context: Context, work: Intent) {
            // JobIntentService needs the same job ID for all work queued to this class, which is
            // why JOB_ID is a constant.
            JobIntentService.enqueueWork(context, RemoteExecutionService::class.java, JOB_ID, work)
            mContext = context
        }

        /**
         * These values are compared with the callFrom extra in onHandleWork; a sender may pass the
         * same literal text instead of the constant.
         */
        const val CALL_FROM_RULE = "com.syroza.internetofthings.CALL_FROM_RULE"
        const val CALL_FROM_WIDGET = "com.syroza.internetofthings.CALL_FROM_WIDGET"
        const val CALL_FROM_SNS = "com.syroza.internetofthings.CALL_FROM_SNS"
        const val CALL_FROM_APPLIANCE_WIDGET = "com.syroza.internetofthings.CALL_FROM_APPLIANCE_WIDGET"
    }
}
