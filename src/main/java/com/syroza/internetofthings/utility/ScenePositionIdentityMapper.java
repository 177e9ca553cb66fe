/*
 * Identity transform for joinToString in ScenePositionUtil.getScenePosition when no order is
 * stored: invoke returns each scene id unchanged, written verbatim.
 */
package com.syroza.internetofthings.utility;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ScenePositionIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final ScenePositionIdentityMapper instance = new ScenePositionIdentityMapper();

    public ScenePositionIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
