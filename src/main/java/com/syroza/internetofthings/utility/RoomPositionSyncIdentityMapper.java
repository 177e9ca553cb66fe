/*
 * Identity transform passed to joinToString by
 * RoomPositionUtil.removeTimestampFromRoomPositionString; invoke returns each remaining room id
 * unchanged, so the ids are written exactly as stored.
 */
package com.syroza.internetofthings.utility;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class RoomPositionSyncIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final RoomPositionSyncIdentityMapper instance = new RoomPositionSyncIdentityMapper();

    public RoomPositionSyncIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
