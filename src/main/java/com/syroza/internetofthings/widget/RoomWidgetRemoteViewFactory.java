/*
 * Supplies the room widget's grid items: one entry per room, in the order given by the room
 * position string from RoomPositionUtil, each with the room name, an image and all-on/all-off
 * buttons. onCreate and onDataSetChanged rebuild roomAllOnAllOffList by the same steps, and
 * getCount, getItemId and getViewAt read it by position. A repeated id keeps only its first
 * position. The default room id is kept only when one of its appliances has a name other than the
 * two deletion markers. getViewAt reads each room's data and attaches fill-in intents that
 * complete RoomWidgetProvider's broadcast template.
 */
package com.syroza.internetofthings.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.utility.Constants;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.utility.RoomPositionUtil;
import com.syroza.internetofthings.utility.StringExtensionsKt;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class RoomWidgetRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * RoomWidgetRemoteViewService passes its application context here.
     */
    private final Context applicationContext;
    private final DatabaseManager db;
    /**
     * Room ids in display order; grid position i shows the room at index i. The setter replaces
     * the whole list.
     */
    private ArrayList<String> roomAllOnAllOffList = new ArrayList<>();
    private final RoomPositionUtil roomPositionUtil;

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every item uses the single room_widget_list_item layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are the positions themselves, as getItemId shows.
        return true;
    }

    public RoomWidgetRemoteViewFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "applicationContext");
        this.applicationContext = context;
        this.db = new DatabaseManager(context);
        this.roomPositionUtil = new RoomPositionUtil(this.db);
    }

    public final Context getApplicationContext() {
        return this.applicationContext;
    }

    public final DatabaseManager getDb() {
        return this.db;
    }

    public final RoomPositionUtil getRoomPositionUtil() {
        return this.roomPositionUtil;
    }

    public final ArrayList<String> getRoomAllOnAllOffList() {
        return this.roomAllOnAllOffList;
    }

    public final void setRoomAllOnAllOffList(ArrayList<String> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.roomAllOnAllOffList = arrayList;
    }

    @Override
    public void onCreate() {
        // Cleared first so that a rebuild replaces the old contents instead of appending to them.
        this.roomAllOnAllOffList.clear();
        String roomPosition = this.roomPositionUtil.getRoomPosition();
        Log.d("roomPos=", "roomPosition room ids = " + roomPosition);
        ArrayList<String> roomPositionArrayFromString = this.roomPositionUtil.getRoomPositionArrayFromString(roomPosition);
        Log.d("roomPos=", "roomPosition room ids list = " + roomPositionArrayFromString);
        // A null or empty position list leaves the list empty, so the provider's empty-view text
        // is shown.
        if (!(roomPositionArrayFromString == null || roomPositionArrayFromString.isEmpty())) {
            Iterator<String> roomIterator = roomPositionArrayFromString.iterator();
            while (roomIterator.hasNext()) {
                String roomId = roomIterator.next();
                // The hash comparison is followed by equals, so only the exact id "0000000000"
                // takes this branch.
                if (roomId.hashCode() == 1419845120 && roomId.equals("0000000000")) {
                    // The default room is listed only while it holds an appliance that is not deleted
                    Intrinsics.checkNotNullExpressionValue(roomId, "i");
                    ArrayList<String> appliancesIdFromRoomId = this.db.getAppliancesIdFromRoomId(roomId);
                    boolean hasValidAppliance = false;
                    if (appliancesIdFromRoomId != null && appliancesIdFromRoomId.size() > 0) {
                        Iterator<String> applianceIterator = appliancesIdFromRoomId.iterator();
                        while (applianceIterator.hasNext()) {
                            String applianceId = applianceIterator.next();
                            String applianceName = this.db.getApplianceName(applianceId);
                            Log.d("WIDGET==", "appName == " + applianceName);
                            // The scan stops at the first name that is neither marker. Names
                            // ["#%@delete", "Fan"] keep the room; ["NA"] alone drops it.
                            if (!Intrinsics.areEqual(applianceName, "#%@delete") && !Intrinsics.areEqual(applianceName, "NA")) {
                                hasValidAppliance = true;
                                break;
                            }
                        }
                    }
                    // contains drops any id already added, so each room is listed once, at its
                    // first position.
                    if (!hasValidAppliance || this.roomAllOnAllOffList.contains(roomId)) {
                        continue;
                    }
                } else if (this.roomAllOnAllOffList.contains(roomId)) {
                    continue;
                }
                this.roomAllOnAllOffList.add(roomId);
            }
        }
        Log.d("WIDGET==", "roomAllOnAllOffList in onCreate== " + this.roomAllOnAllOffList);
    }

    @Override
    public void onDataSetChanged() {
        // The host calls this after RoomWidgetProvider notifies the grid; heavy work such as these
        // database reads is allowed here. The steps match onCreate exactly, so the two must be
        // changed together.
        this.roomAllOnAllOffList.clear();
        String roomPosition = this.roomPositionUtil.getRoomPosition();
        Log.d("roomPos=", "roomPosition room ids = " + roomPosition);
        ArrayList<String> roomPositionArrayFromString = this.roomPositionUtil.getRoomPositionArrayFromString(roomPosition);
        Log.d("roomPos=", "roomPosition room ids list = " + roomPositionArrayFromString);
        if (!(roomPositionArrayFromString == null || roomPositionArrayFromString.isEmpty())) {
            Iterator<String> roomIterator = roomPositionArrayFromString.iterator();
            while (roomIterator.hasNext()) {
                String roomId = roomIterator.next();
                if (roomId.hashCode() == 1419845120 && roomId.equals("0000000000")) {
                    // The default room is listed only while it holds an appliance that is not deleted
                    Intrinsics.checkNotNullExpressionValue(roomId, "i");
                    ArrayList<String> appliancesIdFromRoomId = this.db.getAppliancesIdFromRoomId(roomId);
                    boolean hasValidAppliance = false;
                    if (appliancesIdFromRoomId != null && appliancesIdFromRoomId.size() > 0) {
                        Iterator<String> applianceIterator = appliancesIdFromRoomId.iterator();
                        while (applianceIterator.hasNext()) {
                            String applianceId = applianceIterator.next();
                            String applianceName = this.db.getApplianceName(applianceId);
                            Log.d("WIDGET==", "appName in onDataSetChanged == " + applianceName);
                            if (!Intrinsics.areEqual(applianceName, "#%@delete") && !Intrinsics.areEqual(applianceName, "NA")) {
                                hasValidAppliance = true;
                                break;
                            }
                        }
                    }
                    if (!hasValidAppliance || this.roomAllOnAllOffList.contains(roomId)) {
                        continue;
                    }
                } else if (this.roomAllOnAllOffList.contains(roomId)) {
                    continue;
                }
                this.roomAllOnAllOffList.add(roomId);
            }
        }
        Log.d("WIDGET==", "roomAllOnAllOffList in onDataChanged == " + this.roomAllOnAllOffList);
    }

    @Override
    public int getCount() {
        // Zero makes the host show the empty view set by RoomWidgetProvider.
        Log.d("WidgetFactory", "Room count : " + this.roomAllOnAllOffList.size());
        return this.roomAllOnAllOffList.size();
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position; any position past the end maps to 0.
        return i < this.roomAllOnAllOffList.size() ? (long) i : 0;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        Log.d("WidgetFactory", "Initializing View : " + i);
        RemoteViews remoteViews = new RemoteViews(this.applicationContext.getPackageName(), R.layout.room_widget_list_item);
        // The host asks only for positions below getCount, which keeps the index within the list.
        remoteViews.setTextViewText(R.id.scene_name_tv, StringExtensionsKt.toSentenceCase(this.db.getRoomNameFromRoomId(this.roomAllOnAllOffList.get(i))));
        RoomData roomData = this.db.getRoomData(this.roomAllOnAllOffList.get(i));
        boolean isConnected = false;
        // An image flag of 0 looks up a bundled drawable in the Constants room image map, where a
        // missing key throws at checkNotNull; a flag of 1 loads imageDetail with Glide; any other
        // value leaves the layout's image unchanged.
        if (roomData.getImageFromGallery() == 0) {
            Integer imageResource = Constants.Companion.getRoomImageMap().get(roomData.getImageDetail());
            Intrinsics.checkNotNull(imageResource);
            remoteViews.setImageViewResource(R.id.scene_image_iv, imageResource.intValue());
        } else if (roomData.getImageFromGallery() == 1) {
            // The network load is skipped when there is no connection, and the placeholder image
            // is used instead.
            if (NetworkConnectionDetector.Companion.getConnectivityStatus(this.applicationContext) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                isConnected = true;
            }
            if (isConnected) {
                try {
                    // submit(512, 512).get() blocks until Glide delivers the bitmap; that is
                    // acceptable because getViewAt may do long-running work off the main thread.
                    Bitmap loadedImage = Glide.with(this.applicationContext).asBitmap().load(roomData.getImageDetail()).submit(512, 512).get();
                    Intrinsics.checkNotNullExpressionValue(loadedImage, "with(applicationContext)\u2026                   .get()");
                    remoteViews.setImageViewBitmap(R.id.scene_image_iv, loadedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                    remoteViews.setImageViewResource(R.id.scene_image_iv, R.drawable.add_image_button_light);
                }
            } else {
                remoteViews.setImageViewResource(R.id.scene_image_iv, R.drawable.add_image_button_light);
            }
        }
        // The fill-in extras merge into RoomWidgetProvider's ACTION_TOAST template, so a tap
        // broadcasts this room id together with "ALL_ON".
        Intent allOnIntent = new Intent();
        RoomWidgetProvider.Companion companion = RoomWidgetProvider.Companion;
        allOnIntent.putExtra(companion.getALL_ON_OFF_VALUE(), "ALL_ON");
        allOnIntent.putExtra(companion.getEXTRA_STRING(), this.roomAllOnAllOffList.get(i));
        remoteViews.setOnClickFillInIntent(R.id.room_all_on_btn, allOnIntent);
        Intent allOffIntent = new Intent();
        allOffIntent.putExtra(companion.getALL_ON_OFF_VALUE(), "ALL_OFF");
        allOffIntent.putExtra(companion.getEXTRA_STRING(), this.roomAllOnAllOffList.get(i));
        // The off button differs from the on button only by the "ALL_OFF" value.
        remoteViews.setOnClickFillInIntent(R.id.room_all_off_btn, allOffIntent);
        return remoteViews;
    }
}
