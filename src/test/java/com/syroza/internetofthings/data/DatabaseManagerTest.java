package com.syroza.internetofthings.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.syroza.internetofthings.database.DatabaseHelper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.FingerprintModel;
import com.syroza.internetofthings.models.GuestData;
import com.syroza.internetofthings.models.LinkedAccountsModel;
import com.syroza.internetofthings.models.LockSettingsModel;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.models.TimeBoundModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The local store as the app opens it: new DatabaseManager(context) over DatabaseHelper's
 * mobisuite.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    private Application app;
    private DatabaseManager db;

    @Before
    public void open() throws Exception {
        forgetHelper();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(app);
    }

    @After
    public void close() throws Exception {
        forgetHelper();
    }

    // DatabaseHelper keeps its first instance for the whole process; each test starts with a
    // fresh application, so the helper is closed and forgotten between tests.
    private static void forgetHelper() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    private SQLiteDatabase sql() {
        return DatabaseHelper.Companion.getInstance(app, "mobisuite.db").getWritableDatabase();
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(sql(), table);
    }

    private void room(String id, String name, String flag) {
        RoomData room = new RoomData();
        room.setRoomId(id);
        room.setName(name);
        room.setFlagSatus(flag);
        db.upsertRoomData(room);
    }

    private void guest(String id, String name, String flag) {
        GuestData guest = new GuestData();
        guest.setGuestId(id);
        guest.setName(name);
        guest.setFlagStatus(flag);
        db.upsertGuest(guest);
    }

    private void appliance(String id, String flag) {
        ContentValues values = new ContentValues();
        values.put("applianceId", id);
        values.put("applianceName", id);
        values.put("flagStatus", flag);
        sql().insertOrThrow("appliancesData", null, values);
    }

    @Test
    public void rowsFlaggedTwoAreHiddenFromExistsChecksAndRemovedByTheDeletes() {
        guest("G1", "Asha", "1000");
        guest("G2", "Ravi", "2000");
        room("R1", "Hall", "10000000");
        room("R2", "Study", "20000000");
        appliance("LI01", "100000");
        appliance("LI02", "200000");

        // Guest names match without case; room names must match exactly.
        assertTrue(db.doesGuestNameExist("asha"));
        assertFalse(db.doesGuestNameExist("Ravi"));
        assertTrue(db.doesRoomNameExist("Hall", "R9"));
        assertFalse(db.doesRoomNameExist("hall", "R9"));
        assertFalse(db.doesRoomNameExist("Study", "R9"));

        db.deleteGuests();
        db.deleteRooms();
        db.deleteAppliances();

        assertEquals(1, count("guestData"));
        assertEquals(1, count("roomData"));
        assertEquals(1, count("appliancesData"));
        assertEquals("Hall", db.getRoomNameFromRoomId("R1"));
        assertEquals("", db.getRoomNameFromRoomId("R2"));
    }

    @Test
    public void logoutEmptiesTheAccountTablesAndOnlyAllDropsLinkedAccounts() {
        room("R1", "Hall", "10000000");
        guest("G1", "Asha", "1000");
        appliance("LI01", "100000");
        LinkedAccountsModel linked = new LinkedAccountsModel();
        linked.setEmail("owner@home.test");
        linked.setLinkedEmail("other@home.test");
        db.upsertLinkAccountsData(linked);

        db.clearTables("LOGOUT");
        assertEquals(0, count("roomData"));
        assertEquals(0, count("guestData"));
        assertEquals(0, count("appliancesData"));
        assertEquals(1, count("linkedAccountsData"));

        db.clearTables("ALL");
        assertEquals(0, count("linkedAccountsData"));
    }

    @Test
    public void lockLightTimesFallBackToNowPlusHoursAsHHmmAcrossMidnight() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone in which it is 21:10:00 right now, so now plus five hours is past midnight.
            long now = System.currentTimeMillis();
            int offset = (int) ((21 * 60 + 10) * 60_000L - now % 86_400_000L);
            TimeZone.setDefault(new SimpleTimeZone(offset, "test"));

            LockSettingsModel missing = db.getLockSettingsData("SL0001");
            assertEquals("2110", missing.getLockLightStartTime());
            assertEquals("0210", missing.getLockLightEndTime());
            assertEquals("0", missing.getLockLightStatus());

            LockSettingsModel stored = new LockSettingsModel();
            stored.setLockLightStartTime("NA");
            stored.setLockLightEndTime("0730");
            stored.setLockLightDuration("30");
            stored.setLockLightStatus("NA");
            db.saveLightSettingsData("SL0002", stored);

            LockSettingsModel read = db.getLockSettingsData("SL0002");
            assertEquals("2110", read.getLockLightStartTime());
            assertEquals("0730", read.getLockLightEndTime());
            assertEquals("0", read.getLockLightStatus());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aTimeBoundFingerprintIsReadBackWithItsTypeAndSlots() {
        FingerprintModel saved = new FingerprintModel();
        saved.setFingerprintName("Cleaner");
        saved.setFingerprintSerialNumber("SL0003");
        saved.setFingerprintType("Time Bound");
        saved.setTimeBoundModel(new ArrayList<>(Arrays.asList(
                new TimeBoundModel("0930", "1130", "1111100"), new TimeBoundModel("1800", "1900", "0000011"))));
        saved.setFingerprint1(true);
        saved.setUserId(7);
        db.saveFingerprintData(saved);

        FingerprintModel listed = db.getFingerprintList("SL0003").get(0);
        assertEquals("Time Bound", listed.getFingerprintType());
        assertEquals(2, listed.getTimeBoundModel().size());
        FingerprintModel edited = db.getFingerprintModel("SL0003", 7);
        assertEquals("Time Bound", edited.copy().getFingerprintType());
        assertEquals("1800", edited.getTimeBoundModel().get(1).getStartTime());
    }

    @Test
    public void makingALightDimmableMarksItsThirdFlagAndKeepsTheRest() {
        appliance("DL01401", "100000");

        // As the module settings save a light newly ticked dimmable.
        db.updateDimmableStatus("DL01401", 1);
        db.updateFlagForAppliance("DL01401", 2, '1');

        assertEquals(1, db.getApplianceDimmableStatus("DL01401"));
        assertEquals("101000", db.getApplianceFlagStatus("DL01401"));
    }
}
