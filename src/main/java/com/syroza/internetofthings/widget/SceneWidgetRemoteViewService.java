/*
 * Gives each collection binding a new SceneWidgetRemoteViewFactory built with the application
 * context, and the incoming intent, including its widget id, is not read.
 */
package com.syroza.internetofthings.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;

/**
 * The service which provides the factory to be bound to the collection service.
 */
public final class SceneWidgetRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        return new SceneWidgetRemoteViewFactory(applicationContext);

    }
}
