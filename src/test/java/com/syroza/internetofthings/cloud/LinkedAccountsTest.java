/*
 * Drives LinkAccountOperation with a child account seeded in DynamoDB and a parent profile in
 * SQLite. It then checks the cloud Linked_Accounts and Profile rows and the local link table. link
 * starts the operation with the child's email and a password, then waits for the first result
 * handed to the listener, stored as operation and result joined by a colon. setUp sets the device
 * id and the Bluetooth adapter name because the operation runs on this phone. One test clears that
 * name to cover a phone without one.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation;
import com.syroza.internetofthings.dynamodbMapper.LinkedAccountMapper;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Linking another account (its Verification password checked, its Profile given this
 * parent) writes the Linked_Accounts row and keeps the link locally; a wrong password links
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkedAccountsTest {
    /**
     * These are instance fields, not static. JUnit makes a new instance for each test, so each
     * test links a fresh pair of emails and never meets another test's Linked_Accounts row.
     */
    private final String PARENT = "parent" + System.nanoTime() + "@example.com";
    private final String CHILD = "child" + System.nanoTime() + "@example.com";
    private static final String DEVICE = "device-link";
    private Application app;
    private DatabaseManager db;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.assumeStandIns();
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        CloudTestSupport.setDeviceId(app, DEVICE);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().setName("Hall phone");
        new EmailUtil().emailFormat();
        db = new DatabaseManager(app);
        Profile parent = new Profile();
        parent.setEmail(PARENT);
        parent.setRollId(1);
        parent.setCurrentDeviceId(DEVICE);
        db.upsertProfileData(parent);

        VerificationMapper verification = new VerificationMapper();
        verification.setEmail(CHILD);
        verification.setPassword("child-pw");
        // The child's Verification and Profile rows share this mobile number, and the Profile row
        // is loaded back by this number together with the email.
        verification.setMobileNumber("91-9000000008");
        CloudTestSupport.mapper(app).save(verification);
        ProfileMapper profile = new ProfileMapper();
        profile.setMobileNumber("91-9000000008");
        profile.setEmail(CHILD);
        profile.setName("Child");
        CloudTestSupport.mapper(app).save(profile);
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.forgetDatabase();
    }

    private void link(String password) throws InterruptedException {
        LinkAccountOperation operation = new LinkAccountOperation(app);
        // Each result is appended, so results.get(0) is the first one the operation reports.
        operation.setMLinkedAccountResultListener((op, result) -> results.add(op + ":" + result));
        operation.fetchVerificationTableForChild(CHILD, password, "Kids", "link", PARENT);
        // Waits up to 20 s. An operation that never reports fails here with a timeout, before any
        // assertion runs.
        CloudTestSupport.waitFor("link result", 20000, () -> !results.isEmpty());
    }

    @Test
    public void linkingWritesLinkedAccountsRowAndLocalLink() throws Exception {
        link("child-pw");

        assertEquals("link:success", results.get(0));
        // The row is looked up with DEVICE as hash key and PARENT as range key, and its first
        // linked email must be the child's.
        LinkedAccountMapper row = CloudTestSupport.mapper(app).load(LinkedAccountMapper.class, DEVICE, PARENT);
        assertEquals(CHILD, row.getLinkedEmailsDataList().get(0).getLinkedEmail());
        assertEquals(1, db.getAllLinkedAccountsInfo().size());
        ProfileMapper child = CloudTestSupport.mapper(app).load(ProfileMapper.class, "91-9000000008", CHILD);
        // The child's own Profile row now names the parent as its first parent account.
        assertEquals(PARENT, child.getParentAccountList().get(0).getEmail());
    }

    @Test
    public void linkingWorksWhenThePhoneHasNoBluetoothName() throws Exception {
        BluetoothAdapter.getDefaultAdapter().setName(null);
        link("child-pw");

        assertEquals("link:success", results.get(0));
    }

    @Test
    public void wrongPasswordLinksNothing() throws Exception {
        link("not-the-password");

        // Only the absence of "success" is checked, so any failure result passes this line.
        assertFalse(results.get(0).contains("success"));
        // load returns null, so no Linked_Accounts row was written for this device and parent.
        assertNull(CloudTestSupport.mapper(app).load(LinkedAccountMapper.class, DEVICE, PARENT));
        assertEquals(0, db.getAllLinkedAccountsInfo().size());
    }
}
