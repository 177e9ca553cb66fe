/*
 * Builds and posts notifications on one shared channel and writes diagnostic logs. Both show
 * methods first make sure the channel exists. They then fill a NotificationCompat builder with the
 * app icon, the theme tint colour, public visibility, big-text style and the default notification
 * sound, and post the result under the given id. showNotificationWithYesNo also adds
 * caller-supplied Yes and No actions, plus a content intent that reopens HomeActivity carrying the
 * caller's extras and a callFrom marker. Below Android O, channels do not exist, so the built
 * notification is passed to setSoundAndVibrationForPreOreoVersions before posting.
 */
package com.syroza.internetofthings.utility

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
import com.syroza.internetofthings.views.homecontrol.HomeActivity

class NotificationUtil {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "com.syroza.internetofthings"
        private const val NOTIFICATION_CHANNEL_NAME = "Zemote"


        /**
         * On API 26 and above, registers a channel with default importance, vibration and lights,
         * since posting to a channel id needs that channel to exist. Registering an id that
         * already exists keeps the user's settings for it, so each show method can call this every
         * time. Below API 26 it does nothing.
         */
        fun createNotificationChannel(context: Context,
                                      channelId: String = NOTIFICATION_CHANNEL_ID,
                                      channelName: String = NOTIFICATION_CHANNEL_NAME) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // create channel
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(channelId, channelName, importance)
                mChannel.description = "Zemote notification channel"
                mChannel.enableVibration(true)
                mChannel.enableLights(true)
                val mNotificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.createNotificationChannel(mChannel)
            }
        }

        /**
         * Wraps HomeActivity in a PendingIntent. With SINGLE_TOP and CLEAR_TOP, an existing
         * HomeActivity in the task is brought forward and the activities above it are closed. That
         * instance then receives the intent instead of being recreated.
         */
        private fun getContentIntent(context: Context, intent: Intent, callFrom: String): PendingIntent {

            val yesIntent = Intent(context, HomeActivity::class.java)
            yesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The given intent's extras are copied first, so the callFrom put next overrides any
            // callFrom it already carried.
            yesIntent.putExtras(intent)
            yesIntent.putExtra("callFrom", callFrom)
            // Request code 0 and the same target make every call return the same PendingIntent.
            // FLAG_UPDATE_CURRENT then replaces its extras with the latest ones, so tapping an
            // older notification delivers the newest extras.
            val flags: Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            return PendingIntent.getActivity(context, 0, yesIntent, flags)
        }


        /**
         * Sends the message to logcat under the tag GeofenceTest and to LogFileWriter; the
         * exception, if any, goes only to the file writer.
         */
        fun log(context: Context, message: String, e: Exception? = null) {
            Log.d("GeofenceTest", message)
            LogFileWriter(context).d("GeofenceTest", message, e)
        }

        fun showMessageNotification(context: Context, message: String,
                                    notificationId: Int = (System.currentTimeMillis() / 1000).toInt()) {
            val mNotifyMgr =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createNotificationChannel(context)

            val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            setZemoteIcon(mBuilder, context)
            mBuilder.setContentTitle(context.getString(R.string.app_name))
            mBuilder.setContentText(message)

            mBuilder.setAutoCancel(true)
            mBuilder.setColor(ThemeUtils.getData(R.attr.tintColor, context))
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

            mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))

            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            val notification: Notification
            // Both branches build the notification the same way; below O the result also goes
            // through setSoundAndVibrationForPreOreoVersions before it is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = mBuilder.build()
            } else {
                notification = mBuilder.build()
                setSoundAndVibrationForPreOreoVersions(notification)
            }
            mNotifyMgr.notify(notificationId, notification)
        }

        /**
         * The caller supplies notificationId, so posting again with the same id replaces the
         * earlier notification. Tapping the body opens HomeActivity through getContentIntent,
         * while the Yes and No buttons fire the caller's own PendingIntents.
         */
        fun showNotificationWithYesNo(context: Context,
                                      title: String, message: String, notificationId: Int,
                                      yesPendingIntent: PendingIntent, noPendingIntent: PendingIntent,
                                      contentExtra: Intent,
                                      callFrom: String = "com.syroza.internetofthings.CALL_FROM_RULE") {
            val mNotifyMgr =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createNotificationChannel(context)

            val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            setZemoteIcon(mBuilder, context)
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(message)

            mBuilder.setAutoCancel(true)
            mBuilder.setColor(ThemeUtils.getData(R.attr.tintColor, context))
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

            mBuilder.addAction(R.drawable.notification_tick_icon, context.getString(R.string.yes), yesPendingIntent)
            mBuilder.addAction(R.drawable.notification_cross_icon, context.getString(R.string.no), noPendingIntent)

            mBuilder.setContentIntent(
                    getContentIntent(
                            context, contentExtra,
                            callFrom
                    )
            )

            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtil.log(context, "Showing ask notification")
                mNotifyMgr.notify(notificationId, mBuilder.build())
            } else {
                val notification = mBuilder.build()
                setSoundAndVibrationForPreOreoVersions(notification)
                NotificationUtil.log(context, "Showing ask notification")
                mNotifyMgr.notify(notificationId, notification)
            }
        }
    }
}
