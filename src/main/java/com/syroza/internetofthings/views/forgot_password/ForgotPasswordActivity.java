/*
 * Hosts the password-recovery flow. The base context is wrapped with the saved locale before the
 * activity is created. onCreate then applies the saved theme and the orientation lock before
 * inflating the layout. The navigation host's controller retitles the toolbar each time the
 * destination changes.
 */
package com.syroza.internetofthings.views.forgot_password;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ActivityExtKt;
import com.syroza.internetofthings.utility.LanguageUtils;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.FragmentKt;

import java.util.Objects;

public final class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(
                LanguageUtils.Companion.setLocale(
                        Objects.requireNonNull(newBase)
                )
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(ThemeUtils.Companion.getThemeRes(this));
        ActivityExtKt.setOrientationLock(this);
        setContentView(R.layout.activity_forgot_password);
        setSupportActionBar((CenterTitleToolbar) findViewById(R.id.forgot_password_toolbar));
        // The nav host fragment only exists after setContentView, so this lookup must come after
        // it.
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.forgot_password_fragment);
        FragmentKt.findNavController(navHostFragment).addOnDestinationChangedListener(
                (controller, destination, arguments) -> {
                    // The OTP and new-password destinations get their own titles. Every other
                    // destination, including the first one, falls back to the generic
                    // forgot-password title.
                    int destinationId = destination.getId();
                    int titleRes;
                    if (destinationId == R.id.otpFragment) {
                        titleRes = R.string.otp_verification;
                    } else if (destinationId == R.id.newPasswordFragment) {
                        titleRes = R.string.add_new_password;
                    } else {
                        titleRes = R.string.forgot_password_title;
                    }
                    setTitle(titleRes);
                });
    }
}
