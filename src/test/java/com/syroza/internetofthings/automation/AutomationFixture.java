package com.syroza.internetofthings.automation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RoomData;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home the app knows after sign-in and sync: one profile, two modules on this machine, one room, two lights. */
final class AutomationFixture {
    static final int PORT = 50505;
    static final String SSID = "HomeNet";
    static final String ROOM_ID = "1700000001";
    static final List<Master> MODULES = Arrays.asList(
            module("SN0000000071", "Hall module", "AA:BB:CC:00:00:71", "127.0.0.71"),
            module("SN0000000072", "Kitchen module", "AA:BB:CC:00:00:72", "127.0.0.72"));
    static final List<ApplianceData> LIGHTS = Arrays.asList(
            light("SN0000000071", "Hall light"), light("SN0000000072", "Kitchen light"));

    private AutomationFixture() {
    }

    private static Master module(String serial, String name, String mac, String ip) {
        Master m = new Master();
        m.setSerialNumber(serial);
        m.setDeviceName(name);
        m.setMacId(mac);
        m.setIpAddress(ip);
        m.setWifiName(SSID);
        m.setModuleType("SLM");
        m.setActivationStatus("1");
        m.setFlagStatus("1");
        return m;
    }

    private static ApplianceData light(String serial, String name) {
        ApplianceData a = new ApplianceData();
        a.setSerialNumber(serial);
        a.setApplianceId("LI01");
        a.setApplianceType("LIGHT");
        a.setApplianceName(name);
        a.setApplianceStatus("0");
        a.setRoomId(ROOM_ID);
        a.setFlagStatus("1");
        return a;
    }

    static DatabaseManager seed(Context context) {
        System.setProperty("iot.module.port", String.valueOf(PORT));
        // The profile row takes the phone's ANDROID_ID as its deviceId.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "phone-1");
        DatabaseManager db = new DatabaseManager(context);
        Profile p = new Profile();
        p.setEmail("user@example.com");
        p.setCurrentDeviceId("phone-1");
        p.setAppForceLocal(1);
        p.setLatitude("18.515587");
        p.setLongitude("73.782087");
        p.setLocationRadius("1000");
        p.setRollId(1);
        p.setFlagStatus("1");
        db.upsertProfileData(p);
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

    /** Runs the main looper until done holds or millis pass. */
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
        }
        return done.getAsBoolean();
    }
}
