/*
 * Configures a home-screen widget for one light appliance by walking the user through three
 * full-screen dialogs. onCreate marks the result as cancelled, opens the database and shows the
 * room list; picking a room dismisses it and lists that room's appliances, and picking an
 * appliance whose id contains "LI" or "DL" opens a dialog with a light switch. Pressing setup
 * stores the widget id, appliance id and chosen status through the database, asks
 * ApplianceWidgetProvider to redraw the widget, returns RESULT_OK with the widget id and finishes.
 * The activity and both adapters share dbManager, so it must be created before any dialog is
 * shown.
 */
package com.syroza.internetofthings.widget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.WidgetApplianceDataModel;
import com.syroza.internetofthings.utility.ThemeUtils;

import java.util.ArrayList;

public final class ApplianceWidgetConfigurationActivity extends Activity {
    /**
     * Reset to 0 and read again from the launching intent each time setup runs; it is kept only so
     * it can be put into the result and passed to the provider.
     */
    private int appWidgetId;
    /**
     * Created in onCreate and used by every dialog and both inner adapters for room, appliance and
     * name lookups.
     */
    private DatabaseManager dbManager;

    private final void handleSetupWidget(String applianceId, String applianceStatus) {
        showAppWidget(applianceId, applianceStatus);
    }

    /**
     * Does nothing when the intent carries no extras; otherwise it either finishes at once for an
     * invalid id or saves the selection, redraws the widget and finishes with RESULT_OK.
     */
    private final void showAppWidget(String applianceId, String applianceStatus) {
        this.appWidgetId = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key matches AppWidgetManager.EXTRA_APPWIDGET_ID.
            this.appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // The activity then finishes with the RESULT_CANCELED set in onCreate, so the host
            // treats the widget as not configured.
            if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }
            WidgetApplianceDataModel widgetApplianceDataModel = new WidgetApplianceDataModel();
            // The widget id is stored as a string, alongside the appliance id and the "1" or "0"
            // status from the light dialog.
            widgetApplianceDataModel.setWidgetId(String.valueOf(this.appWidgetId));
            widgetApplianceDataModel.setApplianceId(applianceId);
            widgetApplianceDataModel.setApplianceStatus(applianceStatus);
            this.dbManager.upsertWidgetApplianceData(widgetApplianceDataModel);
            AppWidgetManager instance = AppWidgetManager.getInstance(this);
            ApplianceWidgetProvider.Companion.updateAppWidget$app_release(this, instance, this.appWidgetId);
            Log.d("appWidget==", "appWidgetId in showAppWidget == " + this.appWidgetId);
            Intent intent = new Intent();
            // The host expects RESULT_OK with the same widget id before it keeps the widget on the
            // home screen.
            intent.putExtra("appWidgetId", this.appWidgetId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Second step: lists the appliance ids the database reports as added to the given room. The
     * adapter receives the dialog so a row can dismiss it when a light is picked.
     */
    private final void showApplianceListDialog(String roomId) {
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Dialog dialog = new Dialog(this, companion.getThemeRes(this));
        dialog.setContentView(R.layout.appliance_widget_appliance_list_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog fills the screen. The transparent resource
            // replaces the theme's window background.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Neither the back key nor a touch outside closes the dialog, so the user leaves this step
        // by picking a row.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DatabaseManager databaseManager = this.dbManager;
        // An empty list just shows an empty recycler; nothing here checks for it.
        ArrayList<String> addedAppliancesIdFromRoomId = databaseManager.getAddedAppliancesIdFromRoomId(roomId);
        ((RecyclerView) dialog.findViewById(R.id.appliance_name_list_recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) dialog.findViewById(R.id.appliance_name_list_recycler_view)).setAdapter(new ApplianceListAdapter(addedAppliancesIdFromRoomId, dialog));
        dialog.show();
    }

    /**
     * Writes the switch position into the shared one-element array and swaps the preview image:
     * checking the switch stores "1" and shows the lit bulb, unchecking stores "0" and the unlit
     * one.
     */
    private static final void onLightSwitchChanged(String[] status, Dialog dialog, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            status[0] = "1";
            ((ImageView) dialog.findViewById(R.id.widget_light)).setImageResource(R.drawable.light_on_dark);
            return;
        }
        status[0] = "0";
        ((ImageView) dialog.findViewById(R.id.widget_light)).setImageResource(R.drawable.light_off_dark);
    }

    /**
     * Reads status[0] only at click time, so it sends whatever the switch last set, or "0" if the
     * switch was never touched.
     */
    private static final void onSetupWidgetClick(ApplianceWidgetConfigurationActivity applianceWidgetConfigurationActivity, String applianceId, String[] status, View view) {
        applianceWidgetConfigurationActivity.handleSetupWidget(applianceId, status[0]);
    }

    /**
     * Third step: shows the chosen appliance's name, an unlit preview image and a switch; the
     * starting status "0" matches that unlit image.
     */
    private final void showLightApplianceDialog(String applianceId) {
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Dialog dialog = new Dialog(this, companion.getThemeRes(this));
        dialog.setContentView(R.layout.appliance_widget_light_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((ImageView) dialog.findViewById(R.id.widget_light)).setImageResource(R.drawable.light_off_dark);
        TextView textView = (TextView) dialog.findViewById(R.id.widget_light_name);
        DatabaseManager databaseManager = this.dbManager;
        textView.setText(databaseManager.getApplianceName(applianceId));
        // Light status chosen in the dialog, "1" on and "0" off
        final String[] status = {"0"};
        ((SwitchCompat) dialog.findViewById(R.id.light_status_switch)).setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onLightSwitchChanged(status, dialog, compoundButton, isChecked));
        ((Button) dialog.findViewById(R.id.setupWidget)).setOnClickListener(
                view -> onSetupWidgetClick(ApplianceWidgetConfigurationActivity.this, applianceId, status, view));
        dialog.show();
    }

    /**
     * First step, called from onCreate: lists the values from getAllRoomTimestampList, which rows
     * later pass on as room ids to the appliance list.
     */
    private final void showRoomListDialog() {
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Dialog dialog = new Dialog(this, companion.getThemeRes(this));
        dialog.setContentView(R.layout.appliance_widget_room_list_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DatabaseManager databaseManager = this.dbManager;
        ArrayList<String> allRoomTimestampList = databaseManager.getAllRoomTimestampList();
        ((RecyclerView) dialog.findViewById(R.id.room_name_list_recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) dialog.findViewById(R.id.room_name_list_recycler_view)).setAdapter(new RoomListAdapter(allRoomTimestampList, dialog));
        dialog.show();
    }

    public final int getAppWidgetId() {
        return this.appWidgetId;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.configuration_activity);
        // Set before anything else so that leaving the activity without finishing setup reports
        // the widget as not configured.
        setResult(RESULT_CANCELED);
        this.dbManager = new DatabaseManager(this);
        showRoomListDialog();
    }

    public final void setAppWidgetId(int i) {
        this.appWidgetId = i;
    }

    /**
     * Inner, non-static class so rows can read the activity's dbManager and open the next dialog
     * on the activity.
     */
    public final class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder> {
        private final Dialog dialog;
        private final ArrayList<String> roomList;

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }
        }

