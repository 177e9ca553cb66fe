/*
 * Runs MainActivity under Robolectric with different SharedPreferences contents, then checks which
 * activity it starts next and how it rewrites the "LoginPref" file. Each test seeds the
 * preferences and calls launch(), which builds MainActivity, takes the intent it started and
 * requires that it finishes. Hosts.thisMachine() runs before any activity, so the host settings,
 * the device id and WorkManager are ready when MainActivity's routing runs.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts MainActivity, which opens the login or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    private Context app;

    @Before
    public void setUp() {
        // This must come before any activity is built: it fills in the missing host settings,
        // gives Robolectric an ANDROID_ID and starts WorkManager.
        Hosts.thisMachine();
        app = ApplicationProvider.getApplicationContext();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * setup() drives the activity through create, start and resume, so the routing has already
     * happened when it returns. getNextStartedActivity() consumes the intent, so a second launch()
     * in the same test sees only its own. If no activity was started, this throws
     * NullPointerException rather than an assertion failure.
     */
    private String launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue("MainActivity finishes after routing", main.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensLoginAndASignInWithoutVersionKeepsTheInstalledOne() {
        assertEquals(LoginActivity.class.getName(), launch());
        assertNull(prefs("LoginPref").getString("login", null));

        // commit() rather than apply() makes the write finish before MainActivity reads the file.
        prefs("LoginPref").edit().putString("login", "success").commit();
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals("autoLogin", prefs("LoginPref").getString("login", null));
        assertEquals("3.1", prefs("LoginPref").getString("version", null));
    }

    @Test
    public void signedInOpensHomeOnlyWhileTheStoredVersionIsTheInstalledOne() {
        prefs("LoginPref").edit().putString("login", "success").putString("version", "3.1").commit();
        // A matching version "3.1" routes home and sets the static splashFlag.
        assertEquals(HomeActivity.class.getName(), launch());
        assertTrue(MainActivity.splashFlag);

        // An older stored version, "3.0", sends the user back to login and downgrades "success" to
        // "autoLogin".
        prefs("LoginPref").edit().putString("login", "success").putString("version", "3.0").commit();
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals("autoLogin", prefs("LoginPref").getString("login", null));
    }

    @Test
    public void credentialsOfTheOldPreferenceFileMoveIntoLoginPref() {
        // This seeds the legacy "PrefEmailPass" file. After launch its values appear in LoginPref,
        // with "username" stored as "email", and the old "username" key is gone.
        prefs("PrefEmailPass").edit().putString("username", "old@example.com")
                .putString("password", "Old@pass1").putString("version", "2.9").commit();
        assertEquals(LoginActivity.class.getName(), launch());
        SharedPreferences login = prefs("LoginPref");
        assertEquals("autoLogin", login.getString("login", null));
        assertEquals("old@example.com", login.getString("email", null));
        assertEquals("Old@pass1", login.getString("password", null));
        assertEquals("2.9", login.getString("version", null));
        assertNull(prefs("PrefEmailPass").getString("username", null));
    }
}
