package com.syroza.internetofthings.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.models.UiDataModel;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The way in to every settings screen: HomeActivity's settings tab, then the screen's row. */
public final class SettingsTab {
    private SettingsTab() {
    }

    /**
     * The signed-in account of home/HomeAccount (with its phone's row in deviceIdStatus, which
     * sign-in writes) in a fresh store: DatabaseHelper keeps its first instance for the process.
     */
    static DatabaseManager signIn() throws Exception {
        CloudTestSupport.forgetDatabase();
        DatabaseManager db = HomeAccount.signIn();
        DeviceIdSatus phone = new DeviceIdSatus();
        phone.setDeviceId(db.getCurrentDeviceId());
        phone.setDeviceNickName("Home phone");
        phone.setFlagStatus("00000000000");
        db.upsertDeviceIdStatus(phone);
        db.upsertUiData(new UiDataModel(db.getCurrentDeviceId(), "NA", HomeAccount.ROOM_ID, "Classic 3D"));
        return db;
    }

    /** HomeActivity as the launcher leaves it for a signed-in account, on its settings tab. */
    static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.id_bottom_settings);
        idle();
        return controller;
    }

    /** Taps the settings row and returns the screen it opened. */
    static Fragment open(HomeActivity activity, int row) {
        activity.findViewById(row).performClick();
        idle();
        return top(activity);
    }

    static Fragment top(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (the screens' loaders and delayed pushes). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(buttonId);
        button.performClick();
        idle();
    }

    /** Lets the main looper's clock run with the background work until the condition holds. */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        CloudTestSupport.waitFor(what, 20_000, condition);
    }

    /** What a stand-in recorded (stubs/run/records/NAME.jsonl of the running stand-ins). */
    public static String records(String name) throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        File run = trustStore != null ? new File(trustStore).getParentFile().getParentFile()
                : new File(System.getProperty("user.dir"), "../stubs/run");
        File file = new File(run, "records/" + name + ".jsonl");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
