/*
 * Runs the upload side of sync against the cloud. In the first test a room stored locally is sent
 * by DataSyncingService and read back through the mapper. In the second, a room passed in
 * BatchOperations' second list is removed from SQLite. setUp saves a Verification row in DynamoDB
 * and the matching local profile and phone row, all for a per-run email, with DEVICE as
 * ANDROID_ID. The upload and the flag reset are both polled, because the service works off the
 * test thread.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.BatchOperations;
import com.syroza.internetofthings.dynamodbMapper.RoomMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.utility.DownloadStatusStringUtil;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A row changed on the device (a room renamed while its table is flagged) is uploaded by
 * DataSyncingService, and the device's flag is cleared once the Verification row is updated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSyncServiceTest {
    /**
     * nanoTime makes the email, which is the hash key of the uploaded Room row, new on each run,
     * so a row from an earlier run cannot end the wait below.
     */
    private static final String EMAIL = "ravi" + System.nanoTime() + "@example.com";
    private static final String DEVICE = "device-sync";
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.assumeStandIns();
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        CloudTestSupport.setDeviceId(app, DEVICE);
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);

        VerificationMapper verification = new VerificationMapper();
        verification.setEmail(EMAIL);
        verification.setPassword("pw-46");
        // The cloud number joins country code and local number with a dash: "91" and "9000000046"
        // in the profile below give "91-9000000046". The password matches too.
        verification.setMobileNumber("91-9000000046");
        CloudTestSupport.mapper(app).save(verification);

        Profile profile = new Profile();
        profile.setEmail(EMAIL);
        profile.setPassword("pw-46");
        profile.setMobileNumber("9000000046");
        profile.setCountryCode("91");
        profile.setRollId(1);
        profile.setCurrentDeviceId(DEVICE);
        profile.setFlagStatus("0000000");
        db.upsertProfileData(profile);
        CloudTestSupport.phoneRow(db, DEVICE);
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.forgetDatabase();
    }

    @Test
    public void changedRoomIsUploadedAndFlagCleared() throws Exception {
        RoomData room = new RoomData();
        room.setRoomId("R0000000001");
        room.setName("Study");
        room.setFlagSatus("10000000");
        db.upsertRoomData(room);
        // Records "roomData" in the download status through DownloadStatusStringUtil before the
        // service starts.
        new DownloadStatusStringUtil().updateDownloadStatus(db, new ArrayList<>(Collections.singletonList("roomData")));

        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        Robolectric.buildService(DataSyncingService.class).create().startCommand(0, 1);

        // load returns null until the row exists, so the wait ends on the first read that finds
        // hash key EMAIL with range key R0000000001.
        CloudTestSupport.waitFor("room in DynamoDB", 30000,
                () -> CloudTestSupport.mapper(app).load(RoomMapper.class, EMAIL, "R0000000001") != null);
        RoomMapper uploaded = CloudTestSupport.mapper(app).load(RoomMapper.class, EMAIL, "R0000000001");
        assertEquals("Study", uploaded.getRoomName());
        // The phone row's flag must come back to eleven zeros, the value phoneRow wrote in setUp.
        CloudTestSupport.waitFor("flag cleared", 30000, () -> "00000000000".equals(db.getDeviceIdDownloadFlag(DEVICE)));
    }

    @Test
    public void roomDeletedOnThePhoneLeavesTheLocalStoreWhenOnlyDeletesAreSent() {
        RoomData room = new RoomData();
        room.setRoomId("R0000000002");
        room.setName("Store");
        room.setFlagSatus("20000000");
        db.upsertRoomData(room);

        // No service is involved here: the batch is built and sent directly, with an empty first
        // list and "Room" in the second. blockingFirst holds the test thread until the Observable
        // emits its first value.
        String result = new BatchOperations(app, new ArrayList<>(), new ArrayList<>(Collections.singletonList("Room")))
                .generateAndSendBatches().blockingFirst();

        assertEquals("SUCCESS", result);
        // R0000000002 was saved with a flag starting with 2, and getDistinctRoomIds(2) now returns
        // no room.
        assertTrue(db.getDistinctRoomIds(2).isEmpty());
    }
}
