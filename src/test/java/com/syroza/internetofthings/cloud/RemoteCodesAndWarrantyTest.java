/*
 * Runs RemoteDataAndWarrantyService against a module with one configured TV and checks SQLite and
 * DynamoDB once the service has stopped itself. setUp first puts the phone on Wi-Fi. It then
 * stores locally a profile, a module and its TV appliance, the last two with nonzero flags, and
 * saves in DynamoDB the IR code set for the TV's brand and codeset. The test waits for the
 * self-stop and asserts that the codes are stored, both flags read zero and the Warranty row names
 * the account.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.TVMapper;
import com.syroza.internetofthings.dynamodbMapper.WarrantyMapper;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The service downloads the IR codes of a configured TV's brand and codeset, writes the
 * module's Warranty row, clears both flags and stops itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteCodesAndWarrantyTest {
    /**
     * A per-test suffix for the email, serial and brand, so the TV code row and the Warranty row
     * are new on each run and earlier rows cannot satisfy the assertions.
     */
    private final String run = Long.toString(System.nanoTime());
    private final String email = "tara" + run + "@example.com";
    private final String serial = "zwrl" + run;
    private final String brand = "Brand" + run;
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.assumeStandIns();
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Set before the service starts, so the Wi-Fi state the background jobs require is already
        // reported.
        CloudTestSupport.onWifi(app);
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);
        Profile profile = new Profile();
        profile.setEmail(email);
        profile.setRollId(1);
        db.upsertProfileData(profile);
        Master master = new Master();
        master.setSerialNumber(serial);
        master.setModuleType("LI00DL00FA00PM00WR01WL00ML00CM00SS00RG00LK00");
        master.setFlagStatus("00001");
        // This master flag "00001" must read "00000" after the service, and the appliance's "001"
        // below must read "000".
        db.upsertMasterData(master);
        ApplianceData tv = new ApplianceData();
        tv.setSerialNumber(serial);
        tv.setApplianceId("WR01" + serial);
        tv.setApplianceType("TV");
        tv.setBrand(brand);
        tv.setCodeset("T101");
        tv.setFlagStatus("001");
        db.upsertApplianceData(tv);

        TVMapper.TVData power = new TVMapper.TVData();
        power.setFunction("POWER");
        power.setRawData("0016,0016,0040");
        // The raw data holds three comma-separated values, matching the length "3".
        power.setRawDataLength("3");
        TVMapper codes = new TVMapper();
        codes.setBrand(brand);
        codes.setCodeset("T101");
        codes.setFrequencyy("38000");
        codes.setDataType("RAW");
        codes.setTvData(Collections.singletonList(power));
        CloudTestSupport.mapper(app).save(codes);
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.forgetDatabase();
    }

    @Test
    public void codesAndWarrantyAreSyncedThenTheServiceStops() throws Exception {
        ServiceController<RemoteDataAndWarrantyService> service =
                Robolectric.buildService(RemoteDataAndWarrantyService.class).create().startCommand(0, 1);

        // isStoppedBySelf turns true only once the service calls stopSelf, so the assertions below
        // run after its work ends. The wait lasts up to 40 s.
        CloudTestSupport.waitFor("service stopped", 40000, () -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(db.checkIfDataPresentInRemoteData("TV", brand, "T101"));
        assertEquals("000", db.getSingleAppliance("WR01" + serial).getFlagStatus());
        assertEquals("00000", db.getMasterFlag(serial));
        // The Warranty row is loaded by the serial alone.
        WarrantyMapper warranty = CloudTestSupport.mapper(app).load(WarrantyMapper.class, serial);
        assertEquals(email, warranty.getEmail());
    }
}
