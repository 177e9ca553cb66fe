/*
 * Runs a Bluetooth module setup from end to end under Robolectric. The test grants permissions,
 * enables the shadow adapter and seeds a profile. It broadcasts one scanned device into the scan
 * screen, picks it and starts the second screen with the intent the first one produced.
 * UartService is built by hand and registered for binding, so the test can take its GATT object,
 * offer a UART service on it and act as the module. Each step checks the command last written to
 * RX, then answers through onCharacteristicChanged, which leads to the next write. The flow ends
 * with the Wi-Fi credentials, a success toast and a saved database row.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.service.UartService;
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartOne;
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Add a module over Bluetooth, as far as Robolectric's Bluetooth shadows go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothConfigurationTest {
    /**
     * The service and its two characteristics offered on the shadow GATT: RX is built writable and
     * takes the phone's commands, and TX is built with notify and carries the module's answers
     * back.
     */
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * One address serves as the scanned device, the deviceAddress extra, the first reply and the
     * key for the SSID lookup at the end, so all four must agree.
     */
    private static final String ADDRESS = "5C:CF:7F:10:36:00";

    /**
     * The main looper is paused under Robolectric, so broadcasts, posted callbacks and service
     * connections only run when it is idled like this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, each round sleeping 50 ms of real time and advancing the looper clock
     * by 500 ms, so both background work and delayed posts can finish; after about 5 s the final
     * assert fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives the latest bytes written through the shadow GATT as UTF-8 text, or "" before any
     * write, so a failed assertEquals shows a readable value instead of a null.
     */
    private static String written(BluetoothGatt gatt) {
        byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Calls the GATT callback directly, as the stack would on a TX notification, then idles so
     * that the service's handling and the activity's next write both happen before the caller
     * checks written().
     */
    private static void reply(BluetoothGatt gatt, BluetoothGattCharacteristic tx, String text) {
        // the module's notifications carry one leading character before the answer
        tx.setValue((" " + text).getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        idle();
    }

    @Test
    public void aScannedModuleIsConfiguredOverTheUartLink() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // With these three permissions granted, permission checks on the scan and connect path
        // pass without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A fixed ANDROID_ID gives code that reads the device id a known non-null value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "setup-phone");
        new EmailUtil().emailFormat(); // loads native-lib, as MainActivity does at start
        // Stores a profile row before any screen starts, so screens that read the profile from the
        // database find one.
        new DatabaseManager(app).upsertProfileData(new Profile());

        ActivityController<BluetoothConfigurationActivityPartOne> scan =
                Robolectric.buildActivity(BluetoothConfigurationActivityPartOne.class,
                        new Intent().putExtra(app.getString(R.string.sign_up), new Profile())).setup();
        idle();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(found).setName("Zemote_LFM_3600");
        // The receiver only gets ACTION_FOUND on the next idle, and that adds exactly one row to
        // the list.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        RecyclerView list = scan.get().findViewById(R.id.bt_scan_recycler_view);
        // RecyclerView creates view holders only after measure and layout; without the 1000 x 1000
        // layout, findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row selects the module, and Next then builds the part-two intent whose
        // deviceAddress extra the connect step needs.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_scan_results_root_layout).performClick();
        scan.get().findViewById(R.id.bt_next_button).performClick();
        Intent toPartTwo = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(BluetoothConfigurationActivityPartTwo.class.getName(), toPartTwo.getComponent().getClassName());
        assertEquals(ADDRESS, toPartTwo.getStringExtra("deviceAddress"));

        // Binding to the UartService component now returns this instance's binder, so part two
        // connects to an object the test can reach.
        UartService uart = Robolectric.buildService(UartService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class), uart.onBind(new Intent()));
        ActivityController<BluetoothConfigurationActivityPartTwo> configure =
                Robolectric.buildActivity(BluetoothConfigurationActivityPartTwo.class, toPartTwo).setup();
        // 200 ms of looper time lets the service connection arrive and the connect call run, which
        // is what sets mBluetoothGatt.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The field is private, so it is read by reflection; its shadow is needed to drive the
        // connection and to read writes.
        BluetoothGatt gatt = ReflectionHelpers.getField(uart, "mBluetoothGatt");
        assertNotNull(gatt);

        BluetoothGattService service = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // TX also carries a descriptor with this UUID, for any code that looks it up when turning
        // on notifications.
        tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(gatt).addDiscoverableService(service);
        // After the connection is reported, the idle and the extra 1100 ms let service discovery
        // and the first delayed command run; that first command is requestmacid.
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals("requestmacid", written(gatt));

        // Each answer leads to the next command: the MAC address brings requestserialnumber, the
        // serial brings mcad, and the mcad answer brings no checked write.
        reply(gatt, tx, ADDRESS);
        assertEquals("requestserialnumber", written(gatt));
        reply(gatt, tx, "zlfm10003600");
        assertEquals("mcad", written(gatt));
        reply(gatt, tx, "LI03DL00FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00");

        BluetoothConfigurationActivityPartTwo activity = configure.get();
        ((EditText) activity.findViewById(R.id.module_name_field)).setText("Living Room");
        ((EditText) activity.findViewById(R.id.select_wifi_field)).setText("Home");
        ((EditText) activity.findViewById(R.id.wifi_password_field)).setText("secret12");
        activity.findViewById(R.id.bt_next_button_2).performClick();
        // Each field goes out with a two-digit length in front: 11 for "Living Room", 04 for
        // "Home" and 08 for "secret12". contains() allows other bytes around that part.
        assertTrue(written(gatt), written(gatt).contains("11Living Room04Home08secret12"));

        // The confirmation text ends the flow with the toast. The database save finishes later, so
        // waitFor polls until the serial is stored before the SSID is read back by MAC address.
        reply(gatt, tx, "savingdevicename");
        assertEquals("Module configured successfully", ShadowToast.getTextOfLatestToast());
        DatabaseManager db = new DatabaseManager(app);
        waitFor(() -> db.doesSerialNumberExist("zlfm10003600"));
        assertEquals("Home", db.getUniqueSSID(ADDRESS));
    }
}
