/*
 * Supplies the rows of the scene grid. sceneIdList is built by onCreate and onDataSetChanged from
 * ScenePositionUtil's scene data, with duplicate ids dropped and first-seen order kept. getCount
 * and getViewAt then read that list. Each row looks up its name and image through DatabaseManager
 * and attaches a fill-in intent carrying the scene id, which the provider's template turns into an
 * ACTION_TOAST broadcast.
 */
package com.syroza.internetofthings.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.SceneData;
import com.syroza.internetofthings.utility.Constants;
import com.syroza.internetofthings.utility.ScenePositionUtil;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SceneWidgetRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context applicationContext;
    private final DatabaseManager db;
    private final ScenePositionUtil scenePositionUtil;
    /**
     * Grid position equals list index, so the list order is the display order.
     */
    private ArrayList<String> sceneIdList;

    public SceneWidgetRemoteViewFactory(Context applicationContext) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        this.applicationContext = applicationContext;
        this.db = new DatabaseManager(applicationContext);
        scenePositionUtil = new ScenePositionUtil(db);
        sceneIdList = new ArrayList<String>();
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public int getCount() {
        // A count of 0 here makes the provider's empty-view text show.
        Log.d("WidgetFactory", "Scene count : " + sceneIdList.size());
        return  sceneIdList.size();
    }

    public final DatabaseManager getDb() {
        return db;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, and an out-of-range position maps to 0.
        return position < sceneIdList.size() ? position : 0;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    public final ArrayList<String> getSceneIdList() {
        return sceneIdList;
    }

    public final ScenePositionUtil getScenePositionUtil() {
        return scenePositionUtil;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d("WidgetFactory", "Initializing View : "+position);
        RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.scene_widget_list_item);

        // get(position) throws if the position is beyond the list, so the list must not shrink
        // between getCount and getViewAt.
        views.setTextViewText(R.id.scene_name_text_view, db.getSceneNameFromSceneId(sceneIdList.get(position)));

        String sceneImage = db.getSceneImageFromSceneId(sceneIdList.get(position));
        Integer sceneImageResId = Constants.Companion.getSceneRoundedImageMap().get(sceneImage);

        // A key missing from the image map gives null, and the layout's default image then stays.
        if (sceneImageResId != null) {

            views.setImageViewResource(R.id.scene_image_view, sceneImageResId);

        }
        Intent fillInIntent = new Intent();
        fillInIntent.setAction(SceneWidgetProvider.Companion.getACTION_TOAST());
        // The scene id extra is what the provider's onReceive reads back to know which scene was
        // tapped.
        fillInIntent.putExtra(SceneWidgetProvider.Companion.getEXTRA_STRING(), sceneIdList.get(position));
        views.setOnClickFillInIntent(R.id.scene_widget_item_root, fillInIntent);
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onCreate() {
        // Clearing first stops repeated rebuilds from adding entries, and contains() removes
        // duplicates, so ids a, b, a become a, b.
        sceneIdList.clear();
        ArrayList<SceneData> sceneDataList = this.scenePositionUtil.getSceneDataList();
        if ((sceneDataList != null && !sceneDataList.isEmpty())) {
            for (SceneData data : sceneDataList) {
                if (!sceneIdList.contains(data.getSceneId())) {
                    sceneIdList.add(data.getSceneId());
                }

            }
        }
        Log.d("WIDGET==", "sceneIdList in onCreate== "+sceneIdList);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDataSetChanged() {
        // Runs after the provider calls notifyAppWidgetViewDataChanged, and a null or empty scene
        // list leaves the grid empty.
        ArrayList<SceneData> sceneDataList = this.scenePositionUtil.getSceneDataList();
        sceneIdList.clear();
        if ((sceneDataList != null && !sceneDataList.isEmpty())) {
            for (SceneData data : sceneDataList) {
                if (!sceneIdList.contains(data.getSceneId())) {
                    sceneIdList.add(data.getSceneId());
                }
            }
        }
        Log.d("WIDGET==", "sceneIdList in onDataChanged == "+sceneIdList);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The replacement list is used until the next onCreate or onDataSetChanged clears and refills
     * it.
     */
    public final void setSceneIdList(ArrayList<String> sceneIdList) {
        Intrinsics.checkNotNullParameter(sceneIdList, "<set-?>");
        this.sceneIdList = sceneIdList;
    }
}
