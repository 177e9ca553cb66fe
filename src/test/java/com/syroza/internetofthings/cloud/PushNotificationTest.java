/*
 * Feeds FBMessagingService data messages built the way Firebase delivers them, then checks what it
 * posted through Robolectric's NotificationManager shadow. setUp leaves a local store holding one
 * profile, one module SERIAL and one appliance on that module. No cloud host is checked, so these
 * tests run even where the cloud tests are skipped. The messages vary the email, the serial and
 * the action. They cover a notification with two actions, a plain one, and none for a foreign
 * account or an unknown serial.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.sns.FBMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Firebase service handed a data message "remoteMsg" {id, email, message, action}, as
 * Firebase would deliver it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {
    /**
     * Both the stored module and the appliance id refer to this serial; a message naming any other
     * serial finds no module.
     */
    private static final String SERIAL = "zgsm100023456";
    private Application app;
    private FBMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Drops the singleton helper so the store starts empty and holds only what setUp writes.
        CloudTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        DatabaseManager db = new DatabaseManager(app);
        Profile profile = new Profile();
        profile.setEmail("owner@example.com");
        db.upsertProfileData(profile);
        Master master = new Master();
        master.setSerialNumber(SERIAL);
        master.setModuleType("LI00DL00FA00PM02WR00WL00ML00CM00SS00RG00LK00");
        master.setFlagStatus("000");
        db.upsertMasterData(master);
        ApplianceData power = new ApplianceData();
        power.setSerialNumber(SERIAL);
        // The appliance id is a four-character prefix followed by the serial, here
        // "PM01zgsm100023456".
        power.setApplianceId("PM01" + SERIAL);
        power.setFlagStatus("000");
        db.upsertApplianceData(power);
        // create() runs the service's onCreate, and onMessageReceived is then called directly on
        // this instance.
        service = Robolectric.buildService(FBMessagingService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.forgetDatabase();
    }

    /**
     * None of the values passed in contain quotes, so plain concatenation yields valid JSON. The
     * JSON is stored under the data key "remoteMsg" with a fixed message text.
     */
    private static RemoteMessage message(String email, String serial, String action) {
        String json = "{\"id\":\"" + serial + "\",\"email\":\"" + email + "\",\"message\":\"Mains power is off\",\"action\":\"" + action + "\"}";
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("remoteMsg", json).build();
    }

    /**
     * Returns every notification posted so far through the shadowed NotificationManager, whatever
     * its id.
     */
    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void confirmActionForKnownModulePostsYesNoNotification() {
        service.onMessageReceived(message("owner@example.com", SERIAL, "01"));

        List<Notification> notifications = posted();
        // Action "01" on the stored serial for the stored email gives exactly one notification
        // carrying two actions, posted under id 423456.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(2, notification.actions.length);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getNotification(423456) != null);
    }

    @Test
    public void messageForAnotherAccountPostsNothing() {
        // The serial and action are the same as above, but the email differs from the stored
        // profile's, so nothing is posted.
        service.onMessageReceived(message("stranger@example.com", SERIAL, "01"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void unknownModuleOrNoPowerSlotPostsNothing() throws Exception {
        // The serial is not the stored module's, so nothing is posted.
        service.onMessageReceived(message("owner@example.com", "zgsm100099999", "01"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void otherActionPostsPlainNotification() {
        service.onMessageReceived(message("owner@example.com", SERIAL, "02"));
        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        // A notification without actions may carry null or an empty array, so both are accepted.
        assertTrue(notifications.get(0).actions == null || notifications.get(0).actions.length == 0);
    }

    @Test
    public void messageWithoutActionPostsPlainNotification() {
        // The JSON has no action key, and one notification is still posted.
        String json = "{\"id\":\"" + SERIAL + "\",\"email\":\"owner@example.com\",\"message\":\"Mains power is off\"}";
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("remoteMsg", json).build());
        assertEquals(1, posted().size());
    }
}
