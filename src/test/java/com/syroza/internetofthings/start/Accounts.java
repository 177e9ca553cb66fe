/*
 * Writes and reads account rows in DynamoDB through the app's Manager and the DynamoDBMapper it
 * builds, for tests that sign in. Every helper first calls dynamoDb, which skips the calling test
 * through an assumption unless HostSettings has a dynamodb entry. put saves a Verification,
 * Profile, Master and Module_Data row for one e-mail. putGuest adds a Guest row on top of those,
 * and password reads the Verification row back. newEmail gives each call its own e-mail so rows
 * from other tests do not collide.
 */
package com.syroza.internetofthings.start;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.MasterMapper;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.utility.HostSettings;

import org.junit.Assume;

/** Accounts in the DynamoDB stand-in, as sign-up and the first module's set-up leave them. */
final class Accounts {
    private Accounts() {
    }

    static DynamoDBMapper dynamoDb(Context context) {
        // Assume rather than assert, so without a dynamodb host setting the test is skipped
        // instead of failed.
        Assume.assumeTrue("the stand-ins run (eval \"$(stubs/start.sh)\")", HostSettings.get("dynamodb", null) != null);
        Manager manager = Manager.Companion.objectCreationMethod();
        // The client is built from the app's own Manager singleton and its Cognito caching
        // credentials, as the app gets them.
        return manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(context));
    }

    static String newEmail() {
        // nanoTime makes the address differ between calls in one run.
        return "user" + System.nanoTime() + "@example.com";
    }

    static void put(Context context, String email, String password, String mobile) {
        DynamoDBMapper db = dynamoDb(context);
        VerificationMapper verification = new VerificationMapper();
        verification.setEmail(email);
        verification.setPassword(password);
        // Stored with a +91- prefix on both the Verification and the Profile row, e.g. 9876500031
        // becomes +91-9876500031.
        verification.setMobileNumber("+91-" + mobile);
        db.save(verification);
        ProfileMapper profile = new ProfileMapper();
        profile.setMobileNumber("+91-" + mobile);
        profile.setEmail(email);
        profile.setName("Asha Rao");
        profile.setAddressPartOne("12 Lake Road");
        profile.setAddressPartTwo("Indiranagar");
        profile.setCity("Bengaluru");
        profile.setState("Karnataka");
        profile.setLatitude("0.0");
        profile.setLongitude("0.0");
        profile.setLocationRadius("0");
        profile.setHomeLocation("NA");
        db.save(profile);
        // The first module's set-up leaves its Master and Module_Data rows (sign-in needs both).
        MasterMapper master = new MasterMapper();
        master.setEmail(email);
        // The same serial number goes on the Master and the Module_Data row, which ties the module
        // to the account.
        master.setSerialNumber("zlfm10003600");
        master.setDevices("1");
        master.setDeviceName("Hall switches");
        master.setMacId("5C:CF:7F:10:36:00");
        master.setActivationStatus("1");
        master.setModuleType("LI03DL00FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00");
        master.setIpAddress("127.0.0.1");
        db.save(master);
        ModuleDataMapper module = new ModuleDataMapper();
        module.setEmail(email);
        module.setApplianceId("LI001");
        module.setSerialNumber("zlfm10003600");
        ModuleDataMapper.LFMData light = new ModuleDataMapper.LFMData();
        light.setApplianceId("LI00101");
        light.setName("Ceiling light");
        light.setType("L1");
        // One light entry nested in the module row, saved as a single-element list.
        module.setLfmData(java.util.Collections.singletonList(light));
        db.save(module);
    }

    /**
     * A guest of an account: the account's rows and the Guest row under the account's e-mail that
     * holds the guest's password (a guest signs in with the account's e-mail and that password).
     */
    static void putGuest(Context context, String email, String password, String mobile) {
        // The account itself gets a fixed owner password; the given password goes only on the
        // Guest row.
        put(context, email, "Owner@2024", mobile);
        DynamoDBMapper db = dynamoDb(context);
        GuestMapper guest = new GuestMapper();
        guest.setEmail(email);
        guest.setGuestId("GU001");
        // The guest's own address is the account's e-mail with a guest. prefix.
        guest.setGuestEmailId("guest." + email);
        guest.setGuestMobileNumber(mobile);
        guest.setGuestPassword(password);
        guest.setName("Ravi Guest");
        guest.setDevices("LI00101");
        guest.setValidTill("31-Dec-2030");
        db.save(guest);
    }

    static String password(Context context, String email) {
        // Loads by e-mail as the hash key and gives null when no row exists for it.
        VerificationMapper row = dynamoDb(context).load(VerificationMapper.class, email);
        return row == null ? null : row.getPassword();
    }
}
