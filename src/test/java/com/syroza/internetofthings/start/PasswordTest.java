package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.views.customviews.OtpView;
import com.syroza.internetofthings.views.forgot_password.ForgotPasswordActivity;
import com.syroza.internetofthings.views.forgot_password.PasswordResetActivity;
import com.syroza.internetofthings.views.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password reset through an OTP, and the change-password screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Before
    public void setUp() {
        Hosts.thisMachine();
    }

    /**
     * Looks up the NavHostFragment in the forgot_password_fragment container and returns the id of
     * its current destination.
     */
    private static int destination(ForgotPasswordActivity a) {
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.forgot_password_fragment);
        return ((NavHostFragment) host).getNavController().getCurrentDestination().getId();
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedOtpAndThenSignsIn() throws Exception {
        String email = Accounts.newEmail();
        // The login screen is built only so its link can start the forgotten-password screen. That
        // screen is then built from the exact intent login started, so any extras carry over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.put(login, email, "Asha@2024", "9876500011");
        login.findViewById(R.id.forgot_password_text).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        ((EditText) forgot.findViewById(R.id.email_mobile_field)).setText(email);
        forgot.findViewById(R.id.em_next_button).performClick();
        // waitFor idles the main looper and polls until the OTP destination is current, for up to
        // 10 s.
        Hosts.waitFor("the OTP step", () -> destination(forgot) == R.id.otpFragment, 10000);
        assertEquals(forgot.getString(R.string.otp_verification), forgot.getTitle().toString());

        String code = SignUpTest.waitForOtp("smtp", email);
        ((OtpView) forgot.findViewById(R.id.otpView)).setText(code);
        Hosts.waitFor("the new-password step", () -> destination(forgot) == R.id.newPasswordFragment, 10000);
        assertTrue(((TextView) forgot.findViewById(R.id.reset_password_title)).getText().toString().contains(email));

        ((EditText) forgot.findViewById(R.id.new_password_field)).setText("Nila@2025");
        ((EditText) forgot.findViewById(R.id.confirm_password_field)).setText("Nila@2025");
        forgot.findViewById(R.id.save_button).performClick();
        // The save runs in the background, so DynamoDB is polled for up to 30 s.
        Hosts.waitFor("the password in DynamoDB", () -> "Nila@2025".equals(Accounts.password(forgot, email)), 30000);

        // A new LoginActivity signs in with the new password. Any started activity counts as
        // success here.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.email_field)).setText(email);
        ((EditText) again.findViewById(R.id.password_field)).setText("Nila@2025");
        again.findViewById(R.id.sign_in_text).performClick();
        Hosts.waitFor("HomeActivity", () -> shadowOf(again).peekNextStartedActivity() != null, 30000);
    }

    @Test
    public void mobileNumberOfTwoAccountsAsksWhichOneAndSendsTheOtpForIt() throws Exception {
        String first = Accounts.newEmail();
        String second = Accounts.newEmail();
        // A fresh ten-digit number: "9" followed by nanoTime mod 10^9, zero-padded to nine digits
        // (42 gives "9000000042"), shared by the two new accounts.
        String mobile = String.format("9%09d", System.nanoTime() % 1_000_000_000L);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Accounts.put(forgot, first, "Asha@2024", mobile);
        Accounts.put(forgot, second, "Ravi@2024", mobile);

        ((EditText) forgot.findViewById(R.id.email_mobile_field)).setText(mobile);
        forgot.findViewById(R.id.em_next_button).performClick();
        Hosts.waitFor("the choice of account", () -> destination(forgot) == R.id.multipleEmailFragment, 30000);
        RadioGroup emails = forgot.findViewById(R.id.email_radio_group);
        // Maps each radio button's label to the button. The key set must equal exactly the two
        // e-mails, with no third account.
        java.util.Map<String, RadioButton> choices = new java.util.HashMap<>();
        for (int i = 0; i < emails.getChildCount(); i++) {
            RadioButton choice = (RadioButton) emails.getChildAt(i);
            choices.put(choice.getText().toString(), choice);
        }
        assertEquals(java.util.Set.of(first, second), choices.keySet());
        // Choosing the second account means both the OTP and the reset title must be about it.
        choices.get(second).performClick();
        forgot.findViewById(R.id.me_next_button).performClick();
        Hosts.waitFor("the OTP step", () -> destination(forgot) == R.id.otpFragment, 10000);

        ((OtpView) forgot.findViewById(R.id.otpView)).setText(SignUpTest.waitForOtp("sms", mobile));
        Hosts.waitFor("the new-password step", () -> destination(forgot) == R.id.newPasswordFragment, 10000);
        assertTrue(((TextView) forgot.findViewById(R.id.reset_password_title)).getText().toString().contains(second));
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenUpdatesServerAndDevice() throws Exception {
        String email = Accounts.newEmail();
        // The activity is built first so its context can seed the account. The local profile is
        // then stored in SQLite with the same old password.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        Accounts.put(reset, email, "Asha@2024", "9876500021");
        Profile profile = new Profile();
        profile.setEmail(email);
        profile.setPassword("Asha@2024");
        profile.setCountryCode("+91");
        profile.setMobileNumber("9876500021");
        profile.setRollId(1);
        DatabaseManager db = new DatabaseManager(reset);
        db.upsertProfileData(profile);

        ((EditText) reset.findViewById(R.id.current_password_field)).setText("Wrong@2024");
        ((EditText) reset.findViewById(R.id.new_password_field)).setText("Nila@2025");
        ((EditText) reset.findViewById(R.id.confirm_password_field)).setText("Nila@2025");
        // With a wrong current password, the done action shows current_password_error with the
        // enter_current_password text.
        shadowOf(reset).clickMenuItem(R.id.done_menu_item);
        TextView error = reset.findViewById(R.id.current_password_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reset.getString(R.string.enter_current_password), error.getText().toString());

        ((EditText) reset.findViewById(R.id.current_password_field)).setText("Asha@2024");
        // With the right current password, the same action must update DynamoDB and then SQLite,
        // each waited for separately.
        shadowOf(reset).clickMenuItem(R.id.done_menu_item);
        Hosts.waitFor("the password in DynamoDB", () -> "Nila@2025".equals(Accounts.password(reset, email)), 30000);
        Hosts.waitFor("the password on the device", () -> "Nila@2025".equals(db.getPassword()), 10000);
    }
}
