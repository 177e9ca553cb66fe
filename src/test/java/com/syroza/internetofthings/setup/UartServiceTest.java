/*
 * Drives UartService against Robolectric's shadow Bluetooth stack. setUp grants the connect
 * permission, enables the default adapter and records every nrfUART local broadcast. It then
 * binds, initialises and connects the service to one address. Each test fetches the BluetoothGatt
 * the service opened, gives its shadow the services to discover, and fires connection,
 * notification and disconnection events through that shadow. It then checks the recorded actions
 * and the last bytes written. Broadcasts arrive on the main looper, so actions() idles it before
 * reading, and gatt() finds a handle only after connect has run.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.service.UartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth link of a module's set-up as the configuration screens use it: UartService connects to the
 * module, reports the link and the module's notifications as the nrfUART broadcasts, writes the
 * app's requests, and tells a device without the UART service apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UartServiceTest {
    /**
     * The address connected in setUp; the shadow's connection and disconnection events are fired
     * for the same address, so they belong to the device the service opened.
     */
    private static final String ADDRESS = "5C:CF:7F:10:36:00";
    /**
     * The UART service with its RX (written by the app) and TX (notifying) characteristics; the
     * first test builds this layout so that discovery finds it and writes go through.
     */
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Descriptor UUID attached to the TX characteristic in the first test; the second test's
     * device has no TX characteristic at all.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every intent the receiver gets, in arrival order; the tests index into it, so the order in
     * which events are fired decides each position.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private UartService service;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IntentFilter filter = new IntentFilter();
        // Each of the five suffixes gets the nrfUART prefix; an action missing here would not be
        // recorded, and every later index would shift.
        for (String action : new String[] {"ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED",
                "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE", "DEVICE_DOES_NOT_SUPPORT_UART"}) {
            filter.addAction("com.nordicsemi.nrfUART." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Creates the service through Robolectric, binds it with an empty intent and takes the
        // instance from its LocalBinder, so the tests call it directly.
        service = ((UartService.LocalBinder) Robolectric.buildService(UartService.class).create().get()
                .onBind(new Intent())).getService();
        // initialize must succeed before connect; asserting both makes a failure stop setUp here
        // instead of surfacing later as a missing GATT handle.
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
    }

    private BluetoothGatt gatt() {
        // Reads the private mBluetoothGatt field by reflection; it is filled only by connect, and
        // assertNotNull fails the test if it is still empty.
        BluetoothGatt gatt = ReflectionHelpers.getField(service, "mBluetoothGatt");
        assertNotNull(gatt);
        return gatt;
    }

    private List<String> actions() {
        // Local broadcasts are delivered on the main looper, so it is idled first; without this
        // the list could miss the latest events.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Strips the namespace, e.g. com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED becomes
            // ACTION_GATT_CONNECTED.
            names.add(intent.getAction().substring("com.nordicsemi.nrfUART.".length()));
        }
        return names;
    }

    @Test
    public void aUartModuleIsReportedConnectedAndItsNotificationsAndWritesPassThrough() {
        BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        BluetoothGatt gatt = gatt();
        // Registers the UART service with the shadow so the discovery that follows the connection
        // returns it.
        shadowOf(gatt).addDiscoverableService(uart);

        shadowOf(gatt).notifyConnection(ADDRESS);
        // Connection is reported first and discovery follows, so these two broadcasts sit at
        // indices 0 and 1.
        assertEquals(List.of("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED"), actions());

        service.enableTXNotification();
        service.writeRXCharacteristic("requestmacid".getBytes(StandardCharsets.UTF_8));
        // The shadow keeps the last bytes written, which must equal the request unchanged.
        assertArrayEquals("requestmacid".getBytes(StandardCharsets.UTF_8), shadowOf(gatt).getLatestWrittenBytes());

        tx.setValue(" 5C:CF:7F:10:36:00".getBytes(StandardCharsets.UTF_8));
        // Calls the service's own GATT callback as a TX notification would arrive; the value set
        // just before is the payload.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        // Index 2 follows the two connection broadcasts; its extra must carry the same bytes, the
        // leading space included.
        assertEquals("ACTION_DATA_AVAILABLE", actions().get(2));
        assertArrayEquals(tx.getValue(), broadcasts.get(2).getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA"));

        shadowOf(gatt).notifyDisconnection(ADDRESS);
        // Disconnection adds the fourth broadcast, at index 3.
        assertEquals("ACTION_GATT_DISCONNECTED", actions().get(3));
    }

    @Test
    public void aDeviceWithoutTheUartServiceIsToldApartAndGetsNoWrites() {
        BluetoothGatt gatt = gatt();
        // Only a service with another UUID is discoverable, so after discovery the device has no
        // UART service.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(ADDRESS);
        service.enableTXNotification();
        service.writeRXCharacteristic("scan".getBytes(StandardCharsets.UTF_8));
        // enableTXNotification and writeRXCharacteristic each add one DEVICE_DOES_NOT_SUPPORT_UART
        // broadcast, which gives two after the connection and discovery broadcasts.
        assertEquals(List.of("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED",
                "DEVICE_DOES_NOT_SUPPORT_UART", "DEVICE_DOES_NOT_SUPPORT_UART"), actions());
        // No write reached the shadow, so its latest written bytes stay null.
        assertEquals(null, shadowOf(gatt).getLatestWrittenBytes());
    }
}
