/*
 * Runs Login.startLoginProcess for an account seeded in DynamoDB. It checks that the profile,
 * module, lamp and room reach SQLite, that the codes service is started and that IoT connects.
 * setUp saves Verification, Profile, Master, ModuleData and Room rows under one per-run email and
 * serial. The login result and any alert both land in results, so the wait ends on whichever comes
 * first, and the first entry must be NAVIGATE. tearDown disconnects because the login leaves the
 * static IoT connection open.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.Login;
import com.syroza.internetofthings.dynamodbMapper.MasterMapper;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.RoomMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sync half of sign-in: once the password matches, Login fetches the account's tables into
 * SQLite, connects to IoT and starts RemoteDataAndWarrantyService, then says NAVIGATE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInSyncTest {
    private final String run = Long.toString(System.nanoTime());
    private final String email = "kiran" + run + "@example.com";
    private final String serial = "zlfm" + run;
    /**
     * "91-9" plus the last nine digits of run gives a ten-digit local number: run
     * "123456789012345" gives "91-9789012345". run must have at least nine characters, or
     * substring throws.
     */
    private final String mobile = "91-9" + run.substring(run.length() - 9);
    private final List<String> results = new ArrayList<>();
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.assumeStandIns();
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        CloudTestSupport.setDeviceId(app, "device-signin");
        CloudTestSupport.onWifi(app);
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);

        // Rows are written through the app's own mapper, so they land in the same tables that
        // Login reads.
        DynamoDBMapper cloud = CloudTestSupport.mapper(app);
        VerificationMapper verification = new VerificationMapper();
        verification.setEmail(email);
        verification.setPassword("Kiran@2024");
        verification.setMobileNumber(mobile);
        cloud.save(verification);
        ProfileMapper profile = new ProfileMapper();
        profile.setMobileNumber(mobile);
        profile.setEmail(email);
        profile.setName("Kiran Das");
        cloud.save(profile);
        MasterMapper master = new MasterMapper();
        master.setEmail(email);
        master.setSerialNumber(serial);
        master.setDevices("2");
        master.setDeviceName("Hall switch");
        master.setMacId("AA:BB:CC:00:00:03");
        master.setActivationStatus("1");
        master.setModuleType("LI02DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00");
        cloud.save(master);
        ModuleDataMapper.LFMData lamp = new ModuleDataMapper.LFMData();
        lamp.setApplianceId("LI01" + serial);
        lamp.setName("Lamp");
        lamp.setType("Light");
        lamp.setDimmableStatus("0");
        ModuleDataMapper module = new ModuleDataMapper();
        module.setEmail(email);
        // The module row's appliance id is "LI" plus the serial, while the lamp's is "LI01" plus
        // the serial.
        module.setApplianceId("LI" + serial);
        module.setSerialNumber(serial);
        module.setLfmData(Collections.singletonList(lamp));
        cloud.save(module);
        RoomMapper room = new RoomMapper();
        room.setEmail(email);
        room.setRoomId("R" + run);
        room.setRoomName("Hall");
        room.setImageDetail("NA");
        room.setApplianceOrder("NA");
        room.setFavourites("NA");
        // The room lists the lamp's appliance id, and the test expects the lamp to carry this
        // room's id after sign-in.
        room.setRoomDevices("LI01" + serial);
        cloud.save(room);
    }

    @After
    public void tearDown() throws Exception {
        new AWSConnectionClassWithFeedback(app).awsDisconnection();
        CloudTestSupport.forgetDatabase();
    }

    @Test
    public void tablesReachSqliteIotConnectsAndCodesServiceStarts() throws Exception {
        Login login = new Login(app);
        login.setMLoginListener(result -> results.add(result));
        // Alerts are stored as their string text, so an alert arriving before the login result
        // becomes results.get(0) and fails the NAVIGATE assertion.
        login.setMAlertListener((twoOptions, resId) -> results.add(app.getString(resId)));
        login.startLoginProcess(email, "Kiran@2024", "parent");

        CloudTestSupport.waitFor("login result", 60000, () -> !results.isEmpty());
        assertEquals("NAVIGATE", results.get(0));
        assertEquals("Kiran Das", db.getCurrentProfileData().getName());
        // The seeded serial must be the only module in SQLite.
        assertEquals(Collections.singletonList(serial), db.getAllSerialNumbers());
        assertEquals("R" + run, db.getSingleAppliance("LI01" + serial).getRoomId());
        assertEquals("Hall", db.getAllRoomDataForRoomId("R" + run).getName());
        boolean codesService = false;
        // getNextStartedService removes each intent as it reads it, so the loop drains every
        // started service and records whether any was RemoteDataAndWarrantyService.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            codesService |= RemoteDataAndWarrantyService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(codesService);
        // This is checked last: the static status is polled until it reads 2, for up to 30 s.
        CloudTestSupport.waitFor("IoT connected", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
    }
}
