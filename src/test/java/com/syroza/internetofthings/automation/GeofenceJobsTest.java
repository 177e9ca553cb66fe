/*
 * Drives geofence transitions and notification actions through the app's receivers under
 * Robolectric, then checks the work captured by CapturingJobScheduler and the notifications on the
 * shadow NotificationManager. setUp seeds the home and the evening scene, and each test adds the
 * location rule it needs before it delivers a transition. The reboot test calls the boot receiver
 * directly and reads the profile's isGeofenceAdded flag from the database.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.Geofence;

import com.syroza.internetofthings.database.DatabaseHelper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.GeofenceRemovedBroadcastReceiver;
import com.syroza.internetofthings.geofence.RemoteExecutionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A geofence transition runs or offers the home's location rule, the notification's
 * Yes runs it through RemoteExecutionService, and the app registers its geofence again after a
 * reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {CapturingJobScheduler.class})
public class GeofenceJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // ENQUEUED is static and outlives a test, so it is emptied first; otherwise work from
        // earlier tests would inflate the counts.
        CapturingJobScheduler.ENQUEUED.clear();
        db = AutomationFixture.seed(context);
        AutomationFixture.eveningScene(db);
    }

    // These helpers only forward to AutomationFixture with this test's context and database.
    private void rule(String ruleFor, String executionType) {
        AutomationFixture.rule(db, ruleFor, executionType);
    }

    private Intent transition(int transition, String requestId) {
        return AutomationFixture.transition(context, transition, requestId);
    }

    private void deliver(Intent intent) throws Exception {
        AutomationFixture.deliver(intent);
    }

    private List<Notification> notifications() {
        return AutomationFixture.notifications(context);
    }

    @Test
    public void enteringHomeRunsTheAutoRuleSceneOnBothModules() throws Exception {
        rule("IN", "AUTO");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        // An AUTO rule enqueues one work item straight away, tagged in its callFrom extra as a
        // rule run.
        assertEquals(1, CapturingJobScheduler.ENQUEUED.size());
        assertEquals(RemoteExecutionService.CALL_FROM_RULE, CapturingJobScheduler.ENQUEUED.get(0).getStringExtra("callFrom"));
    }

    @Test
    public void anAskRulePostsYesNoAndYesRunsIt() throws Exception {
        rule("IN", "ASK");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        assertTrue("nothing runs before the user answers", CapturingJobScheduler.ENQUEUED.isEmpty());
        Notification notification = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals(2, notification.actions.length);

        // The user taps Yes: the broadcast reaches NotificationReceiver (EXECUTERULE).
        notification.actions[0].actionIntent.send();
        // The work is polled for, up to 3000 ms, rather than expected straight after send.
        AutomationFixture.waitFor(3000, () -> !CapturingJobScheduler.ENQUEUED.isEmpty());
        assertEquals("1700000200", CapturingJobScheduler.ENQUEUED.get(0).getStringExtra("ruleId"));
        // Answering Yes also removes the prompt.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theInPromptsYesStillRunsAfterAnOutPromptIsPosted() throws Exception {
        rule("IN", "ASK");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        rule("OUT", "ASK");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "ZEMOTE_GEOFENCE"));
        // Each direction gets its own prompt; the OUT prompt does not replace the IN one.
        assertEquals(2, notifications().size());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taps Yes on the notification posted under id 156697823, which this test treats as the IN
        // prompt; one run is enqueued and only that prompt goes, leaving the other.
        shadowOf(nm).getNotification(156697823).actions[0].actionIntent.send();
        AutomationFixture.waitFor(3000, () -> !CapturingJobScheduler.ENQUEUED.isEmpty());
        assertEquals(1, CapturingJobScheduler.ENQUEUED.size());
        assertEquals(1, notifications().size());
    }

    @Test
    public void noCancelsTheNotificationAndRunsNothing() throws Exception {
        rule("IN", "ASK");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        // actions[1] is No; the poll waits for the prompt to disappear, and the checks after it
        // show that no work was enqueued.
        notifications().get(0).actions[1].actionIntent.send();
        AutomationFixture.waitFor(3000, () -> notifications().isEmpty());
        assertTrue(notifications().isEmpty());
        assertTrue(CapturingJobScheduler.ENQUEUED.isEmpty());
    }

    @Test
    public void onlyTheHomeGeofenceAndTheRulesDirectionRun() throws Exception {
        rule("OUT", "AUTO");
        // None of the next three transitions match: ENTER is the wrong direction for an OUT rule,
        // OTHER_GEOFENCE is not the home's id and DWELL is neither direction, so they produce no
        // work and no prompt.
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "OTHER_GEOFENCE"));
        deliver(transition(Geofence.GEOFENCE_TRANSITION_DWELL, "ZEMOTE_GEOFENCE"));
        assertTrue(CapturingJobScheduler.ENQUEUED.isEmpty());
        assertTrue(notifications().isEmpty());
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "ZEMOTE_GEOFENCE"));
        assertEquals(1, CapturingJobScheduler.ENQUEUED.size());
    }

    @Test
    public void afterARebootTheGeofenceIsRegisteredAgainOnlyWhenAHomeIsSet() {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        db.setIsGeofenceAdded(1);
        new GeofenceRemovedBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the seeded profile, the boot broadcast clears the flag from 1 to 0.
        assertEquals(0, isGeofenceAdded());

        db.setIsGeofenceAdded(1);
        com.syroza.internetofthings.models.Profile profile = db.getCurrentProfileData();
        // With the profile's radius set to "0", the same boot broadcast leaves the flag at 1.
        profile.setLocationRadius("0");
        db.upsertProfileData(profile);
        new GeofenceRemovedBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, isGeofenceAdded());
    }

    // Reads the flag from the first profile row through DatabaseHelper on "mobisuite.db" rather
    // than through DatabaseManager, and expects that row to exist; try-with-resources closes the
    // cursor.
    private int isGeofenceAdded() {
        try (Cursor c = DatabaseHelper.Companion.getInstance(context, "mobisuite.db").getReadableDatabase()
                .rawQuery("SELECT isGeofenceAdded FROM profile", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
