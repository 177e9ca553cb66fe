/*
 * Builds each scene widget and handles its broadcasts. updateAppWidget$app_release gives each
 * widget a grid backed by SceneWidgetRemoteViewService, a broadcast template for item taps and a
 * broadcast for header taps, and both broadcasts point back at this provider. onReceive routes
 * what comes back. ACTION_APPWIDGET_UPDATE, as sent by sendRefreshBroadcast, makes every grid
 * reload its data. ACTION_TOAST shows the tapped scene's name and queues it on
 * RemoteExecutionService. ACTION_OPEN_APP launches MainActivity. The text shown for an empty grid
 * depends on whether the current profile has an email.
 */
package com.syroza.internetofthings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.RemoteExecutionService;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Scene Widget's AppWidgetProvider.
 */
public final class SceneWidgetProvider extends AppWidgetProvider {

    /**
     * Holds the shared action and extra names and the widget-building helpers, which the factory
     * also reads through these static accessors.
     */
    public static final Companion Companion = new Companion();

    /**
     * Broadcast sent when scene in widget is clicked
     */
    private static final String ACTION_TOAST = "com.syroza.internetofthings.ACTION_TOAST";

    /**
     * Extra for use in broadcast when scene in widget is clicked
     */
    private static final String EXTRA_STRING = "com.syroza.internetofthings.EXTRA_STRING";

    /**
     * Broadcast sent when widget header is clicked
     */
    private static final String ACTION_OPEN_APP = "com.syroza.internetofthings.ACTION_OPEN_APP";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // These checks throw at once if the system passes a null argument, before any widget is
        // touched.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");

        // Every id gets its RemoteViews rebuilt from scratch, and an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            // Here we setup the intent which points to the SceneWidgetRemoteViewService which will
            // provide the views for this collection.
            Companion.updateAppWidget$app_release(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class calls onUpdate only when an update broadcast carries widget ids, so the
        // id-less refresh from sendRefreshBroadcast is handled only by the first branch below.
        super.onReceive(context, intent);
        Intrinsics.checkNotNull(context);
        // A DatabaseManager is created for every broadcast, including those that never use it.
        DatabaseManager db = new DatabaseManager(context);
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, SceneWidgetProvider.class);
            // Makes the host call onDataSetChanged on each widget's factory, which rereads the
            // scene list, without rebuilding the RemoteViews themselves.
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.scene_grid_view);
        } else if (Intrinsics.areEqual(action, ACTION_TOAST)) {
            // The scene id comes from the fill-in intent set in the factory's getViewAt and merged
            // into the template, and a missing id makes the null check below throw.
            String sceneId = intent.getExtras() != null ? intent.getExtras().getString(EXTRA_STRING) : null;
            Intrinsics.checkNotNull(sceneId);
            String sceneName = db.getSceneNameFromSceneId(sceneId);
            Toast.makeText(context, sceneName, Toast.LENGTH_LONG).show();

            Intent sceneIntent = new Intent(context, RemoteExecutionService.class);
            sceneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The "callFrom" and "sceneId" extras tell RemoteExecutionService that the request
            // came from the widget and which scene to run.
            sceneIntent.putExtra("callFrom", "com.syroza.internetofthings.CALL_FROM_WIDGET");
            sceneIntent.putExtra("sceneId", sceneId);
            RemoteExecutionService.Companion.enqueueWork(context, sceneIntent);

        } else if (Intrinsics.areEqual(action, ACTION_OPEN_APP)) {

            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK
            // makes MainActivity the root of a fresh task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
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

        /**
         * These getters expose the private constants so the factory builds fill-in intents with
         * matching names.
         */
        public final String getACTION_OPEN_APP() {
            return SceneWidgetProvider.ACTION_OPEN_APP;
        }

        public final String getACTION_TOAST() {
            return SceneWidgetProvider.ACTION_TOAST;
        }

        public final String getEXTRA_STRING() {
            return SceneWidgetProvider.EXTRA_STRING;
        }

        /**
         * Update a scene widget with provided application context, app widget manager and id.
         */
        public final void updateAppWidget$app_release(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");

            // construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.scene_widget);

            // set up the intent that starts the SceneWidgetRemoteViewService,
            // which will provide the views for this collection.
            Intent intent = new Intent(context, SceneWidgetRemoteViewService.class);
            // The id is also folded into the data URI below, so widgets 5 and 7 produce different
            // adapter intents and are not served as one collection.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // when intents are compared, the extras are ignored
            // so we need to embed the extras
            // into the data so that the extras will not be ignored
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.scene_grid_view, intent);

            // This section makes it possible for items to have individualized behavior.
            // It does this by setting up a pending intent template.
            // Individuals items can fill in the final details of the intent
            // to create behavior for when any particular item is clicked.

            // set up the pending intent template that will respond to taps
            Intent clickIntent = new Intent(context, SceneWidgetProvider.class);
            clickIntent.setAction(Companion.getACTION_TOAST());
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Both pending intents use request code 0, but their actions and data URIs differ, so
            // FLAG_UPDATE_CURRENT never makes one overwrite the other.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // Each grid item adds its own scene id through a fill-in intent, so one template
            // serves every item.
            views.setPendingIntentTemplate(R.id.scene_grid_view, clickPendingIntent);

            // set up the pending intent that opens the app when the header is tapped
            Intent openAppIntent = new Intent(context, SceneWidgetProvider.class);
            openAppIntent.setAction(Companion.getACTION_OPEN_APP());
            openAppIntent.setData(Uri.parse(openAppIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent  headerPendingIntent = PendingIntent.getBroadcast(context, 0, openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.widget_header, headerPendingIntent);

            // The empty view appears whenever the factory's getCount returns 0.
            views.setEmptyView(R.id.scene_grid_view, R.id.no_scenes_available_text);

            // An empty email on the current profile selects the log-in prompt, and any other email
            // selects the add-a-scene prompt.
            boolean isLoggedIn = !Intrinsics.areEqual(new DatabaseManager(context).getCurrentProfileData().getEmail(), "");
            int text = isLoggedIn ? R.string.please_add_scene_in_zemote_app_to_view_them_here : R.string.please_log_in_with_your_zemote_account_to_view_the_scenes_here;
            views.setTextViewText(R.id.no_scenes_available_text, context.getString(text));

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        /**
         * Sends a broadcast for the widget.
         * Used to notify when there is a need to refresh scene items in the widget.
         */
        public final void sendRefreshBroadcast(Context context) {

            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Naming the component makes the broadcast explicit, so only this provider receives
            // it.
            intent.setComponent(new ComponentName(context, SceneWidgetProvider.class));
            context.sendBroadcast(intent);
        }
    }
}