        private static final void onRoomClick(RoomListAdapter roomListAdapter, ApplianceWidgetConfigurationActivity applianceWidgetConfigurationActivity, int i, View view) {
            // The room dialog is dismissed before the appliance dialog opens, so only one dialog
            // is on screen at a time.
            roomListAdapter.dialog.dismiss();
            applianceWidgetConfigurationActivity.showApplianceListDialog(roomListAdapter.roomList.get(i));
        }

        public RoomListAdapter(ArrayList<String> roomList, Dialog dialog) {
            this.roomList = roomList;
            this.dialog = dialog;
        }

        public final Dialog getDialog() {
            return this.dialog;
        }

        @Override
        public int getItemCount() {
            return this.roomList.size();
        }

        public final ArrayList<String> getRoomList() {
            return this.roomList;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.roomName);
            DatabaseManager databaseManager = ApplianceWidgetConfigurationActivity.this.dbManager;
            // Each row shows the room name looked up from its id at bind time, not the id itself.
            textView.setText(databaseManager.getRoomNameFromRoomId(this.roomList.get(i)));
            // The listener is replaced on every bind, and the lambda captures that bind's position
            // i.
            viewHolder.itemView.setOnClickListener(
                    view -> onRoomClick(RoomListAdapter.this, ApplianceWidgetConfigurationActivity.this, i, view));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.appliance_widget_room_list_item, viewGroup, false);
            return new ViewHolder(inflate);
        }
    }

    public final class ApplianceListAdapter extends RecyclerView.Adapter<ApplianceListAdapter.ViewHolder> {
        private final ArrayList<String> applianceIdList;
        private final Dialog dialog;

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }
        }

        private static final void onApplianceClick(ApplianceListAdapter applianceListAdapter, int i, ApplianceWidgetConfigurationActivity applianceWidgetConfigurationActivity, View view) {
            // Only light appliances can be set up as a widget
            if (applianceListAdapter.applianceIdList.get(i).contains("LI") || applianceListAdapter.applianceIdList.get(i).contains("DL")) {
                applianceListAdapter.dialog.dismiss();
                applianceWidgetConfigurationActivity.showLightApplianceDialog(applianceListAdapter.applianceIdList.get(i));
                return;
            }
            Toast.makeText(applianceWidgetConfigurationActivity, "Please select light ", Toast.LENGTH_SHORT).show();
        }

        public ApplianceListAdapter(ArrayList<String> applianceIdList, Dialog dialog) {
            this.applianceIdList = applianceIdList;
            this.dialog = dialog;
        }

        public final ArrayList<String> getApplianceIdList() {
            return this.applianceIdList;
        }

        public final Dialog getDialog() {
            return this.dialog;
        }

        @Override
        public int getItemCount() {
            return this.applianceIdList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Appliance rows reuse the room row layout, so the appliance name is written into its
            // roomName view.
            TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.roomName);
            DatabaseManager databaseManager = ApplianceWidgetConfigurationActivity.this.dbManager;
            textView.setText(databaseManager.getApplianceName(this.applianceIdList.get(i)));
            // As in the room list, the click handler captures the position from this bind.
            viewHolder.itemView.setOnClickListener(
                    view -> onApplianceClick(ApplianceListAdapter.this, i, ApplianceWidgetConfigurationActivity.this, view));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.appliance_widget_room_list_item, viewGroup, false);
            return new ViewHolder(inflate);
        }
    }
}
