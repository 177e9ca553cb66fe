/*
 * Groups a room's name and id with a map from string keys to lists of ApplianceData. All three
 * values are kept non-null: the three-argument constructor and every setter check for null. The
 * no-argument constructor passes mask 7, so the mask constructor supplies two empty strings and a
 * new empty HashMap.
 */
package com.syroza.internetofthings.models;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RoomApplianceGroup {
    private String roomName;
    private String roomId;
    private HashMap<String, ArrayList<ApplianceData>> applianceGroups;

    public RoomApplianceGroup() {
        this(null, null, null, 7, null);
    }

    public RoomApplianceGroup(String roomName, String roomId, HashMap<String, ArrayList<ApplianceData>> applianceGroups) {
        Intrinsics.checkNotNullParameter(roomName, "roomName");
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        Intrinsics.checkNotNullParameter(applianceGroups, "applianceGroups");
        this.roomName = roomName;
        this.roomId = roomId;
        this.applianceGroups = applianceGroups;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public RoomApplianceGroup(String roomName, String roomId, HashMap applianceGroups, int mask, DefaultConstructorMarker marker) {
        // The marker is not read; each set bit defaults one argument. Mask 4, for example, keeps
        // the given name and id and starts with an empty map.
        this((mask & 1) != 0 ? "" : roomName,
                (mask & 2) != 0 ? "" : roomId,
                (mask & 4) != 0 ? new HashMap() : applianceGroups);
    }

    /**
     * Returns the live map rather than a copy, so adding or removing groups through it changes
     * this room.
     */
    public HashMap<String, ArrayList<ApplianceData>> getApplianceGroups() {
        return this.applianceGroups;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setApplianceGroups(HashMap<String, ArrayList<ApplianceData>> applianceGroups) {
        Intrinsics.checkNotNullParameter(applianceGroups, "<set-?>");
        this.applianceGroups = applianceGroups;
    }

    public void setRoomId(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "<set-?>");
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        Intrinsics.checkNotNullParameter(roomName, "<set-?>");
        this.roomName = roomName;
    }
}
