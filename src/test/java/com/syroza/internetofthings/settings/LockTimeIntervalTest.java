/*
 * Checks TimeIntervalView, which shows a start time and an end time with a time picker dialog
 * behind each. The test sets both times, opens the end-time picker and then picks a new time. It
 * checks that the end text, the stored end time and the end listener all change, and that the
 * start listener and the stored start time do not. The at helper builds the dates the view is
 * given and compared against.
 */
package com.syroza.internetofthings.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.lock.customviews.TimeIntervalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** The lock light's on-time window: the time picker behind each end of a TimeIntervalView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockTimeIntervalTest {

    /**
     * Returns a Date on the epoch day in the default time zone with only the hour and minute
     * replaced. Starting from millis 0 keeps the seconds and milliseconds at zero for zones with
     * whole-minute offsets, so times built twice compare equal by getTime.
     */
    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    public void pickingAnEndTimeUpdatesTextTagAndOnlyTheEndListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.PrimaryTheme);
        TimeIntervalView view = new TimeIntervalView(activity);
        activity.setContentView(view);
        view.setStartTime(at(18, 0));
        view.setEndTime(at(6, 30));
        // Shows the 12-hour display: at(6, 30) is written as "06:30 AM".
        assertEquals("06:30 AM", ((TextView) view.findViewById(R.id.end_time_text)).getText().toString());

        AtomicReference<Date> started = new AtomicReference<>();
        AtomicReference<Date> ended = new AtomicReference<>();
        // The listeners are Kotlin functions returning Unit, so each Java lambda has to return
        // Unit.INSTANCE itself.
        view.setStartTimeSetListener(d -> { started.set(d); return kotlin.Unit.INSTANCE; });
        view.setEndTimeSetListener(d -> { ended.set(d); return kotlin.Unit.INSTANCE; });

        view.findViewById(R.id.end_time_clock).performClick();
        // The tap on the end clock opened a dialog, and the test takes it as the most recent one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        // The picker starts from the shown end time.
        assertEquals(6, (int) picker.getHour());
        assertEquals(30, (int) picker.getMinute());
        // 22:15 in 24-hour form should show as "10:15 PM" once the choice is confirmed.
        picker.setHour(22);
        picker.setMinute(15);
        ((Button) dialog.findViewById(R.id.done_button)).performClick();

        assertEquals("10:15 PM", ((TextView) view.findViewById(R.id.end_time_text)).getText().toString());
        assertNotNull(ended.get());
        // The listener received the same instant that the view now stores as its end time.
        assertEquals(ended.get().getTime(), view.getEndTimeInMilliseconds());
        // The start listener must stay untouched, so its reference is still null.
        assertEquals(null, started.get());
        // The start end is left as it was.
        assertEquals(at(18, 0).getTime(), view.getStartTimeInMilliseconds());
    }
}
