/*
 * Delivers a home-entry transition for an AUTO rule, hands the captured work to the service with
 * runEnqueuedWork, and then polls for up to 40 s until every module in AutomationFixture.MODULES
 * has a desired state recorded since the delivery.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.Geofence;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Master;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;

/**
 * The work a location rule enqueues runs in RemoteExecutionService, which sends a rule's
 * scene over IoT only; both modules' shadows on the IoT stand-in get the scene's desired state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {CapturingJobScheduler.class})
public class GeofenceWorkerRunTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // ENQUEUED is static, so it is cleared before each test.
        CapturingJobScheduler.ENQUEUED.clear();
        db = AutomationFixture.seed(context);
        AutomationFixture.eveningScene(db);
        AutomationFixture.holdIotCertificate(context);
    }

    @Test
    public void enteringHomeRunsTheAutoRuleSceneOnBothModules() throws Exception {
        AutomationFixture.rule(db, "IN", "AUTO");
        // Taken before the transition so that only desired states sent by this run are counted.
        String since = Instant.now().toString();
        AutomationFixture.deliver(AutomationFixture.transition(context, Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        // This single captured item is what runEnqueuedWork passes on next.
        assertEquals(1, CapturingJobScheduler.ENQUEUED.size());
        AutomationFixture.runEnqueuedWork();
        assertTrue("both modules get the scene's desired state", AutomationFixture.waitFor(40_000, () -> {
            try {
                for (Master m : AutomationFixture.MODULES) {
                    if (AutomationFixture.desiredStatesSent(m.getSerialNumber(), since).isEmpty()) return false;
                }
                return true;
            } catch (Exception e) {
                // A failure to read the sent states ends the poll as a test failure instead of
                // counting as not yet.
                throw new AssertionError(e);
            }
        }));
    }
}
