/*
 * Signs in through LoginActivity's fields and checks the outcome. A correct password must start
 * HomeActivity and copy the account into SQLite. A wrong one must show an alert, and empty fields
 * must show field errors. A guest whose device entry is changed in DynamoDB must be forced out at
 * the next sync. Each test gets a new LoginActivity after Hosts.thisMachine(). signIn() fills both
 * fields and clicks, server outcomes are awaited with Hosts.waitFor, and local validation is
 * checked right away.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Log in with e-mail and password (the DynamoDB and Cognito stand-ins answer). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        Hosts.thisMachine();
        // A fresh login screen for each test, so started activities and dialogs don't carry over.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.email_field)).setText(email);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.sign_in_text).performClick();
    }

    @Test
    public void rightPasswordLandsOnHomeWithTheAccountInSqlite() throws Exception {
        String email = Accounts.newEmail();
        Accounts.put(login, email, "Asha@2024", "9876543210");
        signIn(email, "Asha@2024");
        // peekNextStartedActivity() leaves the intent in place, so the next line can still consume
        // it.
        Hosts.waitFor("HomeActivity", () -> shadowOf(login).peekNextStartedActivity() != null, 30000);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        DatabaseManager db = new DatabaseManager(login);
        assertEquals(email, db.getEmail());
        // The name, serial and appliance name checked here come from the account that Accounts.put
        // seeded, and show that the sign-in copied it into SQLite.
        assertEquals("Asha Rao", db.getCurrentProfileData().getName());
        assertTrue(db.getAllSerialNumbers().contains("zlfm10003600"));
        assertEquals("Ceiling light", db.getSingleAppliance("LI00101").getApplianceName());
        // "success" in LoginPref is the value LaunchRoutingTest shows routes a later launch to
        // home.
        assertEquals("success", login.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("login", null));
    }

    @Test
    public void wrongPasswordGivesTheInvalidLoginAlertAndStaysOnLogin() throws Exception {
        String email = Accounts.newEmail();
        Accounts.put(login, email, "Asha@2024", "9876543211");
        signIn(email, "Wrong@2024");
        String message = login.getString(R.string.invalid_login_details);
        // Polls the showing dialog's text for invalid_login_details, then requires that no
        // activity was started.
        Hosts.waitFor("the invalid login alert", () -> Hosts.dialogText().contains(message), 30000);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The owner disables a guest's phone; its next start syncs, finds that and logs out. */
    @Test
    public void guestWhosePhoneIsDisabledIsLoggedOutByTheNextSync() throws Exception {
        String email = Accounts.newEmail();
        Accounts.putGuest(login, email, "Guest@2024", "9876543212");
        signIn(email, "Guest@2024");
        Hosts.waitFor("HomeActivity", () -> shadowOf(login).peekNextStartedActivity() != null, 30000);
        // Consumes the Home intent and clears recorded services, so getNextStartedService() below
        // sees only what the new HomeActivity starts.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login.getApplication()).clearStartedServices();

        DynamoDBMapper db = Accounts.dynamoDb(login);
        // Loads the account's verification row, keyed by e-mail, and gives every device entry the
        // download status set below before saving it back.
        VerificationMapper row = db.load(VerificationMapper.class, email);
        for (VerificationMapper.DevicesIdStatus device : row.getDevicesIdStatus()) {
            device.setDownloadStatus("44444444444");
        }
        db.save(row);

        // LoginPref still says "success", so MainActivity routes home. HomeActivity is built from
        // that intent, and the first service it starts must be DataSyncingService.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent sync = shadowOf(home).getNextStartedService();
        assertEquals(DataSyncingService.class.getName(), sync.getComponent().getClassName());
        // Robolectric records started services but doesn't run them, so the test creates the
        // service and delivers the captured intent itself.
        Robolectric.buildService(DataSyncingService.class, sync).create().startCommand(0, 1);
        String message = home.getString(R.string.force_logout_msg);
        Hosts.waitFor("the forced-logout alert", () -> Hosts.dialogText().contains(message), 30000);
        // The phone keeps neither the account's data nor its signed-in state.
        assertEquals("", new DatabaseManager(home).getEmail());
        assertNotEquals("success", home.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("login", null));
        // Clicking OK and then idling the main looper runs the click's posted work, after which
        // Home is finishing and has started LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPasswordShowsThePasswordErrorNotTheEmailError() {
        // A filled e-mail with an empty password must show only the password error.
        signIn("asha@home.test", "");
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_error).getVisibility());
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.email_error).getVisibility());
    }

    @Test
    public void emptyEmailShowsTheFieldErrorWithoutAskingTheServer() {
        ((EditText) login.findViewById(R.id.password_field)).setText("Asha@2024");
        login.findViewById(R.id.sign_in_text).performClick();
        TextView error = login.findViewById(R.id.email_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.enter_email_and_password), error.getText().toString());
        // No dialog is showing and no activity was started, so the check ended on the device
        // without a sign-in result.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
