/*
 * Builds and posts the app's rule and message notifications on one shared channel.
 * createNotificationChannelForRule is called before each notification so that the channel exists
 * on Android O and later. The private helpers build the PendingIntents for the Yes, No and content
 * taps of an ask-rule prompt. showNotificationForAskRule posts that prompt under a fixed id per
 * direction. showMessageNotification posts plain text under one fixed id, so each new message
 * replaces the last. Below O, each built notification also goes through
 * setSoundAndVibrationForPreOreoVersions.
 */
package com.syroza.internetofthings.geofence

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.LogFileWriter

class GeofenceNotificationUtil {

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "com.syroza.internetofthings"
        const val NOTIFICATION_CHANNEL_NAME = "Zemote"

        /**
         * Does nothing below O. Creating a channel whose id already exists doesn't reset the
         * importance, lights or vibration a user changed; only the name and description update.
         */
        fun createNotificationChannelForRule(context: Context, channelId: String = NOTIFICATION_CHANNEL_ID, channelName: String = NOTIFICATION_CHANNEL_NAME) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.description = "Zemote notification channel"
                notificationChannel.enableVibration(true)
                notificationChannel.enableLights(true)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        /**
         * Carries only the rule id and notification id. The GeofenceIntentService version also
         * adds whatToDo, sceneId and name.
         */
        private fun getExecuteRulePendingIntent(context: Context, ruleId: String, notificationId: Int): PendingIntent {
            val executeIntent = Intent(context, NotificationReceiver::class.java)
            executeIntent.action = "EXECUTERULE"
            executeIntent.putExtra("ruleId", ruleId)
            executeIntent.putExtra("NotificationId", notificationId)
            executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The request code is the notification id and the actions differ, so the two actions
            // and the two directions never share a PendingIntent. FLAG_CANCEL_CURRENT makes the newest prompt's extras win.
            return PendingIntent.getBroadcast(context, notificationId, executeIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        /**
         * Differs from the execute intent in its action and in adding FLAG_ACTIVITY_CLEAR_TOP
         * instead of FLAG_ACTIVITY_NEW_TASK.
         */
        private fun getCancelRulePendingIntent(context: Context, ruleId: String, notificationId: Int): PendingIntent {
            val cancelIntent = Intent(context, NotificationReceiver::class.java)
            cancelIntent.action = "CANCELRULE"
            cancelIntent.putExtra("ruleId", ruleId)
            cancelIntent.putExtra("NotificationId", notificationId)
            cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT means every prompt, IN or OUT, shares one
         * content PendingIntent. Its ruleId extra is replaced by the latest prompt's, so tapping
         * an older prompt's body delivers the newer rule id.
         */
        private fun getContentIntent(context: Context, ruleId: String): PendingIntent {
            val intent = Intent(context, GeofenceIntentService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("ruleId", ruleId)
            intent.putExtra("callFrom", "rule")
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        /**
         * Each call writes to logcat and to a newly opened LogFileWriter, both under
         * "GeofenceTest".
         */
        fun log(context: Context, message: String, ex: Exception? = null) {
            val TAG = "GeofenceTest"
            Log.d(TAG, message)
            val logFileWriter = LogFileWriter(context)
            logFileWriter.d(TAG, message, ex)
        }

        //to show notification for rule occured
        fun showNotificationForAskRule(context: Context, message: String, ruleId: String, inOut: String) {
            // A null system service ends in a NullPointerException, not a silent return.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    ?: throw NullPointerException("null cannot be cast to non-null type android.app.NotificationManager")
            // Any inOut other than "IN" gets the coming-out title.
            val title = context.getString(if (inOut == "IN") R.string.comming_in_rule else R.string.comming_out_rule)

            createNotificationChannelForRule(context)

            val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)

            notificationBuilder.setZemoteIcon(context)
            notificationBuilder.setContentTitle(title)

            notificationBuilder.setContentText(message)
            // BigTextStyle shows the whole message when the notification is expanded. The content
            // text is the collapsed single line.
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH


            // These are the same ids GeofenceIntentService uses, so prompts from either class
            // replace one another per direction.
            val notificationId = if (inOut == "IN") 156697823 else 782392

            val yesText = context.getString(R.string.yes)

            notificationBuilder.addAction(R.drawable.notification_tick_icon, yesText, getExecuteRulePendingIntent(context, ruleId, notificationId))
            notificationBuilder.addAction(R.drawable.notification_cross_icon, context.getString(R.string.no), getCancelRulePendingIntent(context, ruleId, notificationId))

            notificationBuilder.setContentIntent(getContentIntent(context, ruleId))

            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            // Both branches log and notify under notificationId. They differ only in the pre-O
            // sound and vibration step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log(context, "Showing ask notification")
                notificationManager.notify(notificationId, notificationBuilder.build())
            } else {
                val notification = notificationBuilder.build()
                setSoundAndVibrationForPreOreoVersions(notification)
                log(context, "Showing ask notification")
                notificationManager.notify(notificationId, notification)
            }
        }


        //to show general notification

        fun showMessageNotification(context: Context, message: String) {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    ?: throw NullPointerException("null cannot be cast to non-null type android.app.NotificationManager")

            createNotificationChannelForRule(context)
            val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            notificationBuilder.setZemoteIcon(context)
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
            notificationBuilder.setContentText(message)
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            val notification: Notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = notificationBuilder.build()
            } else {
                notification = notificationBuilder.build()
                setSoundAndVibrationForPreOreoVersions(notification)
            }
            // A fixed id, so a new message replaces the previous one if it is still shown.
            notificationManager.notify(6978310, notification)

        }
    }
}
