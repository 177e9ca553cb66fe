package com.syroza.internetofthings.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.database.DatabaseHelper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.utility.HostSettings;

import org.junit.Assume;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the cloud part's tests share: the local store, the stand-ins' settings, waiting on Rx. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /** DatabaseHelper keeps its first instance for the process; each test gets a fresh store. */
    public static void forgetDatabase() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    /** Tests of the DynamoDB/Cognito/IoT jobs run against the stand-ins that .ci/run starts. */
    static void assumeStandIns() {
        Assume.assumeTrue("stand-ins not configured (stubs/start.sh)",
                HostSettings.get("dynamodb", null) != null && HostSettings.get("cognito", null) != null);
    }

    static void setDeviceId(Context context, String deviceId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** This phone's row in the account's device list, as sign-in writes it (nothing to download). */
    public static void phoneRow(DatabaseManager db, String deviceId) {
        DeviceIdSatus status = new DeviceIdSatus();
        status.setDeviceId(deviceId);
        status.setDeviceType("ANDROID");
        status.setToken("no token");
        status.setFlagStatus("00000000000");
        db.upsertDeviceIdStatus(status);
    }

    /** The phone is on Wi-Fi (NetworkConnectionDetector reports 1), so the background jobs run. */
    static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The app's own mapper, made as the app makes it, through the settings. */
    public static DynamoDBMapper mapper(Context context) {
        Manager manager = Manager.Companion.objectCreationMethod();
        return manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(context));
    }

    /** Runs the main looper (where the Rx chains observe) until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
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
