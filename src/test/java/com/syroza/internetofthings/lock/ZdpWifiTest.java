/*
 * Runs a module's Wi-Fi change over Bluetooth under Robolectric. searchForTheModule stores the
 * module, grants permissions, binds a UartService instance, answers the enable request and taps
 * the module's row to start the search. sendFound then broadcasts ACTION_FOUND for the module,
 * which opens ChooseWifiNetworkViaBluetooth. The first test registers a GATT service on that
 * UartService's connection, and relay carries each UART write to a socket and returns the reply
 * line as a notification. The other tests leave the screens partway through, or present a
 * different device first, and check which screen is on top afterwards.
 */
package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.rowWithText;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.MasterMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.service.UartService;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.ChooseWifiNetworkViaBluetooth;
import com.syroza.internetofthings.views.settings.SwitchWifiFragmentNew;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings → Switch module Wi-Fi → a zdp module's row finds the module over Bluetooth; what
 * the app writes on the UART goes to the zdp power module stand-in (zmrm10003616, 127.0.0.16), whose
 * answers come back as the module's notifications (as in setup/BluetoothConfigurationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ZdpWifiTest {
    private static final String SERIAL = "zmrm10003616";
    private static final String MAC = "5C:CF:7F:10:36:16";
    private static final String NAME = "Geyser socket";
    private final Application app = (Application) HomeAccount.context();
    private DatabaseManager db;
    /**
     * Set by searchForTheModule to the instance the app binds to, so every test must call that
     * method before reading it.
     */
    private UartService uart;

    @Test
    public void theNetworkTheModuleScannedIsSentOverBluetoothAndKept() throws Exception {
        HomeActivity activity = searchForTheModule();
        sendFound();
        LockAccount.waitFor("the module's Bluetooth screen", 5000, () -> top(activity) instanceof ChooseWifiNetworkViaBluetooth);
        Fragment choose = top(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Reads UartService's private mBluetoothGatt by reflection, so the service and
        // characteristics registered below reach the connection the app uses.
        BluetoothGatt gatt = ReflectionHelpers.getField(uart, "mBluetoothGatt");
        // One primary service with a writable characteristic and a notifying characteristic that
        // carries a descriptor. The notifying one is kept as tx so relay can set its value.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        // The service is added before the connection is signalled, so service discovery after
        // connecting can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        idle();

        choose.requireView().findViewById(R.id.select_wifi_field).performClick();
        // The tap on the network field writes on the UART. relay carries that write to the module
        // and feeds back its answer, after which the popup lists the networks.
        relay(gatt, tx);
        RecyclerView networks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_wifi_networks_recycler_view);
        rowWithText(networks, R.id.wifi_name, "LocalWifi").performClick();
        ((EditText) choose.requireView().findViewById(R.id.wifi_password_field)).setText("local-pass");
        choose.requireView().findViewById(R.id.connect).performClick();
        // The connect request is relayed the same way, and the module's answer is what the checks
        // below depend on.
        relay(gatt, tx);

        // Checked at once, with no wait, after the relayed answer has been handled.
        assertEquals("LocalWifi", db.getWifiName(SERIAL));
        LockAccount.waitFor("the module's Wi-Fi in DynamoDB", 20000, () -> {
            // Loads the module's cloud row by account email and serial, polling for up to 20
            // seconds until it holds the network name.
            MasterMapper row = CloudTestSupport.mapper(app).load(MasterMapper.class, HomeAccount.EMAIL, SERIAL);
            return row != null && "LocalWifi".equals(row.getWifiName());
        });
    }

    @Test
    public void leavingDuringTheBluetoothSearchLeavesNothingToFireLater() throws Exception {
        HomeActivity activity = searchForTheModule();
        // Pops the screen while the search is still running, before any device is found.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Past the 3-second search, then the module is found after all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The module is reported only after the search time and the screen have both passed, so
        // nothing may open the Bluetooth screen.
        sendFound();
        idle();
        assertFalse(top(activity) instanceof ChooseWifiNetworkViaBluetooth);
    }

    @Test
    public void leavingTheModulesScreenAfterConnectLeavesNothingToFireLater() throws Exception {
        HomeActivity activity = searchForTheModule();
        sendFound();
        LockAccount.waitFor("the module's Bluetooth screen", 5000, () -> top(activity) instanceof ChooseWifiNetworkViaBluetooth);
        Fragment choose = top(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) choose.requireView().findViewById(R.id.select_wifi_field)).setText("LocalWifi");
        ((EditText) choose.requireView().findViewById(R.id.wifi_password_field)).setText("local-pass");
        choose.requireView().findViewById(R.id.connect).performClick();
        // Leaves right after connect, while the screen is still waiting for the module's answer.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Past the screen's 10-second wait for the module's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Once the wait has passed, the modules list must still be on top, with nothing having
        // navigated on its behalf.
        assertTrue(top(activity) instanceof SwitchWifiFragmentNew);
    }

    @Test
    public void anotherBluetoothDeviceNearbyIsNotTakenForTheModule() throws Exception {
        // The phone is on the Wi-Fi stored for the module (LockAccount.master); headphones are found first.
        HomeActivity activity = searchForTheModule();
        BluetoothDevice headphones = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(headphones).setName("Headphones");
        // A found device with a different address and name must not open the module's screen.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones));
        idle();
        assertFalse(top(activity) instanceof ChooseWifiNetworkViaBluetooth);
        sendFound();
        LockAccount.waitFor("the module's Bluetooth screen", 5000, () -> top(activity) instanceof ChooseWifiNetworkViaBluetooth);
        // The screen must be opened for the module's own address, even though another device was
        // found first.
        assertEquals(MAC, top(activity).requireArguments().getString("deviceAddress"));
    }

    /** Settings → Switch module Wi-Fi with Bluetooth on; a tap on the zdp module's row starts the search. */
    private HomeActivity searchForTheModule() throws Exception {
        db = LockAccount.withStandInModule();
        Master module = LockAccount.master(SERIAL, MAC, NAME, "LI00DL00FA00PM02WR00WL00ML00CM00SS00RG00LK00RL00", 37);
        module.setFlagStatus("000000"); // its row is in the cloud already
        db.upsertMasterData(module);
        // Grants the scan, connect and location permissions, so the search is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        uart = Robolectric.buildService(UartService.class).create().get();
        // Makes bindService for UartService return this instance's binder, so the app drives the
        // same service the tests read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class), uart.onBind(new Intent()));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment modules = LockAccount.openSetting(activity, R.id.settings_switch_wifi);
        // Bluetooth is on: the system's enable request answers OK at once.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Answers the enable request with RESULT_OK, since the adapter is already enabled.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        // Taps the module's row, matched by serial number, to start the search.
        rowWithText(modules.requireView().findViewById(R.id.switch_wifi_module_list), R.id.module_serial_number, SERIAL).performClick();
        idle();
        return activity;
    }

    private void sendFound() {
        BluetoothDevice found = ShadowBluetoothDevice.newInstance(MAC);
        // The name matches the module's stored name and the address matches MAC, so the app takes
        // this device for the module.
        shadowOf(found).setName(NAME);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
    }

    /** What the app wrote on the UART goes to the module stand-in; its answer comes back as the module's notification. */
    private static void relay(BluetoothGatt gatt, BluetoothGattCharacteristic tx) throws Exception {
        // Opens a new connection for each relay, and try-with-resources closes it after one
        // request and one reply.
        try (Socket module = new Socket("127.0.0.16", 50505)) {
            module.getOutputStream().write(shadowOf(gatt).getLatestWrittenBytes());
            // The reply is read up to the end of its first line, which drops the line break, and
            // becomes the notifying characteristic's value.
            tx.setValue(new BufferedReader(new InputStreamReader(module.getInputStream(), StandardCharsets.UTF_8)).readLine().getBytes(StandardCharsets.UTF_8));
        }
        // Calls the app's GATT callback as if the module had notified, then lets the app handle
        // it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        idle();
    }
}
