/*
 * Gives the room widget's grid a new RoomWidgetRemoteViewFactory bound to the application context;
 * RoomWidgetProvider points each widget's remote adapter at this service.
 */
package com.syroza.internetofthings.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;

public final class RoomWidgetRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        return new RoomWidgetRemoteViewFactory(applicationContext);
    }
}
