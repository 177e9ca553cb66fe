/*
 * Performs one launch of the app and records where it lands. Saved data is copied into the app's
 * data directory, MainActivity is launched, and follow builds each activity started in turn. An
 * optional sign-in is tried, then the final screen's texts and a drawing of it are written, and
 * the data directory is copied back. That last copy is what the next run starts from.
 */
package com.syroza.internetofthings.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MainActivity launched as Android's launcher would, each activity it starts followed,
 * then the texts of the screen it ends on written to target/start/screen.txt and a picture of it
 * to target/start/screen.png. The app's data (preferences and databases) is kept in
 * target/start/data between starts, as a phone keeps it between launches; `mvn clean` is a fresh
 * install. Runs only with -Dstart=true, so the normal test run passes over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property start equals "true", ignoring
        // case; otherwise the test is reported as skipped, not failed.
        Assume.assumeTrue("runs with -Dstart=true", Boolean.getBoolean("start"));
        Hosts.thisMachine();
        // The start.dir property moves the whole output, saved data included.
        File out = new File(System.getProperty("start.dir", "target/start"));
        File saved = new File(out, "data");
        Context app = ApplicationProvider.getApplicationContext();
        File dataDir = app.getDataDir();
        // Copied before any activity is built, so the app reads the last run's preferences and
        // databases; on a first run, saved does not exist and nothing is copied.
        copyTree(saved.toPath(), dataDir.toPath());

        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        StringBuilder path = new StringBuilder(MainActivity.class.getSimpleName());
        Activity current = follow(Robolectric.buildActivity(MainActivity.class, launch).setup().get(), path);
        // -Dstart.signin=EMAIL:PASSWORD types them into the login screen and taps sign in.
        String signIn = System.getProperty("start.signin");
        if (signIn != null && current instanceof LoginActivity) {
            Activity login = current;
            ((EditText) login.findViewById(R.id.email_field)).setText(signIn.substring(0, signIn.indexOf(':')));
            ((EditText) login.findViewById(R.id.password_field)).setText(signIn.substring(signIn.indexOf(':') + 1));
            login.findViewById(R.id.sign_in_text).performClick();
            // A sign-in that has not finished the login activity within 60 s does not fail the
            // run: the AssertionError is swallowed and whatever screen follows, even login itself,
            // is recorded.
            try {
                Hosts.waitFor("the sign-in", login::isFinishing, 60000);
            } catch (AssertionError stillOnLogin) {
            }
            // Continues the same path, so screen.txt shows the whole chain through the sign-in.
            current = follow(login, path);
        }

        out.mkdirs();
        try (PrintWriter w = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            w.println("Started: " + path);
            w.println("Screen: " + current.getClass().getName() + "  title: " + current.getTitle());
            texts(current.getWindow().getDecorView(), w);
            // Only the most recent dialog, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                w.println("Dialog:");
                texts(dialog.getWindow().getDecorView(), w);
            }
            // ShadowToast keeps the latest toast's text, so a toast is written even if it would
            // already have vanished on a device.
            if (ShadowToast.getTextOfLatestToast() != null) {
                w.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        View root = current.getWindow().getDecorView();
        // Width and height are floored at 1 because createBitmap rejects zero, which a decor view
        // not yet laid out would report.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Saved after the outputs are written, so the next start resumes from this run's data.
        copyTree(dataDir.toPath(), saved.toPath());
    }

    /** Builds each activity that the last one started, as Android would, and returns the last. */
    private static Activity follow(Activity current, StringBuilder path) throws ClassNotFoundException {
        // Idling runs posted work first, so an activity started from a handler is queued before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // At most ten hops, so activities that keep starting one another cannot loop forever; the
        // tenth is returned even if it started another.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            // An implicit intent has no component and so no class to build, which ends the chain.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            path.append(" -> ").append(type.getSimpleName());
            current = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return current;
    }

    /** Visible texts in screen order; an empty field shows its hint in brackets. */
    private static void texts(View view, PrintWriter w) {
        // isShown is false when the view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText();
            // Applies transformations such as password masking, so the file shows what the screen
            // shows rather than the raw text.
            if (value != null && text.getTransformationMethod() != null) {
                value = text.getTransformationMethod().getTransformation(value, text);
            }
            if (value != null && value.length() > 0) {
                w.println("  " + value);
            } else if (view instanceof EditText && text.getHint() != null) {
                w.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, with children in index order, which gives the screen order written
                // to the file.
                texts(group.getChildAt(i), w);
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // A missing source, such as the saved data on a first run, copies nothing.
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each directory before its contents, starting with from itself, so
            // targets exist before files are copied into them.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Existing files are overwritten, but files at the target that the source
                    // lacks are left in place.
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
