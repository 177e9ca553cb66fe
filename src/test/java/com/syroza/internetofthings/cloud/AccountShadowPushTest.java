/*
 * Checks that a desired-state message published for this device on the account's shadow ends with
 * DataSyncingService started and the message's value stored as the device's download flag. setUp
 * gives the local store a profile whose current device is DEVICE and that phone's row, and sets
 * ANDROID_ID to the same id. The test connects to IoT and publishes as another device would, using
 * a thing name equal to EMAIL with '@' and '.' dropped. It then runs the main looper until the
 * started service shows up.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another device's change arrives as an update/delta of the account shadow
 * ($aws/things/<email>/shadow/update/delta); the flag for this device is merged and the sync
 * service started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountShadowPushTest {
    /**
     * A per-run suffix, so the email and the thing name built from it differ between runs against
     * the same cloud tables.
     */
    private static final String RUN = Long.toString(System.nanoTime());
    private static final String EMAIL = "meera" + RUN + "@example.com";
    private static final String DEVICE = "device-push";
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.assumeStandIns();
        // The test is also skipped when HostSettings has no IoT host, because it needs a live MQTT
        // connection on top of the DynamoDB and Cognito hosts.
        Assume.assumeTrue(HostSettings.get("iot", null) != null);
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        CloudTestSupport.setDeviceId(app, DEVICE);
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);
        Profile profile = new Profile();
        profile.setEmail(EMAIL);
        profile.setRollId(1);
        profile.setCurrentDeviceId(DEVICE);
        db.upsertProfileData(profile);
        CloudTestSupport.phoneRow(db, DEVICE);
    }

    @After
    public void tearDown() throws Exception {
        // The connection status is a static field, so disconnecting here keeps a connected state
        // from carrying into the next test.
        new AWSConnectionClassWithFeedback(app).awsDisconnection();
        CloudTestSupport.forgetDatabase();
    }

    @Test
    public void deltaOnAccountShadowStartsSync() throws Exception {
        AWSConnectionClassWithFeedback connection = new AWSConnectionClassWithFeedback(app);
        connection.awsConnection("");
        // Polls the static statusIOTconnection until it reads 2, for up to 30 s.
        CloudTestSupport.waitFor("MQTT connected", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        Thread.sleep(1500); // the delta subscription is made right after Connected

        // another device of the account marks the room table changed for this device
        connection.publishToTopic("meera" + RUN + "examplecom", "{\"state\":{\"desired\":{\"" + DEVICE + "\":\"00001000000\"}}}")
                .subscribe(s -> { }, Throwable::printStackTrace);

        // peekNextStartedService looks at the intent without removing it. waitFor runs the main
        // looper between checks, so Rx work observed there gets to run.
        CloudTestSupport.waitFor("sync service started", 20000, () -> {
            Intent next = shadowOf(app).peekNextStartedService();
            return next != null && DataSyncingService.class.getName().equals(next.getComponent().getClassName());
        });
        // The desired value for DEVICE, "00001000000", is now the phone row's download flag,
        // replacing the eleven zeros that phoneRow wrote.
        assertEquals("00001000000", db.getDeviceIdDownloadFlag(DEVICE));
    }
}
