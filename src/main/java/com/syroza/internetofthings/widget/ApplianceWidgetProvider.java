/*
 * Keeps home-screen widgets that each show one appliance, with its name marked ON or OFF and a
 * matching icon, in step with the local database, and turns a tap on the icon into queued remote
 * execution. updateAppWidget$app_release builds one widget's views from the row DatabaseManager
 * stores for that widget id. onUpdate runs it for each id given. onReceive runs onUpdate for every
 * instance of this provider when the update action sent by sendRefreshBroadcast arrives. A tap's
 * broadcast carries the widget id back to onReceive, which looks the appliance up again before
 * queuing work on RemoteExecutionService, and onDeleted removes the stored row of each removed
 * widget.
 */
package com.syroza.internetofthings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.RemoteExecutionService;
import com.syroza.internetofthings.models.WidgetApplianceDataModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of App Widget functionality.
 */
public final class ApplianceWidgetProvider extends AppWidgetProvider {
    /**
     * Assigned only in onDeleted; onReceive and the companion each build their own DatabaseManager
     * instead of using this field.
     */
    private DatabaseManager dbManager;
    /**
     * Singleton holding the provider's shared helpers; Java callers reach them through this field.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Action put on each widget's click intent in updateAppWidget$app_release and matched in
     * onReceive to start execution.
     */
    private static final String EXECUTE_ACTION = "com.syroza.internetofthings.EXECUTE_ACTION";
    /**
     * Action sent by sendRefreshBroadcast; onReceive answers it by redrawing every placed instance
     * of this provider.
     */
    private static final String UPDATE_ACTION = "com.syroza.internetofthings.UPDATE_ACTION";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Each widget id is rendered separately; an empty array leaves every widget unchanged.
        for (int i : appWidgetIds) {
            Companion.updateAppWidget$app_release(context, appWidgetManager, i);
            Log.d("appWidget==", "appWidgetId in updateAppWidget == " + i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own onReceive dispatches the standard widget broadcasts, such as
        // update and delete, to the callbacks; this provider's custom actions reach the checks
        // below.
        super.onReceive(context, intent);
        StringBuilder builder = new StringBuilder().append("onRecieve called");
        String widgetId = null;
        Log.d("appWidget==", builder.append(intent != null ? intent.getAction() : null).toString());
        // DatabaseManager needs a context, so a null one throws a NullPointerException here.
        Intrinsics.checkNotNull(context);
        DatabaseManager databaseManager = new DatabaseManager(context);
        // areEqual tolerates a null intent or null action, which simply match neither branch.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, EXECUTE_ACTION)) {
            if (intent != null) {
                intent.getStringExtra("applianceId");
            }
            if (intent != null) {
                widgetId = intent.getStringExtra("widgetId");
            }
            Log.d("appWidget", "widgetId in EXECUTE_ACTION = " + widgetId);
            // The appliance is read again from the database by widget id, so a widget whose row
            // was cleared after the tap intent was bound executes nothing; a missing widgetId
            // extra is looked up as "".
            String applianceId = databaseManager.getWidgetDataFromWidgetId(widgetId != null ? widgetId : "").getApplianceId();
            // Only a non-empty appliance id leads to execution; null or "" falls through to the
            // "NOTHING TO EXECUTE" toast.
            if (!(applianceId == null || applianceId.length() == 0)) {
                Toast.makeText(context, "EXECUTE_ACTION", Toast.LENGTH_LONG).show();
                Intent serviceIntent = new Intent(context, RemoteExecutionService.class);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                serviceIntent.putExtra("callFrom", "com.syroza.internetofthings.CALL_FROM_APPLIANCE_WIDGET");
                // The service receives the widget id, not the appliance id, together with the
                // callFrom tag.
                serviceIntent.putExtra("widgetId", widgetId);
                // The work is queued rather than run in the receiver; the return skips the
                // fallback toast.
                RemoteExecutionService.Companion.enqueueWork(context, serviceIntent);
                return;
            }
            Toast.makeText(context, "NOTHING TO EXECUTE", Toast.LENGTH_LONG).show();
        } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, UPDATE_ACTION)) {
            Log.d("wppWidget", "in UPDATE_ACTION");
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            // Finds all placed instances of this provider by component name, so one broadcast
            // refreshes all of them.
            int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(context.getPackageName(), ApplianceWidgetProvider.class.getName()));
            Intrinsics.checkNotNullExpressionValue(instance, "appWidgetManager");
            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "appWidgetIds");
            // Calls onUpdate directly, so each widget is rebuilt from the current database state.
            onUpdate(context, instance, appWidgetIds);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Intrinsics.checkNotNull(context);
        this.dbManager = new DatabaseManager(context);
        Intrinsics.checkNotNull(appWidgetIds);
        for (int i : appWidgetIds) {
            Log.d("appWidget==", "appWidgetId==" + i);
            DatabaseManager databaseManager = this.dbManager;
            if (databaseManager != null) {
                // Rows are keyed by the widget id as a decimal string, matching the String.valueOf
                // key used in updateAppWidget$app_release; for example, widget 42 deletes the row
                // "42".
                databaseManager.deleteWidgetAppData(String.valueOf(i));
            }
        }
        Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getUPDATE_ACTION() {
            return ApplianceWidgetProvider.UPDATE_ACTION;
        }

        /**
         * The explicit component limits the broadcast to this provider, where onReceive matches
         * UPDATE_ACTION and redraws every instance.
         */
        public final void sendRefreshBroadcast(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(getUPDATE_ACTION());
            intent.setComponent(new ComponentName(context, ApplianceWidgetProvider.class));
            context.sendBroadcast(intent);
        }

        public final String getEXECUTE_ACTION() {
            return ApplianceWidgetProvider.EXECUTE_ACTION;
        }

        /**
         * Reads the widget's stored row. With no appliance id it shows a plus icon and "No
         * widget". Otherwise it shows the appliance name and state, and binds a tap on the icon to
         * an EXECUTE_ACTION broadcast.
         */
        public final void updateAppWidget$app_release(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Log.d("appWidget==", "called");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appliance_widget);
            DatabaseManager databaseManager = new DatabaseManager(context);
            WidgetApplianceDataModel widgetDataFromWidgetId = databaseManager.getWidgetDataFromWidgetId(String.valueOf(appWidgetId));
            String applianceId = widgetDataFromWidgetId.getApplianceId();
            // In this branch no click intent is attached, so tapping the placeholder does nothing.
            if (applianceId == null || applianceId.length() == 0) {
                remoteViews.setImageViewResource(R.id.appliance_iconn, R.drawable.plus_icon_black);
                remoteViews.setTextViewText(R.id.appliance_name_tv, "No widget");
                if (appWidgetManager != null) {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
                return;
            }
            // The text stays empty when the status is neither "0" nor "1"; for example, status "1"
            // with the name "Lamp" gives "Lamp - ON".
            String applianceText = new String();
            if (Intrinsics.areEqual(widgetDataFromWidgetId.getApplianceStatus(), "0")) {
                applianceText = databaseManager.getApplianceName(widgetDataFromWidgetId.getApplianceId()) + " - OFF";
            } else if (Intrinsics.areEqual(widgetDataFromWidgetId.getApplianceStatus(), "1")) {
                applianceText = databaseManager.getApplianceName(widgetDataFromWidgetId.getApplianceId()) + " - ON";
            }
            remoteViews.setTextViewText(R.id.appliance_name_tv, applianceText);
            // A status outside "0" and "1" leaves the icon as the layout defines it.
            if (Intrinsics.areEqual(widgetDataFromWidgetId.getApplianceStatus(), "0")) {
                remoteViews.setImageViewResource(R.id.appliance_iconn, R.drawable.light_off_dark);
            } else if (Intrinsics.areEqual(widgetDataFromWidgetId.getApplianceStatus(), "1")) {
                remoteViews.setImageViewResource(R.id.appliance_iconn, R.drawable.light_on_dark);
            }
            Intent clickIntent = new Intent(context, ApplianceWidgetProvider.class);
            clickIntent.setAction(getEXECUTE_ACTION());
            // A data URI unique to each widget id keeps the click intents distinct under
            // Intent.filterEquals. Without it, every widget would share one PendingIntent under
            // request code 0, and FLAG_UPDATE_CURRENT would overwrite its widgetId extra with the
            // last widget's.
            clickIntent.setData(Uri.withAppendedPath(Uri.parse("ABCD" + "://widget/id/"), String.valueOf(appWidgetId)));
            clickIntent.putExtra("applianceId", widgetDataFromWidgetId.getApplianceId());
            clickIntent.putExtra("widgetId", String.valueOf(appWidgetId));
            // FLAG_UPDATE_CURRENT refreshes the extras on each redraw, and FLAG_IMMUTABLE stops
            // the host from altering the intent.
            remoteViews.setOnClickPendingIntent(R.id.appliance_iconn, PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // If the manager is null, the views are built but never pushed to the widget.
            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }
}
