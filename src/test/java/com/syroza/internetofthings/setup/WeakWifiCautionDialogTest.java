/*
 * Shows WeakWifiCautionDialog over a bare AppCompatActivity with two callbacks that record which
 * choice was picked, then advances the main looper's clock across the countdown. At 9.5 seconds
 * the action group is still hidden. After 12.5 seconds in all, the actions show, the counter group
 * is hidden and the counter text equals the _00 string resource. Clicking OK records "ok", and the
 * dialog stays showing, so the OK button does not dismiss it by itself.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.configuration.WeakWifiCautionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking a weak Wi-Fi network for a new module asks for a second confirmation
 * whose OK and cancel show only after a ten-second countdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeakWifiCautionDialogTest {

    @Test
    public void theChoiceAppearsOnlyWhenTheCountdownEnds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before the dialog is constructed, so the dialog inflates under a MaterialComponents
        // theme.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        List<String> picked = new ArrayList<>();
        // The callbacks are Kotlin function types, so each lambda must return Unit.INSTANCE.
        WeakWifiCautionDialog dialog = new WeakWifiCautionDialog(activity,
                (DialogInterface d) -> { picked.add("ok"); return kotlin.Unit.INSTANCE; },
                (DialogInterface d) -> { picked.add("cancel"); return kotlin.Unit.INSTANCE; });
        dialog.show();
        View actions = dialog.findViewById(R.id.action_group);
        TextView counter = dialog.findViewById(R.id.counter_text);

        // Half a second short of the ten-second countdown, so the choice must still be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertEquals(View.GONE, actions.getVisibility());

        // Brings the total to 12.5 seconds, past the countdown's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.counter_group).getVisibility());
        assertEquals(activity.getString(R.string._00), counter.getText().toString());

        dialog.findViewById(R.id.ok_action).performClick();
        assertEquals(List.of("ok"), picked);
        // The OK click ran only the OK callback and left the dialog open.
        assertTrue(dialog.isShowing());
    }
}
