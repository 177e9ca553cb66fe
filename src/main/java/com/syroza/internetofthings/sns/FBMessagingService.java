/*
 * Receives Firebase Cloud Messaging token refreshes and data messages, and turns matching messages
 * into local notifications. A new token is saved both to a private shared-preferences file and
 * through DatabaseManager. For an incoming message, the JSON in the "remoteMsg" data field is
 * parsed into RemoteMessageModel. The message is dropped unless its email equals the stored email
 * and its serial number is known to the database. Otherwise the service shows either a plain
 * notification or, for action "01" on a module with power modules, a yes/no notification whose
 * buttons broadcast to NotificationReceiver.
 */
package com.syroza.internetofthings.sns;


import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import kotlin.text.StringsKt;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;


import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.NotificationReceiver;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.utility.NotificationUtil;
import com.syroza.internetofthings.utility.StringExtensionsKt;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Objects;


/**
* used to receive notifications from firebase
* */
public class FBMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        DatabaseManager databaseManager = new DatabaseManager(this);

        // apply() writes to disk in the background, and the in-memory value is visible at once.
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("SNS_TOKEN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();;
        editor.putString("token", token);
        editor.apply();

        // The token goes to shared preferences first, under key "token" in "SNS_TOKEN_PREFERENCE",
        // and then to the database, so after each refresh both stores hold the newest token.
        databaseManager.setSnsToken(token);
    }

    /**
     * These prefix digits are placed before the id derived from the serial, so SLM and GSM
     * notifications get different ids. For example, a derived id of 123 becomes 2123 for SLM and
     * 4123 for GSM.
     */
    public static final String GSM_NOTIFICATION_ID_PREFIX = "4";
    public static final String SLM_NOTIFICATION_ID_PREFIX = "2";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("token==",  "in onMessageReceived() RemoteMessage = " + remoteMessage);

        // The data map must carry a JSON object under "remoteMsg" with the keys id, email, message
        // and action, which are mapped by the @SerializedName annotations below.
        RemoteMessageModel messageModel = new Gson().fromJson(remoteMessage.getData().get("remoteMsg"), RemoteMessageModel.class);

        Context context = getApplicationContext();
        DatabaseManager databaseManager = new DatabaseManager(context);
        String emailDb = databaseManager.getEmail();

        Log.e("sns==", "onMessageReceived() emailDb = " + emailDb + " snsEmail = " + messageModel.getEmail() + "  messageModel = " + messageModel);
        // Objects.equals matches two nulls as equal. Any other mismatch means the message belongs
        // to another account, so no notification is shown.
        if (!Objects.equals(messageModel.getEmail(), emailDb))
            return;

        // The string that ss returns for the serial and 5 must be a decimal integer, otherwise
        // parseInt throws and the message is not handled.
        int notificationId = Integer.parseInt(StringExtensionsKt.ss(messageModel.getSerialNumber(),5));
        PendingIntent pendingIntentActionYes;
        PendingIntent pendingIntentActionNo;
        Intent intentOpen;

        // check if gsm is available in db
        if (databaseManager.isSerialNumberPresent(messageModel.getSerialNumber())) {
            // if gsm is of type slm
            if (StringsKt.contains(messageModel.getSerialNumber(), "slm", false))
                NotificationUtil.Companion.showMessageNotification(this, messageModel.getNotificationMessage(),
                    Integer.parseInt(SLM_NOTIFICATION_ID_PREFIX + notificationId));

            // action "01" asks the user to confirm or cancel for the power modules
            else if (messageModel.getNotificationAction() != null
                    && StringsKt.contains(messageModel.getNotificationAction(), "01", false)) {
                ModuleType moduleType = databaseManager.getModuleType(messageModel.getSerialNumber());
                // When the module records no power modules there is nothing to confirm or cancel,
                // so the method returns without any notification.
                int powerCount = moduleType.getValueOf("PM");
                if (powerCount <= 0)
                    return;

                // The same power id list goes into both button intents as the "applianceId" extra.
                ArrayList<String> powerIds = databaseManager.getPowerIdListForSerialNumber(messageModel.getSerialNumber());

                NotificationUtil.Companion companion = NotificationUtil.Companion;
                String title = getString(R.string.app_name);
                String message = messageModel.getNotificationMessage();

                int googleNotificationId = Integer.parseInt(GSM_NOTIFICATION_ID_PREFIX + notificationId);
                context = getBaseContext();
                // Both buttons use request code 0 and differ only by action, so they resolve to
                // two separate PendingIntents.
                pendingIntentActionYes = getPendingIntent(context, "com.syroza.internetofthings.CONFIRM_ACTION", messageModel.getSerialNumber(), powerIds);

                context = getBaseContext();
                pendingIntentActionNo = getPendingIntent(context, "com.syroza.internetofthings.CANCEL_ACTION", messageModel.getSerialNumber(), powerIds);

                intentOpen = new Intent();
                intentOpen.putExtra("serialNumber", messageModel.getSerialNumber());
                intentOpen.putExtra("Message", messageModel.getNotificationMessage());
                intentOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  // 32768
                intentOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                companion.showNotificationWithYesNo(FBMessagingService.this, title, message, googleNotificationId,
                        pendingIntentActionYes, pendingIntentActionNo, intentOpen, "com.syroza.internetofthings.CALL_FROM_SNS");
            }
            // otherwise show a plain gsm notification
            else
                NotificationUtil.Companion.showMessageNotification(this, messageModel.getNotificationMessage(),
                        Integer.parseInt(GSM_NOTIFICATION_ID_PREFIX + notificationId));
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Builds a broadcast to NotificationReceiver that carries the given action, the serial number
     * and the appliance id list.
     */
    private PendingIntent getPendingIntent(Context context, String action, String serialNumber, ArrayList<String> applianceIDs){
        Intent actionYesIntent = new Intent(this, NotificationReceiver.class);
        actionYesIntent.setAction(action);
        actionYesIntent.putExtra("serialNumber", serialNumber);
        actionYesIntent.putStringArrayListExtra("applianceId", applianceIDs);
        actionYesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same action, so the
        // extras are always those of the latest call. FLAG_IMMUTABLE stops the extras from being
        // changed when the action fires.
        return PendingIntent.getBroadcast(context, 0, actionYesIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    public static final class Companion {
        private Companion() {
        }
    }
    /**
     * Gson fills the final fields by reflection from the annotated JSON keys. Keys absent from the
     * payload leave their fields null.
     */
    public static final class RemoteMessageModel {
        @SerializedName("id")
        private final String serialNumber;
        @SerializedName("email")
        private final String email;
        @SerializedName("message")
        private final String notificationMessage;
        @SerializedName("action")
        private final String notificationAction;

        /**
         * The parameters come in the order email, message, action, serial, which differs from the
         * order the fields are declared in.
         */
        public RemoteMessageModel(String email, String notificationMessage, String notificationAction, String serialNumber) {
            this.email = email;
            this.notificationMessage = notificationMessage;
            this.notificationAction = notificationAction;
            this.serialNumber = serialNumber;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getNotificationAction() {
            return this.notificationAction;
        }

        public final String getNotificationMessage() {
            return this.notificationMessage;
        }

        public final String getSerialNumber() {
            return this.serialNumber;
        }
    }
}
