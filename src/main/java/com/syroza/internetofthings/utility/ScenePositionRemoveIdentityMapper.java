/*
 * Identity transform passed to joinToString by
 * ScenePositionUtil.removeTimestampFromScenePositionString; invoke returns each remaining scene id
 * unchanged, so the ids are rejoined exactly as stored.
 */
package com.syroza.internetofthings.utility;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ScenePositionRemoveIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final ScenePositionRemoveIdentityMapper instance = new ScenePositionRemoveIdentityMapper();

    public ScenePositionRemoveIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
