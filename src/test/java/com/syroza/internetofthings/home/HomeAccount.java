package com.syroza.internetofthings.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RoomData;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rows a signed-in account leaves on the phone: login preferences, the profile, one module
 * (light, dimmer, fan) reachable at 127.0.0.1 on the home Wi-Fi, a TV on an IR module, and one
 * room that holds them.
 */
public final class HomeAccount {
    public static final String EMAIL = "user@home.test";
    public static final String SERIAL = "lfm0001";
    public static final String IR_SERIAL = "wsm0001";
    public static final String SSID = "HomeWifi";
    public static final String ROOM_ID = "1000000001";
    public static final String ROOM_NAME = "Living Room";
    public static final String LIGHT_ID = "LI00101";
    public static final String DIMMER_ID = "DL00102";
    public static final String FAN_ID = "FA00101";
    public static final String TV_ID = "WR00201";

    private HomeAccount() {
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    public static DatabaseManager signIn() {
        Context context = context();
        try {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
                .putString("login", "loggedIn")
                .putString("accountType", "parent")
                .putString("email", EMAIL)
                .putString("password", "secret1")
                .putString("profileName", "Home User")
                .commit();
        // The user chose "do not show" for the location and Bluetooth prompts before.
        context.getSharedPreferences("dialogLocationPermission", Context.MODE_PRIVATE).edit()
                .putInt("locationPermission", 1).commit();
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        DatabaseManager db = new DatabaseManager(context);
        Profile profile = new Profile();
        profile.setEmail(EMAIL);
        profile.setPassword("secret1");
        profile.setName("Home User");
        profile.setRollId(1);
        db.upsertProfileData(profile);
        db.upsertMasterData(master(SERIAL, "AA:BB:CC:DD:EE:01", "Hall switches", "lfm", 1));
        db.upsertMasterData(master(IR_SERIAL, "AA:BB:CC:DD:EE:02", "Hall remote", "wsm", 2));
        ModuleType type = new ModuleType();
        type.setSerialNumber(SERIAL);
        type.setLights(2);
        type.setDimmableLights(1);
        type.setFans(1);
        db.upsertModuleTypeData(type);
        RoomData room = new RoomData();
        room.setRoomId(ROOM_ID);
        room.setName(ROOM_NAME);
        room.setApplianceOrder("LI,DL,FA,WR");
        room.setFlagSatus("100000");
        db.upsertRoomData(room);
        db.upsertApplianceData(appliance(SERIAL, LIGHT_ID, "L1", "Ceiling light", 0));
        db.upsertApplianceData(appliance(SERIAL, DIMMER_ID, "L2", "Lamp", 1));
        db.upsertApplianceData(appliance(SERIAL, FAN_ID, "F1", "Fan", 0));
        ApplianceData tv = appliance(IR_SERIAL, TV_ID, "TV", "TV", 0);
        tv.setBrand("Sony");
        tv.setCodeset("1");
        db.upsertApplianceData(tv);
        return db;
    }

    private static Master master(String serial, String mac, String name, String type, int devices) {
        Master master = new Master();
        master.setSerialNumber(serial);
        master.setMacId(mac);
        master.setIpAddress("127.0.0.1");
        master.setWifiName(SSID);
        master.setDeviceName(name);
        master.setModuleType(type);
        master.setDevices(devices);
        master.setFlagStatus("100000");
        return master;
    }

    private static ApplianceData appliance(String serial, String id, String type, String name, int dimmable) {
        ApplianceData appliance = new ApplianceData();
        appliance.setSerialNumber(serial);
        appliance.setApplianceId(id);
        appliance.setApplianceType(type);
        appliance.setApplianceName(name);
        appliance.setApplianceStatus("0");
        appliance.setRoomId(ROOM_ID);
        appliance.setDimmableStatus(dimmable);
        appliance.setFlagStatus("100000");
        return appliance;
    }

    /** The phone on the home Wi-Fi, so the modules count as local. */
    public static void onHomeWifi() throws Exception {
        Context context = context();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setSSID(SSID);
        shadowOf(wm).setConnectionInfo(info);
    }
}
