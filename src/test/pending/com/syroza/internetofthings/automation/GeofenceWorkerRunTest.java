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
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.Geofence;
import com.syroza.internetofthings.database.DatabaseHelper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.GeofenceIntentService;
import com.syroza.internetofthings.geofence.GeofenceRemovedBroadcastReceiver;
import com.syroza.internetofthings.geofence.RemoteExecutionService;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.LocationRuleData;
import com.syroza.internetofthings.models.SceneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 50-53: a geofence transition runs or offers the home's location rule, the notification's
 * Yes runs it through RemoteExecutionService, and the app registers its geofence again after a
 * reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {CapturingJobScheduler.class})
public class GeofenceWorkerRunTest {
    private static final String SCENE_ID = "1700000100";
    private final Context context = ApplicationProvider.getApplicationContext();
    private final List<FakeModule> modules = new ArrayList<>();
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CapturingJobScheduler.ENQUEUED.clear();
        db = AutomationFixture.seed(context);
        for (ApplianceData light : AutomationFixture.LIGHTS) {
            SceneData s = new SceneData();
            s.setSceneId(SCENE_ID);
            s.setName("Evening");
            s.setImage("Evening");
            s.setApplianceStatus("1");
            s.setSerialNumber(light.getSerialNumber());
            s.setApplianceId(light.getApplianceId());
            s.setFlagStatus("1");
            db.upsertSceneData(s);
        }
        for (com.syroza.internetofthings.models.Master m : AutomationFixture.MODULES) {
            modules.add(new FakeModule(m.getIpAddress(), AutomationFixture.PORT, m.getSerialNumber(), false));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (FakeModule m : modules) m.close();
    }

    private void rule(String ruleFor, String executionType) {
        LocationRuleData r = new LocationRuleData();
        r.setRuleId("1700000200");
        r.setDeviceId("phone-1");
        r.setName("Welcome home");
        r.setRuleFor(ruleFor);
        r.setWhatToDo("SCENE");
        r.setExecutionType(executionType);
        r.setSceneId(SCENE_ID);
        r.setEnabled(1);
        r.setFlagStatus("1");
        db.upsertLocationRuleData(r);
    }

    /** What Play services hands the app's PendingIntent when the phone crosses a geofence. */
    private Intent transition(int transition, String requestId) {
        Geofence geofence = new Geofence.Builder().setRequestId(requestId)
                .setCircularRegion(18.515587, 73.782087, 1000f).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent(context, GeofenceIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /** The service's worker handles the intent, as IntentService does on its own thread. */
    private void deliver(Intent intent) throws Exception {
        GeofenceIntentService service = Robolectric.buildService(GeofenceIntentService.class, intent).create().get();
        Method handle = GeofenceIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Runs the work the app enqueued for RemoteExecutionService, as JobScheduler would. */
    private void runEnqueuedWork() throws Exception {
        RemoteExecutionService service = Robolectric.buildService(RemoteExecutionService.class).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        for (Intent intent : CapturingJobScheduler.ENQUEUED) work.invoke(service, intent);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean bothModulesSwitched() {
        for (FakeModule m : modules) if (m.received.isEmpty()) return false;
        return true;
    }

    @Test
    public void enteringHomeRunsTheAutoRuleSceneOnBothModules() throws Exception {
        rule("IN", "AUTO");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        assertEquals(1, CapturingJobScheduler.ENQUEUED.size());
        assertEquals(RemoteExecutionService.CALL_FROM_RULE, CapturingJobScheduler.ENQUEUED.get(0).getStringExtra("callFrom"));
        runEnqueuedWork();
        assertTrue("both modules get the scene's verbs", AutomationFixture.waitFor(10_000, this::bothModulesSwitched));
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
        AutomationFixture.waitFor(3000, () -> !CapturingJobScheduler.ENQUEUED.isEmpty());
        assertEquals("1700000200", CapturingJobScheduler.ENQUEUED.get(0).getStringExtra("ruleId"));
        assertTrue(notifications().isEmpty());
        runEnqueuedWork();
        assertTrue(AutomationFixture.waitFor(10_000, this::bothModulesSwitched));
    }

    @Test
    public void noCancelsTheNotificationAndRunsNothing() throws Exception {
        rule("IN", "ASK");
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ZEMOTE_GEOFENCE"));
        notifications().get(0).actions[1].actionIntent.send();
        AutomationFixture.waitFor(3000, () -> notifications().isEmpty());
        assertTrue(notifications().isEmpty());
        assertTrue(CapturingJobScheduler.ENQUEUED.isEmpty());
    }

    @Test
    public void onlyTheHomeGeofenceAndTheRulesDirectionRun() throws Exception {
        rule("OUT", "AUTO");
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
        assertEquals(0, isGeofenceAdded());

        db.setIsGeofenceAdded(1);
        com.syroza.internetofthings.models.Profile profile = db.getCurrentProfileData();
        profile.setLocationRadius("0");
        db.upsertProfileData(profile);
        new GeofenceRemovedBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, isGeofenceAdded());
    }

    private int isGeofenceAdded() {
        try (Cursor c = DatabaseHelper.Companion.getInstance(context, "mobisuite.db").getReadableDatabase()
                .rawQuery("SELECT isGeofenceAdded FROM profile", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
