/*
 * Identity transform for joinToString in RoomPositionUtil.makePositionStringFromArrayLst: invoke
 * returns each room id unchanged, and the one shared instance serves every call.
 */
package com.syroza.internetofthings.utility;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class RoomPositionIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final RoomPositionIdentityMapper instance = new RoomPositionIdentityMapper();

    public RoomPositionIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
