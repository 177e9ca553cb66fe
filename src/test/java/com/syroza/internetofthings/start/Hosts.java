package com.syroza.internetofthings.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.syroza.internetofthings.utility.HostSettings;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the start and the tests share: the app's fixed addresses pointed at this machine, waiting. */
public final class Hosts {
    private Hosts() {
    }

    /**
     * The internet probe and the LAN scan go to this machine unless the stand-ins' settings
     * (stubs/start.sh) already say where.
     */
    static void thisMachine() {
        setDefault("internet", "127.0.0.1");
        setDefault("internet.port", "9");
        setDefault("lansubnet", "127.0.0.");
        setDefault("hotspot", "127.0.0.1");
        // A phone has an ANDROID_ID (Login keys the device rows by it); Robolectric's is null.
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "start-phone-1");
        }
        // On a phone the library's startup provider (merged into the manifest) starts WorkManager.
        try {
            WorkManager.initialize(ApplicationProvider.getApplicationContext(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    private static void setDefault(String name, String value) {
        if (HostSettings.get(name, null) == null) {
            System.setProperty("iot." + name, value);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The main looper's clock moves with the wall clock, so the app's postDelayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The text of every visible TextView under view, joined by newlines. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    /** Texts of the dialog shown last, or "" when none shows. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** The state of a thing's shadow in the IoT stand-in. */
    public static JSONObject shadow(String thing) {
        try {
            return new JSONObject(new String(new URL(HostSettings.get("iotdata", null) + "/things/" + thing + "/shadow")
                    .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a shadow document, e.g. {"state":{"desired":null}}, to a thing in the IoT stand-in. */
    public static void postShadow(String thing, String document) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(HostSettings.get("iotdata", null) + "/things/" + thing + "/shadow").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(document.getBytes(StandardCharsets.UTF_8));
        if (post.getResponseCode() != 200) {
            throw new AssertionError("the shadow update answered " + post.getResponseCode());
        }
    }

    /** The last OTP the SMS or SMTP stand-in recorded (its records file: stubs/run/records/NAME.jsonl). */
    static String lastOtp(String record, String to) throws Exception {
        // The stand-ins' run folder: the one whose trust store the settings name (stubs/run/env.sh).
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File run = trust != null ? new File(trust).getParentFile().getParentFile() : new File(System.getProperty("user.dir"), "../stubs/run");
        File file = new File(run, "records/" + record + ".jsonl");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            if (line.contains(to)) {
                Matcher m = Pattern.compile("(?:is|OTP is)\\D{0,20}(\\d{4})").matcher(line);
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        throw new AssertionError("no OTP for " + to + " in " + file);
    }
}
