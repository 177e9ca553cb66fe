package com.syroza.internetofthings.lock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The signed-in account of home/HomeAccount with the module stand-in of stubs/devices.conf
 * (zlfm10003600: 3 lights and a fan on 127.0.0.1:50505) added to it, and what the lock and module
 * settings tests share: the settings tab, the main frame, waiting on the main looper.
 */
final class LockAccount {
    static final String MODULE = "zlfm10003600";
    static final String MODULE_MAC = "5C:CF:7F:10:36:00";
    static final String MODULE_NAME = "Stand-in switches";

    private LockAccount() {
    }

    static DatabaseManager withStandInModule() throws Exception {
        // MainActivity, where the app starts, loads native-lib this way before HomeActivity opens.
        new EmailUtil().emailFormat();
        DatabaseManager db = HomeAccount.signIn();
        HomeAccount.onHomeWifi();
        // Signing in records this phone in the profile and in the account's device list.
        Profile profile = db.getCurrentProfileData();
        profile.setCurrentDeviceId("device-1");
        db.upsertProfileData(profile);
        CloudTestSupport.phoneRow(db, "device-1");
        db.upsertMasterData(master(MODULE, MODULE_MAC, MODULE_NAME,
                "LI03DL00FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00", 36));
        String[] names = {"Light 1", "Light 2", "Light 3", "Fan 1"};
        String[] ids = {"LI36001", "LI36002", "LI36003", "FA36001"};
        for (int i = 0; i < ids.length; i++) {
            db.upsertApplianceData(appliance(MODULE, ids[i], ids[i].substring(0, 2), names[i]));
        }
        return db;
    }

    static Master master(String serial, String mac, String name, String type, int devices) {
        Master master = new Master();
        master.setSerialNumber(serial);
        master.setMacId(mac);
        master.setIpAddress("127.0.0.1");
        master.setWifiName(HomeAccount.SSID);
        master.setDeviceName(name);
        master.setModuleType(type);
        master.setDevices(devices);
        master.setActivationStatus("true");
        master.setActivationDate("1-Aug-2026");
        master.setFlagStatus("100000");
        return master;
    }

    static ApplianceData appliance(String serial, String id, String type, String name) {
        ApplianceData appliance = new ApplianceData();
        appliance.setSerialNumber(serial);
        appliance.setApplianceId(id);
        appliance.setApplianceType(type);
        appliance.setApplianceName(name);
        appliance.setApplianceStatus("0");
        appliance.setRoomId(HomeAccount.ROOM_ID);
        appliance.setFlagStatus("100000");
        return appliance;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top of HomeActivity's main frame. */
    static Fragment top(HomeActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
    }

    /** The settings tab, then the row with this id. */
    static Fragment openSetting(HomeActivity activity, int rowId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_bottom_settings);
        top(activity).requireView().findViewById(rowId).performClick();
        return top(activity);
    }

    /** Taps the toolbar's menu item as the user does (through the activity to the fragments). */
    static void tapMenu(HomeActivity activity, int itemId) {
        idle();
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static View rowWithText(androidx.recyclerview.widget.RecyclerView list, int textId, String text) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView t = row.findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Runs the main looper (where the Rx chains observe) until the condition holds. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
