/*
 * Identity transform for joinToString in the branch of ScenePositionUtil.getScenePosition that
 * drops stale ids and appends new ones; invoke returns each id unchanged.
 */
package com.syroza.internetofthings.utility;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ScenePositionSyncIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final ScenePositionSyncIdentityMapper instance = new ScenePositionSyncIdentityMapper();

    public ScenePositionSyncIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
