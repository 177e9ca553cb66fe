package com.syroza.internetofthings.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import pb.Intrinsics;

public final class RoomWidgetRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context applicationContext = getApplicationContext();
        Intrinsics.d(applicationContext, "applicationContext");
        return new RoomWidgetRemoteViewFactory(applicationContext);
    }
}
