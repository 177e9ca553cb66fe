/*
 * Checks two dialogs HomeActivity raises on start, each test signing in, building the activity and
 * reading the newest dialog through ShadowDialog. One turns location off in the shadowed
 * LocationManager, then delivers window focus. The other starts the activity with language-change
 * extras and also checks those extras are removed from its intent.
 */
package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The location-services prompt when the window gains focus with location off, and the
 * keep/revert prompt after a language change.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePromptTest {

    @Before
    public void signIn() {
        HomeAccount.signIn();
    }

    @Test
    public void locationOffAsksToOpenLocationSettings() {
        // Location must be off before the activity is built, since the check reads the system
        // service.
        LocationManager lm = (LocationManager) HomeAccount.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The check runs on focus gain, so the test delivers focus itself.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // Compared with the string resource, so the test holds for any locale.
        assertEquals(activity.getString(R.string.to_use_this_feature_enable_location_services), message.getText().toString());
    }

    @Test
    public void languageChangeOffersToKeepOrRevert() {
        // The extras give the reason plus the old and new language codes that the prompt offers to
        // keep or revert.
        Intent intent = new Intent(HomeAccount.context(), HomeActivity.class)
                .putExtra("ACTIVITY_RECREATE_REASON", "LANGUAGE_CHANGE")
                .putExtra("OLD_LANGUAGE", "en")
                .putExtra("NEW_LANGUAGE", "hi");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The prompt shows from a posted task, so the looper is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The extras are consumed, so a recreate() does not ask again.
        assertNull(activity.getIntent().getStringExtra("ACTIVITY_RECREATE_REASON"));
    }
}
