/*
 * Keeps the stored comma-separated room order (the "roomPosition" UI-data value, "NA" when empty)
 * in step with the room timestamps the database lists, which serve as room ids, and feeds that
 * order to sorting. getRoomPosition compares the two, writes any corrected string through
 * updateRoomPosStrAndSetFlag and returns it. getRoomPositionArrayFromString parses the string for
 * every branch and for RoomComparator. removeTimestampFromRoomPositionString drops one id when a
 * room is deleted. RoomComparator calls getRoomPosition once when it is built, so building one may
 * write to the database, and later changes are not seen by that comparator.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.models.UiDataModel;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class RoomPositionUtil {

    private final DatabaseManager dbManager;
    private final String logTag = "roomPosition==";

    public RoomPositionUtil(final DatabaseManager dbManagerParam) {
        dbManager = dbManagerParam;
    }

    public final DatabaseManager getDbManager() {
        return dbManager;
    }

    /**
     * Joins with commas, with no prefix, suffix or truncation (limit -1), and mutates its
     * argument: the first "0000000000" entry, if any, is moved to the end, so [A, 0000000000, B]
     * gives "A,B,0000000000".
     */
    private final String makePositionStringFromArrayLst(final ArrayList<String> arrayLst) {
        if (arrayLst.contains("0000000000")) {
            arrayLst.remove("0000000000");
            arrayLst.add("0000000000");
        }
        return CollectionsKt.joinToString(arrayLst, ",", "", "", -1,
                    "...", RoomPositionIdentityMapper.instance);
    }

    /**
     * If updateUiDataFor reports fewer than one row changed, a whole new UiDataModel row holding
     * the string is inserted, and then the UI status flag is set to 1; the flag is set only on
     * that insert path.
     */
    private final void updateRoomPosStrAndSetFlag(String posStrToUpdate) {
        // Read only for the log line below, so the log shows the values before this write.
        final UiDataModel uiModel = dbManager.getAllUIData();

        Log.e("ui===", "in RoomPositionUtil() updateRoomPosStrAndSetFlag() " +
                "roomPos = " + uiModel.getRoomPositions() + " scenePos = " + uiModel.getScenePositions());

        final int response = dbManager.updateUiDataFor("roomPosition", posStrToUpdate, 0);
        if (response < 1) {
            Log.e("ui==", "TABLE UI DATA IS NOT CREATED.. CREATE IT");
            // The last two model arguments keep their defaults.
            dbManager.upsertUiData(new UiDataModel(
                dbManager.getCurrentDeviceId(), "NA", posStrToUpdate,
                "Sunset Flat", "2GRID",
                "2GRID", 1,
                1, 1));
            dbManager.updateFlagForUiStatus(1);
        }
    }
    /**
     * Example: database [A,B,C] and stored "B,D,A": matching strips A and B, leaving stale [D] and
     * new [C]; the last branch turns [B,D,A] into [B,A], appends C, and stores and returns
     * "B,A,C". Stored order is kept and new ids go to the end.
     */
    public final String getRoomPosition() {
        final ArrayList<String> roomTsArrList = dbManager.getAllRoomTimestampList();
        final String roomPosStr = dbManager.getStringUiDataFor("roomPosition");
        String posStrToUpdate;

        // No rooms and no stored order: nothing to write.
        if (roomTsArrList.size() == 0 && Intrinsics.areEqual(roomPosStr,"NA") ) {
                return roomPosStr;
        } else if (roomTsArrList.size() == 0 && !Intrinsics.areEqual(roomPosStr,"NA") ) {
                Log.e(logTag, "in RoomPositionUtil of getRoomPosition() ROOM IS NOT PRESENT IN DB BUT PRESENT IN POSITION STRING SO, " +
                        "UPDATE STRING AND SET FLAG posStrToUpdate = "+ "NA");
                // No rooms but an order is stored: reset it to "NA".
                posStrToUpdate = "NA";
                updateRoomPosStrAndSetFlag(posStrToUpdate);

                return posStrToUpdate;
        } else if (roomTsArrList.size() > 0 && Intrinsics.areEqual(roomPosStr,"NA") ) {
                // Rooms but no stored order: the order follows the database list.
                posStrToUpdate = makePositionStringFromArrayLst(roomTsArrList);
                Log.e(logTag, "in RoomPositionUtil of getRoomPosition() ROOM IS PRESENT IN DB BUT NOT IN POSITION STRING SO, " +
                        "MAKE AND UPDATE STRING AND SET FLAG posStrToUpdate = " + posStrToUpdate);

                updateRoomPosStrAndSetFlag(posStrToUpdate);
                return posStrToUpdate;

        } else if (roomTsArrList.size() > 0 && !Intrinsics.areEqual(roomPosStr,"NA") ) {
            // both are not empty
            final ArrayList<String> existingRoomPosArr = getRoomPositionArrayFromString(roomPosStr);
            // copy array to prevent concurrent modification exception
            final ArrayList<String> tempRoomTsArrList = new ArrayList<>();
            tempRoomTsArrList.addAll(roomTsArrList.subList(0, roomTsArrList.size()));

            // Each match removes one copy from both sides. Afterwards existingRoomPosArr holds
            // stored ids with no database match (stale), and tempRoomTsArrList holds database ids
            // missing from the string (new). An id listed twice in the database but once in the
            // string leaves one copy as new.
            for (String ts : roomTsArrList) {
                if (existingRoomPosArr.contains(ts)) {
                    existingRoomPosArr.remove(ts);
                    tempRoomTsArrList.remove(ts);
                    Log.e("rrr==", "remove "+ts);
                }
            }
            // Same ids on both sides: the stored string is returned untouched, with no write.
            if (existingRoomPosArr.isEmpty() && tempRoomTsArrList.isEmpty()) {
                return roomPosStr;
            } else {
                if (existingRoomPosArr.size() > 0 && tempRoomTsArrList.size() == 0) {
                    // some wrong timestamps are present in position string so remove it from string and update it
                    final ArrayList<String> rmPosArr = getRoomPositionArrayFromString(roomPosStr);
                    final ArrayList<String> updatedArr = new ArrayList<>();

                    if (rmPosArr.size() > 0) {
                        updatedArr.addAll(rmPosArr);
                        for (String ps : existingRoomPosArr) {
                            // One copy is dropped for each leftover entry, so ids still in the database stay.
                            updatedArr.remove(ps);
                        }
                    } else {
                        updatedArr.add("NA");
                    }
                    // make string from updated array
                    posStrToUpdate = makePositionStringFromArrayLst(updatedArr);
                    Log.e(logTag, "in RoomPositionUtil of getRoomPosition() after sync with roomTs in db " +
                            "posStrToUpdate = " + posStrToUpdate);
                    updateRoomPosStrAndSetFlag(posStrToUpdate);
                    return posStrToUpdate;
                } else if (existingRoomPosArr.size() == 0 && tempRoomTsArrList.size() > 0) {
                    // some correct timestamps present in db are not present in position string so add it
                    final ArrayList<String> rmPosArr = getRoomPositionArrayFromString(roomPosStr);

                    // New ids are appended after the stored order, in database order.
                    rmPosArr.addAll(tempRoomTsArrList);
                    posStrToUpdate = makePositionStringFromArrayLst(rmPosArr);
                    Log.e(logTag, "in RoomPositionUtil of getRoomPosition() SOME TS PRESENT IN DB BUT NOT IN POS STRING SO APPEND IT AND UPDATE STRING ");
                    Log.e(logTag, "in RoomPositionUtil of getRoomPosition() existing roomPosArr = " + existingRoomPosArr +
                            " AND tempRoomTsArrList = " + tempRoomTsArrList);
                    updateRoomPosStrAndSetFlag(posStrToUpdate);
                    return posStrToUpdate;
                } else if (existingRoomPosArr.size() > 0 && tempRoomTsArrList.size() > 0) {
                    final ArrayList<String> rmPosArr = getRoomPositionArrayFromString(roomPosStr);

                    // Each stale entry removes one copy, so an id stored twice and stale twice is
                    // fully removed.
                    for (String rts : existingRoomPosArr) {
                        if (rmPosArr.contains(rts)) {
                            rmPosArr.remove(rts);
                        }
                    }
                    rmPosArr.addAll(tempRoomTsArrList);
                    // make string from updated array
                    posStrToUpdate = makePositionStringFromArrayLst(rmPosArr);
                    Log.e(logTag, "in RoomPositionUtil of getRoomPosition() SOME MISS MATCH FOUND REMOVE AND ADD TS " +
                                    "posStrToUpdate = " + posStrToUpdate);

                    updateRoomPosStrAndSetFlag(posStrToUpdate);
                    return posStrToUpdate;
                }
            }
        }
        return "NA";
    }

    /**
     * "" or "NA" gives an empty list, and a single id gives a one-item list. Otherwise the string
     * is split on commas with empty pieces kept, so "A,,B" gives [A, "", B]; limit 0 means no cap
     * on pieces. Callers remove from and add to the result.
     */
    public final ArrayList<String> getRoomPositionArrayFromString(String roomPosString) {
        ArrayList<String> posStrArr;
        if ((roomPosString.length()==0) || Intrinsics.areEqual(roomPosString, "NA")) {
            posStrArr = new ArrayList<>();
        } else {
            if ((StringsKt.contains(roomPosString, ",", false))) {
                posStrArr = (ArrayList<String>) StringsKt.split(roomPosString, new String[]{","}, false, 0);
            } else {
                posStrArr = CollectionsKt.arrayListOf(roomPosString);
            }
        }

        Log.e(logTag, "in getRoomPositionArrayFromString() roomPosString = "+roomPosString+"  posStrArr = "+posStrArr);

        return posStrArr;
    }

    /**
     * Returns without writing when the id is absent, and writes "NA" once the last id goes. It
     * writes through updateUiDataFor alone, with no insert fallback, and keeps the remaining order
     * without moving "0000000000".
     */
    public final void removeTimestampFromRoomPositionString(String deletedRoomTs) {
        final String roomPosStr = dbManager.getStringUiDataFor("roomPosition");
        final ArrayList<String> rmPosArr = getRoomPositionArrayFromString(roomPosStr);

        if (!(rmPosArr.size() > 0 && rmPosArr.contains(deletedRoomTs))) return;

        rmPosArr.remove(deletedRoomTs);
        final String posStrToUpdate;

        if (rmPosArr.size() == 0) {
            posStrToUpdate = "NA";
        } else {
            posStrToUpdate = CollectionsKt.joinToString(rmPosArr, ",", "", "", -1, "...", RoomPositionSyncIdentityMapper.instance);
        }

        Log.e(logTag, "RoomPositionUtil removeTimestampFromRoomPositionString  deletedRoomTs = " + deletedRoomTs +
                                " rmPosTsStringToUpdate = " + posStrToUpdate);

        dbManager.updateUiDataFor("roomPosition", posStrToUpdate, 0);
    }

    /**
     * Orders rooms by the index of their id in the room order, parsed once at construction.
     */
    public static final class RoomComparator implements Comparator<RoomData> {

        private final ArrayList<String> roomPositionArray;
        private final RoomPositionUtil rpu;

        public RoomComparator(DatabaseManager db) {
            rpu = new RoomPositionUtil(db);
            roomPositionArray = rpu.getRoomPositionArrayFromString(rpu.getRoomPosition());
        }

        @Override
        public int compare(RoomData room1, RoomData room2) {
            // indexOf gives -1 for ids not listed, so those rooms sort before every listed room
            // and tie with each other; for an "NA" order every pair compares equal.
            int room1Position = roomPositionArray.indexOf(room1.getRoomId());
            int room2Position = roomPositionArray.indexOf(room2.getRoomId());
            return Intrinsics.compare(room1Position, room2Position);
        }

    }
}
