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
import com.syroza.internetofthings.models.RemoteData;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.models.UiDataModel;
import com.syroza.internetofthings.utility.EmailUtil;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rows a signed-in account leaves on the phone: login preferences, the profile, the hosts'
 * device stand-in (1 fan, 3 lights; its serial, MAC and module string as stubs/devices.conf gives
 * them) at 127.0.0.1 on the home Wi-Fi, a TV on an IR module at 127.0.0.2, and one room that
 * holds them.
 */
public final class HomeAccount {
    public static final String EMAIL = "user@home.test";
    public static final String SERIAL = "zlfm10003600";
    public static final String IR_SERIAL = "wsm0001";
    public static final String IR_IP = "127.0.0.2";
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
        // As MainActivity does at the program's start: this loads native-lib, which the module
        // key (AESEncryption) needs.
        new EmailUtil().emailFormat();
        DatabaseManager db = new DatabaseManager(context);
        Profile profile = new Profile();
        profile.setEmail(EMAIL);
        profile.setPassword("secret1");
        profile.setName("Home User");
        profile.setRollId(1);
        db.upsertProfileData(profile);
        // The user keeps the rooms in the list layout (the app's own default is 2GRID).
        db.upsertUiData(new UiDataModel(db.getCurrentDeviceId()));
        db.upsertMasterData(master(SERIAL, "5C:CF:7F:10:36:00", "127.0.0.1", "Hall switches",
                "LI03DL00FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00", 1));
        db.upsertMasterData(master(IR_SERIAL, "AA:BB:CC:DD:EE:02", IR_IP, "Hall remote",
                "LI00DL00FA00PM00WR01WL00ML00CM00SS00RG00LK00RL00", 2));
        ModuleType type = new ModuleType();
        type.setSerialNumber(SERIAL);
        type.setLights(3);
        type.setFans(1);
        db.upsertModuleTypeData(type);
        db.upsertRoomData(room("LI,DL,FA,WR"));
        db.upsertApplianceData(appliance(SERIAL, LIGHT_ID, "L1", "Ceiling light", 0));
        db.upsertApplianceData(appliance(SERIAL, DIMMER_ID, "L2", "Lamp", 1));
        db.upsertApplianceData(appliance(SERIAL, FAN_ID, "F1", "Fan", 0));
        ApplianceData tv = appliance(IR_SERIAL, TV_ID, "TV", "TV", 0);
        tv.setBrand("Sony");
        tv.setCodeset("1");
        db.upsertApplianceData(tv);
        return db;
    }

    /** The room, its appliance groups in the given order. */
    static RoomData room(String applianceOrder) {
        RoomData room = new RoomData();
        room.setRoomId(ROOM_ID);
        room.setName(ROOM_NAME);
        room.setApplianceOrder(applianceOrder);
        room.setFlagSatus("100000");
        return room;
    }

    static Master master(String serial, String mac, String ip, String name, String type, int devices) {
        Master master = new Master();
        master.setSerialNumber(serial);
        master.setMacId(mac);
        master.setIpAddress(ip);
        master.setWifiName(SSID);
        master.setDeviceName(name);
        master.setModuleType(type);
        master.setDevices(devices);
        master.setFlagStatus("100000");
        return master;
    }

    static ApplianceData appliance(String serial, String id, String type, String name, int dimmable) {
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

    /** The TV's power code (Sony, codeset 1), as the remote codes download leaves it. */
    static void insertTvPowerCode(DatabaseManager db) {
        RemoteData power = new RemoteData();
        power.setType("TV");
        power.setBrand("Sony");
        power.setCodeset("1");
        power.setFunction("POWER");
        power.setRawDataLength("95");
        power.setRawData("38000,1,1,96,24");
        power.setFrequency("38");
        power.setRemotetype("1");
        db.insertRemoteData(power);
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
