package com.syroza.internetofthings.automation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.google.android.gms.location.Geofence;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.GeofenceIntentService;
import com.syroza.internetofthings.geofence.RemoteExecutionService;
import com.syroza.internetofthings.models.LocationRuleData;
import com.syroza.internetofthings.models.SceneData;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RoomData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home the app knows after sign-in and sync: one profile, two modules on this machine, one room, two lights. */
public final class AutomationFixture {
    static final int PORT = 50505;
    static final String SSID = "HomeNet";
    /** Unique per run: the IoT and DynamoDB stand-ins are shared with other runs. */
    static final String EMAIL = "automation" + System.currentTimeMillis() + "@example.com";
    static final String ROOM_ID = "1700000001";
    static final String SCENE_ID = "1700000100";
    static final String RULE_ID = "1700000200";
    static final List<Master> MODULES = Arrays.asList(
            module("SN0000000071", "Hall module", "AA:BB:CC:00:00:71", "127.0.0.71"),
            module("SN0000000072", "Kitchen module", "AA:BB:CC:00:00:72", "127.0.0.72"));
    static final List<ApplianceData> LIGHTS = Arrays.asList(
            light("SN0000000071", "LI00101", "Hall light"), light("SN0000000072", "LI00201", "Kitchen light"));

    private AutomationFixture() {
    }

    static Master module(String serial, String name, String mac, String ip) {
        Master m = new Master();
        m.setSerialNumber(serial);
        m.setDeviceName(name);
        m.setMacId(mac);
        m.setIpAddress(ip);
        m.setWifiName(SSID);
        m.setModuleType("LI01DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00RL00");
        m.setActivationStatus("1");
        m.setFlagStatus("1");
        return m;
    }

    static ApplianceData light(String serial, String id, String name) {
        ApplianceData a = new ApplianceData();
        a.setSerialNumber(serial);
        // Appliance ids are unique in the home: type, the module's number, the channel.
        a.setApplianceId(id);
        a.setApplianceType("LIGHT");
        a.setApplianceName(name);
        a.setApplianceStatus("0");
        a.setRoomId(ROOM_ID);
        a.setFlagStatus("1");
        return a;
    }

    static DatabaseManager seed(Context context) {
        System.setProperty("iot.module.port", String.valueOf(PORT));
        // loads native-lib, as MainActivity does at start
        new EmailUtil().emailFormat();
        try {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        // What sign-in leaves in the preferences; the location prompt was answered before.
        context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit().putString("login", "loggedIn")
                .putString("accountType", "parent").putString("email", EMAIL)
                .putString("password", "secret1").putString("profileName", "Home User").commit();
        context.getSharedPreferences("dialogLocationPermission", Context.MODE_PRIVATE).edit()
                .putInt("locationPermission", 1).commit();
        // The profile row takes the phone's ANDROID_ID as its deviceId.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "phone-1");
        DatabaseManager db = new DatabaseManager(context);
        Profile p = new Profile();
        p.setEmail(EMAIL);
        p.setPassword("secret1");
        p.setName("Home User");
        p.setCurrentDeviceId("phone-1");
        p.setAppForceLocal(1);
        p.setLatitude("18.515587");
        p.setLongitude("73.782087");
        p.setLocationRadius("1000");
        p.setRollId(1);
        p.setFlagStatus("1");
        db.upsertProfileData(p);
        // The row sign-in keeps for this phone in the device table.
        DeviceIdSatus phone = new DeviceIdSatus();
        phone.setDeviceId("phone-1");
        phone.setDeviceType("android");
        phone.setFlagStatus("00000000000");
        db.upsertDeviceIdStatus(phone);
        for (Master m : MODULES) db.upsertMasterData(m);
        RoomData room = new RoomData();
        room.setRoomId(ROOM_ID);
        room.setName("Living room");
        room.setApplianceOrder("LI");
        room.setFlagSatus("1");
        db.upsertRoomData(room);
        for (ApplianceData a : LIGHTS) db.upsertApplianceData(a);
        onHomeWifi(context);
        return db;
    }

    /** The phone is on the modules' Wi-Fi, so the app talks to them over the LAN. */
    static void onHomeWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper, its clock keeping pace with the wall clock, until done holds or millis pass. */
    static boolean waitFor(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    /** A scene that turns both lights on. */
    static void eveningScene(DatabaseManager db) {
        for (ApplianceData light : LIGHTS) {
            sceneStep(db, SCENE_ID, "Evening", light.getSerialNumber(), light.getApplianceId());
        }
    }

    /** One appliance of a scene, turned on, as the scene form stores it (image "evening"). */
    public static void sceneStep(DatabaseManager db, String sceneId, String name, String serial, String applianceId) {
        SceneData s = new SceneData();
        s.setSceneId(sceneId);
        s.setName(name);
        s.setImage("evening"); // the name the app stores (Constants.EVENING)
        s.setApplianceStatus("1");
        s.setSerialNumber(serial);
        s.setApplianceId(applianceId);
        s.setFlagStatus("1");
        db.upsertSceneData(s);
    }

    /** A location rule of this phone that plays the evening scene. */
    static void rule(DatabaseManager db, String ruleFor, String executionType) {
        LocationRuleData r = new LocationRuleData();
        r.setRuleId(RULE_ID);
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
    static Intent transition(Context context, int transition, String requestId) {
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
    static void deliver(Intent intent) throws Exception {
        GeofenceIntentService service = Robolectric.buildService(GeofenceIntentService.class, intent).create().get();
        Method handle = GeofenceIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Runs the work the app enqueued for RemoteExecutionService, as JobScheduler would. */
    static void runEnqueuedWork() throws Exception {
        RemoteExecutionService service = Robolectric.buildService(RemoteExecutionService.class).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        for (Intent intent : CapturingJobScheduler.ENQUEUED) work.invoke(service, intent);
    }

    static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The phone holds the IoT certificate an earlier run got from CreateKeysAndCertificate (the
     * stand-in's), in the keystore the app reads.
     */
    static void holdIotCertificate(Context context) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HostSettings.get("iotcontrol", null) + "/keys-and-certificate").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{\"setAsActive\":true}".getBytes(StandardCharsets.UTF_8));
        JSONObject out = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        AWSIotKeystoreHelper.saveCertificateAndPrivateKey("default", out.getString("certificatePem"),
                out.getJSONObject("keyPair").getString("PrivateKey"), context.getFilesDir().getPath(), "iot_keystore", "password");
    }

    /** Every desired state the app published on the IoT stand-in for the thing since the given time. */
    public static List<String> desiredStatesSent(String thing, String sinceIso) throws Exception {
        List<String> out = new ArrayList<>();
        // The stand-ins' run folder (stubs/common.js): IOT_STUBS_RUN, else the repository's stubs/run.
        String run = System.getenv("IOT_STUBS_RUN");
        Path records = Paths.get(run != null ? run : System.getProperty("user.dir") + "/../stubs/run", "records", "shadow.jsonl");
        if (!Files.exists(records)) return out;
        for (String line : Files.readAllLines(records)) {
            JSONObject r = new JSONObject(line);
            if (thing.equals(r.optString("thing")) && r.optString("time").compareTo(sinceIso) >= 0
                    && r.optJSONObject("request") != null && r.getJSONObject("request").optJSONObject("state") != null
                    && r.getJSONObject("request").getJSONObject("state").has("desired")) {
                out.add(r.getJSONObject("request").getJSONObject("state").getJSONObject("desired").toString());
            }
        }
        return out;
    }
}
