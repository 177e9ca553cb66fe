/*
 * Drives a collection widget that lists rooms, each with all-on and all-off buttons, and handles
 * the broadcasts it sends. updateAppWidget$app_release binds the grid to
 * RoomWidgetRemoteViewService, which supplies one item per room. It also installs a broadcast
 * template that each item's fill-in intent completes with a room id and an ALL_ON or ALL_OFF
 * value. A button tap arrives in onReceive as ACTION_TOAST, where the room id and value are joined
 * into a scene id and queued on RemoteExecutionService. sendRefreshBroadcast sends the standard
 * update action, which onReceive turns into a data-changed notice for the grid so the factory
 * rebuilds its room list.
 */
package com.syroza.internetofthings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.RemoteExecutionService;
import com.syroza.internetofthings.utility.StringExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of App Widget functionality.
 */
public final class RoomWidgetProvider extends AppWidgetProvider {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Handled in onReceive by starting MainActivity in a new task.
     */
    private static final String ACTION_OPEN_APP = "com.syroza.internetofthings.ACTION_OPEN_APP";
    /**
     * Handled in onReceive by a toast showing the "fromWhere" extra.
     */
    private static final String ACTION_TEST = "com.syroza.internetofthings.ACTION_TEST";
    private static final String ACTION_TEST_2 = "com.syroza.internetofthings.ACTION_TEST_2";
    /**
     * Action of the grid's PendingIntent template; despite the name, its handler queues room
     * on/off work as well as showing a toast.
     */
    private static final String ACTION_TOAST = "com.syroza.internetofthings.ACTION_TOAST";
    /**
     * Extra key whose value is "ALL_ON" or "ALL_OFF", set by the factory's fill-in intents.
     */
    private static final String ALL_ON_OFF_VALUE = "com.syroza.internetofthings.ALL_ON_OFF_VALUE";
    /**
     * Extra key carrying the room id of the tapped grid item.
     */
    private static final String EXTRA_STRING = "com.syroza.internetofthings.EXTRA_STRING";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int i : appWidgetIds) {
            Companion.updateAppWidget$app_release(context, appWidgetManager, i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a standard update that lists widget ids, AppWidgetProvider's own handling calls
        // onUpdate; the branch below also fires for that action, including the id-less refresh
        // from sendRefreshBroadcast.
        super.onReceive(context, intent);
        Intrinsics.checkNotNull(context);
        DatabaseManager databaseManager = new DatabaseManager(context);
        String allOnOffValue = null;
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            // Notifying R.id.scene_grid_view makes the host call the factory's onDataSetChanged
            // for each instance, which reloads the room list.
            instance.notifyAppWidgetViewDataChanged(instance.getAppWidgetIds(new ComponentName(context, RoomWidgetProvider.class)), R.id.scene_grid_view);
        } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_TOAST)) {
            BaseBundle extras = intent.getExtras();
            // Both extras come from the item's fill-in intent, merged into the template when the
            // button was tapped.
            String roomId = extras != null ? extras.getString(EXTRA_STRING) : null;
            BaseBundle extras2 = intent.getExtras();
            if (extras2 != null) {
                allOnOffValue = extras2.getString(ALL_ON_OFF_VALUE);
            }
            // For example, room "12" with "ALL_ON" gives the scene id "12-ALL_ON". A missing room
            // id stops at the next check with a NullPointerException before anything is queued.
            String sceneId = roomId + "-" + allOnOffValue;
            Intrinsics.checkNotNull(roomId);
            Toast.makeText(context, StringExtensionsKt.toSentenceCase(databaseManager.getRoomNameFromRoomId(roomId)), Toast.LENGTH_LONG).show();
            Intent serviceIntent = new Intent(context, RemoteExecutionService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The callFrom tag plus the combined sceneId are the only data the service gets for a
            // room on/off request.
            serviceIntent.putExtra("callFrom", "com.syroza.internetofthings.CALL_FROM_WIDGET");
            serviceIntent.putExtra("sceneId", sceneId);
            RemoteExecutionService.Companion.enqueueWork(context, serviceIntent);
        } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_OPEN_APP)) {
            Intent activityIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK
            // replaces any existing task of the app.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activityIntent);
        } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_TEST)) {
            String prefix = "Clicked = ";
            BaseBundle extras3 = intent.getExtras();
            Toast.makeText(context, prefix + (extras3 != null ? extras3.getString("fromWhere") : null), Toast.LENGTH_SHORT).show();
        } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_TEST_2)) {
            Toast.makeText(context, "Text Clcked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static entry for Kotlin callers, which reach the companion's members by the class name.
     */
    public static void sendRefreshBroadcast(Context context) {
        Companion.sendRefreshBroadcast(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void sendRefreshBroadcast(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Log.d("WIDGET==", "sendRefreshBroadcast for room all on/off widget  called");
            // Uses the standard update action with an explicit component, so only this provider
            // receives it.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(new ComponentName(context, RoomWidgetProvider.class));
            context.sendBroadcast(intent);
        }

        public final String getACTION_TOAST() {
            return RoomWidgetProvider.ACTION_TOAST;
        }

        public final String getEXTRA_STRING() {
            return RoomWidgetProvider.EXTRA_STRING;
        }

        public final String getALL_ON_OFF_VALUE() {
            return RoomWidgetProvider.ALL_ON_OFF_VALUE;
        }

        public final String getACTION_OPEN_APP() {
            return RoomWidgetProvider.ACTION_OPEN_APP;
        }

        public final String getACTION_TEST() {
            return RoomWidgetProvider.ACTION_TEST;
        }

        public final String getACTION_TEST_2() {
            return RoomWidgetProvider.ACTION_TEST_2;
        }

        /**
         * Builds one widget: the grid is fed by the service, item taps go through a broadcast
         * template, and a text view stands in when there are no rooms.
         */
        public final void updateAppWidget$app_release(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.room_widget);
            Intent intent = new Intent(context, RoomWidgetRemoteViewService.class);
            intent.putExtra("appWidgetId", appWidgetId);
            // Encoding the intent, including its appWidgetId extra, into its own data URI makes
            // each widget's adapter intent distinct, so the system does not reuse one factory
            // binding for every widget.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.scene_grid_view, intent);
            Intent toastIntent = new Intent(context, RoomWidgetProvider.class);
            // The template carries only the action; each item's fill-in intent adds the room id
            // and on/off value.
            toastIntent.setAction(getACTION_TOAST());
            toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // FLAG_MUTABLE is needed so the fill-in intents can merge their extras into this
            // template; an immutable PendingIntent would ignore them.
            remoteViews.setPendingIntentTemplate(R.id.scene_grid_view, PendingIntent.getBroadcast(context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // The empty view is shown whenever the factory reports a count of zero.
            remoteViews.setEmptyView(R.id.scene_grid_view, R.id.no_scenes_available_text);
            boolean hasProfileEmail = !Intrinsics.areEqual(new DatabaseManager(context).getCurrentProfileData().getEmail(), "");
            remoteViews.setTextViewText(R.id.no_scenes_available_text, context.getString(R.string.please_add_room_in_zemote_app_to_view_them_here));
            // appWidgetManager is non-null here, as checked at the top of the method.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
