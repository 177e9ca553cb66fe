/*
 * Four Robolectric tests walk the sign-up screens, and each later screen is built from the very
 * intent its predecessor started, through follow, so extras such as the profile carry over as they
 * would on a device. Results that arrive later are awaited with Hosts.waitFor, which polls a
 * condition up to a timeout, and the OTP is polled for by waitForOtp. Mobile numbers are derived
 * from the clock so that runs rarely repeat one.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.CountryCodeUtilKt;
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartOne;
import com.syroza.internetofthings.views.customviews.OtpView;
import com.syroza.internetofthings.views.login.CountryCodeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;
import com.syroza.internetofthings.views.login.OtpVerificationActivity;
import com.syroza.internetofthings.views.login.PersonalInformationActivity;
import com.syroza.internetofthings.views.login.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign up from the login screen: e-mail and mobile checked against DynamoDB, personal
 * information, the OTP sent by SMS and mail (read back from the SMS stand-in's record), then the
 * first module's set-up opens with the new profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Called ahead of each test, so it comes before every activity that the test builds.
     */
    @Before
    public void setUp() {
        Hosts.thisMachine();
    }

    /**
     * The cast throws ClassCastException if id names a view that is not an EditText, and a missing
     * id gives a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 30 s for from to start something. peekNextStartedActivity leaves the intent
     * queued, so getNextStartedActivity below still returns it. If another activity was started
     * first, the assertion fails rather than skipping ahead.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) throws InterruptedException {
        Hosts.waitFor(to.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void newUserSignsUpWithTheOtpFromTheSmsAndReachesModuleSetUp() throws Exception {
        String email = Accounts.newEmail();
        // Gives ten digits: a 9, then the nanosecond clock modulo 10^9 zero-padded to nine digits;
        // for example, 123456789012 gives 456789012, and so 9456789012.
        String mobile = String.format("9%09d", System.nanoTime() % 1_000_000_000L);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up_text).performClick();
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        type(signUp, R.id.email_field, email);
        type(signUp, R.id.mobile_field, mobile);
        type(signUp, R.id.password_field, "Asha@2024");
        type(signUp, R.id.confirm_password_field, "Asha@2024");
        signUp.findViewById(R.id.submit_text).performClick();

        PersonalInformationActivity info = follow(signUp, PersonalInformationActivity.class);
        type(info, R.id.name_field, "Asha Rao");
        type(info, R.id.address_line_1, "12 Lake Road");
        type(info, R.id.address_line_2, "Indiranagar");
        type(info, R.id.pincode, "560038");
        type(info, R.id.city_field, "Bengaluru");
        type(info, R.id.state_field, "Karnataka");
        info.findViewById(R.id.next_button).performClick();

        OtpVerificationActivity otp = follow(info, OtpVerificationActivity.class);
        // The code comes from the SMS record for this mobile, not from the screen; waitForOtp
        // retries for about 20 s while the record may still be missing.
        String code = waitForOtp("sms", mobile);
        ((OtpView) otp.findViewById(R.id.otp_view)).setText(code);

        // Nothing is clicked after the code is filled in, so the test expects setting the OTP
        // view's text alone to move the flow on.
        Hosts.waitFor("module set-up", () -> shadowOf(otp).peekNextStartedActivity() != null, 30000);
        Intent setUp = shadowOf(otp).getNextStartedActivity();
        assertEquals(BluetoothConfigurationActivityPartOne.class.getName(), setUp.getComponent().getClassName());
        // The profile travels as a Serializable extra keyed by the sign_up string, the same key
        // the third test uses to start the OTP screen.
        Profile profile = (Profile) setUp.getSerializableExtra(otp.getString(R.string.sign_up));
        assertEquals(email, profile.getEmail());
        // +91 was never typed, so it must be the default country code the flow puts in the
        // profile.
        assertEquals("+91", profile.getCountryCode());
        assertEquals(mobile, profile.getMobileNumber());
        assertEquals("Asha Rao", profile.getName());
        assertEquals("560038", profile.getPincode());
    }

    @Test
    public void emailOfAnExistingAccountIsRefusedBeforeTheNextScreen() throws Exception {
        String email = Accounts.newEmail();
        // Built directly rather than reached from the login screen, since only this form is under
        // test.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The existing account's mobile differs from the one typed below, so only the e-mail can
        // cause the refusal.
        Accounts.put(signUp, email, "Asha@2024", "9876500001");
        type(signUp, R.id.email_field, email);
        type(signUp, R.id.mobile_field, "9876500002");
        type(signUp, R.id.password_field, "Asha@2024");
        type(signUp, R.id.confirm_password_field, "Asha@2024");
        signUp.findViewById(R.id.submit_text).performClick();
        TextView error = signUp.findViewById(R.id.email_error);
        Hosts.waitFor("the e-mail error", () -> error.getVisibility() == View.VISIBLE, 30000);
        assertEquals(signUp.getString(R.string.email_already_exists), error.getText().toString());
        // Checked only once the error is visible, so the refusal must come without any activity
        // having been started.
        assertEquals(null, shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void aMobileNumberChangedOnTheOtpScreenGoesOnWithTheProfile() throws Exception {
        String mobile = String.format("9%09d", System.nanoTime() % 1_000_000_000L);
        Profile profile = new Profile();
        profile.setEmail(Accounts.newEmail());
        profile.setCountryCode("+91");
        // The starting number is fixed; the profile must end up with the number typed later, not
        // this one.
        profile.setMobileNumber("9876500003");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtpVerificationActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.sign_up), profile);
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, start).setup().get();
        // The same control is clicked before and after typing the new number, and the OTP is then
        // awaited at the new number.
        otp.findViewById(R.id.change_textview).performClick();
        type(otp, R.id.phone_field, mobile);
        otp.findViewById(R.id.change_textview).performClick();
        ((OtpView) otp.findViewById(R.id.otp_view)).setText(waitForOtp("sms", mobile));

        Hosts.waitFor("module set-up", () -> shadowOf(otp).peekNextStartedActivity() != null, 30000);
        Intent setUp = shadowOf(otp).getNextStartedActivity();
        assertEquals(mobile, ((Profile) setUp.getSerializableExtra(otp.getString(R.string.sign_up))).getMobileNumber());
    }

    @Test
    public void theCurrentCountryKeepsItsTickWhenTheListIsSearched() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CountryCodeActivity.class)
                .putExtra(CountryCodeUtilKt.getCOUNTRY_CODE(), "+91");
        CountryCodeActivity codes = Robolectric.buildActivity(CountryCodeActivity.class, start).setup().get();
        type(codes, R.id.search_field, "India");
        RecyclerView list = codes.findViewById(R.id.country_code_recyclerview);
        // Needs more than one row laid out, and only the children currently laid out are checked,
        // not the adapter's whole list.
        Hosts.waitFor("the matching rows", () -> list.getChildCount() > 1, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares against whatever CharSequence the row shows. Only a row named
            // exactly India must be ticked; every other match must not be.
            boolean india = "India".contentEquals(((TextView) row.findViewById(R.id.country_name)).getText());
            assertEquals(india, ((CheckBox) row.findViewById(R.id.tick)).isChecked());
        }
    }

    /**
     * Retries Hosts.lastOtp about every 200 ms for 20 s, treating AssertionError or IOException as
     * "not yet". Once the deadline has passed, the last such error is rethrown, so the failure
     * shows the final reason.
     */
    static String waitForOtp(String record, String to) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                return Hosts.lastOtp(record, to);
            } catch (AssertionError | java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Hosts.waitFor("a moment", () -> true, 0);
                Thread.sleep(200);
            }
        }
    }
}
