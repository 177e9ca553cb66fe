package com.syroza.internetofthings.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheSchemaAtVersion27AndKeepsRowsAcrossOpens() {
        Context context = ApplicationProvider.getApplicationContext();
        DatabaseHelper helper = DatabaseHelper.Companion.getInstance(context, "mobisuite.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(27, db.getVersion());
        assertTrue(context.getDatabasePath("mobisuite.db").exists());

        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : new String[] {DatabaseHelper.TABLE_MASTER, DatabaseHelper.TABLE_PROFILE,
                DatabaseHelper.TABLE_APPLIANCES_DATA, DatabaseHelper.TABLE_ROOM_DATA, DatabaseHelper.TABLE_SCENE_DATA,
                DatabaseHelper.TABLE_SCHEDULE_DATA, DatabaseHelper.TABLE_UI_DATA, DatabaseHelper.TABLE_GUEST_DATA,
                DatabaseHelper.TABLE_LOCATION_RULE_DATA, DatabaseHelper.TABLE_LOCK_DATA, DatabaseHelper.TABLE_PROGRAM,
                DatabaseHelper.TABLE_LINKED_ACCOUNTS_DATA, DatabaseHelper.TABLE_APPLIANCE_WIDGET}) {
            assertTrue(table, tables.contains(table));
        }

        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.KEY_SERIAL_NUMBER, "SN-1");
        row.put(DatabaseHelper.KEY_DEVICE_NAME, "Hall");
        db.insertOrThrow(DatabaseHelper.TABLE_MASTER, null, row);
        helper.close();

        SQLiteDatabase reopened = DatabaseHelper.Companion.getInstance(context, "mobisuite.db").getReadableDatabase();
        try (Cursor c = reopened.query(DatabaseHelper.TABLE_MASTER, new String[] {DatabaseHelper.KEY_DEVICE_NAME},
                DatabaseHelper.KEY_SERIAL_NUMBER + " = ?", new String[] {"SN-1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Hall", c.getString(0));
        }
    }
}
