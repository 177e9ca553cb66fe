/*
 * Lays out a card for picking a time window and a set of weekdays, and keeps a TimeBoundModel in
 * step with the user's choices. Seven day checkboxes and an every-day checkbox drive each other. A
 * change to any day restyles that box, writes a seven-character day mask such as "1010000" into
 * the model and re-syncs the every-day box. Start and end times from the TimeIntervalView are
 * stored in the model as "HHmm" text. setTimeboundModel pushes the model back into the widgets.
 * isConflict compares this window and its days against another window.
 */
package com.syroza.internetofthings.views.lock.customviews;

import androidx.core.content.res.ResourcesCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;


import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.TimeBoundModel;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.ContextExtKt;

import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressLint("SimpleDateFormat")
public final class TimeboundView extends ConstraintLayout {

    /**
     * Typeface for a checked day label; openSansNormal below is used for an unchecked one.
     */
    private Typeface openSansBold;
    private Typeface openSansNormal;
    /**
     * Day checkboxes in mask order: index 0 is Monday through index 6 is Sunday, matching the
     * character positions of the day mask.
     */
    private CheckBox[] daysCheckbox;
    /**
     * 24-hour hours and minutes with no separator, so 9:30 pm is stored as "2130".
     * setTimeboundModel parses model times with the same pattern.
     */
    private SimpleDateFormat hhMMFormat = new SimpleDateFormat("HHmm");
    /**
     * Stays null until setTimeboundModel is called; every listener skips writing while it is null,
     * so UI changes made earlier are not recorded.
     */
    private TimeBoundModel timeboundModel;

    public TimeboundView(Context context) {
        // Mask 6 discards both the attrs and defStyleAttr placeholders.
        this(context, null, 0, 6, null);
    }

    public TimeboundView(final Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and only defaults defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public TimeboundView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        int[] styleableAttrs = R.styleable.TimeboundView;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableAttrs, defStyleAttr, 0
        );
        // No attribute is read from the array before it is recycled.
        Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…ew, defStyle, 0\n        )");
        typedArray.recycle();
        openSansBold = ResourcesCompat.getFont(context, R.font.opensans_bold);
        openSansNormal = ResourcesCompat.getFont(context, R.font.opensans_regular);
        // Inflates the children into this layout. Every findViewById below depends on this having
        // run first.
        View.inflate(context, R.layout.timeslot_layout, this);
        final class DayCheckedListener extends Lambda implements Function2 {
            public DayCheckedListener() {
                super(2);
            }

            public final void onDayCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intrinsics.checkNotNullParameter(buttonView, "buttonView");

                // Checked days are shown in bold with the tint colour, and unchecked days in
                // regular weight with the normal text colour.
                buttonView.setTypeface(isChecked ? openSansBold : openSansNormal);
                buttonView.setTextColor(ContextExtKt.getThemeColor(isChecked ? context : context, isChecked ? R.attr.tintColor : R.attr.textColor));
                TimeBoundModel timeBoundModel = timeboundModel;
                if(timeBoundModel!=null) {
                    // Rebuilds the whole mask from all seven boxes rather than flipping one bit,
                    // so the model always matches the current UI.
                    timeBoundModel.setDays(getDaysString());
                }
                ((CheckBox) findViewById(R.id.every_day_checkbox)).setChecked(areAllDaysSelected());
            }

            @Override
            public Object invoke(Object buttonView, Object isChecked) {
                onDayCheckedChanged((CompoundButton) buttonView, (Boolean) isChecked);
                return Unit.INSTANCE;
            }
        }

        Function2 dayCheckedListener = new DayCheckedListener();

        final class StartTimeListener extends Lambda implements Function1 {
            public StartTimeListener() {
                super(1);
            }

            /**
             * Called by the TimeIntervalView when the start time changes; only the hour and minute
             * of the Date reach the model.
             */
            public final void onStartTimeSet(Date it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TimeBoundModel timeBoundModel = timeboundModel;
                if (timeBoundModel != null) {
                    timeBoundModel.setStartTime(hhMMFormat.format(it));
                }
            }

            @Override
            public Object invoke(Object time) {
                onStartTimeSet((Date) time);
                return Unit.INSTANCE;
            }
        }

        ((TimeIntervalView) findViewById(R.id.timeIntervalView)).setStartTimeSetListener(new StartTimeListener());

        final class EndTimeListener extends Lambda implements Function1 {
            public EndTimeListener() {
                super(1);
            }

            /**
             * The end-time counterpart of the start listener: it stores the chosen time as "HHmm"
             * in the model's end time.
             */
            public final void onEndTimeSet(Date it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TimeBoundModel timeBoundModel = timeboundModel;
                if (timeBoundModel != null) {

                    timeBoundModel.setEndTime(hhMMFormat.format(it));
                }

            }

            @Override
            public Object invoke(Object time) {
                onEndTimeSet((Date) time);
                return Unit.INSTANCE;
            }
        }

        ((TimeIntervalView) findViewById(R.id.timeIntervalView)).setEndTimeSetListener(new EndTimeListener());
        // The array order fixes which mask character each day owns, so getDaysString and
        // setTimeboundModel both depend on it.
        CheckBox[] checkBoxes = new CheckBox[7];
        CheckBox mon_text = (CheckBox) findViewById(R.id.mon_text);
        Intrinsics.checkNotNullExpressionValue(mon_text, "mon_text");
        checkBoxes[0] = mon_text;
        CheckBox tue_text = (CheckBox) findViewById(R.id.tue_text);
        Intrinsics.checkNotNullExpressionValue(tue_text, "tue_text");
        checkBoxes[1] = tue_text;
        CheckBox wed_text = (CheckBox) findViewById(R.id.wed_text);
        Intrinsics.checkNotNullExpressionValue(wed_text, "wed_text");
        checkBoxes[2] = wed_text;
        CheckBox thu_text = (CheckBox) findViewById(R.id.thu_text);
        Intrinsics.checkNotNullExpressionValue(thu_text, "thu_text");
        checkBoxes[3] = thu_text;
        CheckBox fri_text = (CheckBox) findViewById(R.id.fri_text);
        Intrinsics.checkNotNullExpressionValue(fri_text, "fri_text");
        checkBoxes[4] = fri_text;
        CheckBox sat_text = (CheckBox) findViewById(R.id.sat_text);
        Intrinsics.checkNotNullExpressionValue(sat_text, "sat_text");
        checkBoxes[5] = sat_text;
        CheckBox sun_text = (CheckBox) findViewById(R.id.sun_text);
        Intrinsics.checkNotNullExpressionValue(sun_text, "sun_text");
        checkBoxes[6] = sun_text;
        daysCheckbox = checkBoxes;
        for (CheckBox checkBox : daysCheckbox) {
            // Adapts the day listener to Android's checked-change callback. It fires on user taps
            // and also on programmatic setChecked calls from selectAllDays and setTimeboundModel.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                Intrinsics.checkNotNullParameter(dayCheckedListener, "$tmp0");
                dayCheckedListener.invoke(button, isChecked);
            });
        }

        ((CheckBox) findViewById(R.id.every_day_checkbox)).setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(TimeboundView.this, "this$0");
            // A click listener, not a checked-change one, is used on purpose. The day listener's
            // setChecked(areAllDaysSelected()) does not trigger it, so unticking one day clears
            // the every-day box without clearing all the other days. By the time this runs, the
            // click has already toggled the box.
            selectAllDays(((CheckBox) findViewById(R.id.every_day_checkbox)).isChecked());
        });
        setBackgroundResource(ThemeUtils.Companion.getResourceId(R.attr.sceneRoomCardBorder, context));

    }

    /**
     * Bit 2 of defaultMask replaces attrs with null and bit 4 replaces defStyleAttr with 0. The
     * one-argument constructor passes 6, so both fall back to their defaults.
     */
    public TimeboundView(final Context context, AttributeSet attrs, int defStyleAttr, int defaultMask, DefaultConstructorMarker marker) {

        this(context, (defaultMask & 2) != 0 ? null : attrs, (defaultMask & 4) != 0 ? 0 : defStyleAttr);

    }


    /**
     * Reads the seven day boxes by id. True only when every one of them is checked.
     */
    public final boolean areAllDaysSelected() {
        return ((CheckBox) findViewById(R.id.mon_text)).isChecked() && ((CheckBox) findViewById(R.id.tue_text)).isChecked() && ((CheckBox) findViewById(R.id.wed_text)).isChecked() && ((CheckBox) findViewById(R.id.thu_text)).isChecked() && ((CheckBox) findViewById(R.id.fri_text)).isChecked() && ((CheckBox) findViewById(R.id.sat_text)).isChecked() && ((CheckBox) findViewById(R.id.sun_text)).isChecked();
    }


    /**
     * Treats both arguments as binary day masks and returns true if they share at least one day.
     * For example, "1010000" & "0010001" gives 0b0010000, which is non-zero, so Wednesday
     * overlaps. Seven digits fit easily in an int.
     */
    public final boolean doesInclude(String self, String other) {
        Intrinsics.checkNotNullParameter(self, "self");
        Intrinsics.checkNotNullParameter(other, "other");
        return (Integer.parseInt(self, 2) & Integer.parseInt(other, 2)) != 0;
    }


    public final String getDaysString() {
        // Starts with every day off and replaces position index with '1' for each checked box.
        // With Monday and Wednesday checked the result is "1010000".
        String daysString = "0000000";
        int index = 0;
        for (CheckBox checkBox : daysCheckbox) {
            if (checkBox.isChecked()) {
                daysString = daysString.substring(0, index) + "1" + daysString.substring(index + 1);
            }
            index++;
        }
        return daysString;
    }


    public final long getEndTimeInMilliseconds() {
        return ((TimeIntervalView) findViewById(R.id.timeIntervalView)).getEndTimeInMilliseconds();
    }


    public final long getStartTimeInMilliseconds() {
        return ((TimeIntervalView) findViewById(R.id.timeIntervalView)).getStartTimeInMilliseconds();
    }


    /**
     * The four ORed clauses test, in order: start ≤ otherStart ≤ end; start ≤ otherEnd ≤ end;
     * otherEnd ≤ start ≤ otherStart; and otherStart ≤ end ≤ otherEnd. Any one of them holding
     * counts as a time clash. A time clash alone is not enough: the day masks must also overlap.
     * For example, this window 1000–2000 against 1500–2500 matches the first clause, because 1000
     * ≤ 1500 ≤ 2000.
     */
    public final boolean isConflict(long otherStart, long otherEnd, String daysString) {

        Intrinsics.checkNotNullParameter(daysString, "daysString");
        long startTime = ((TimeIntervalView) findViewById(R.id.timeIntervalView)).getStartTimeInMilliseconds();
        long endTime = ((TimeIntervalView) findViewById(R.id.timeIntervalView)).getEndTimeInMilliseconds();
        return (((startTime > otherStart ? 1 : (startTime == otherStart ? 0 : -1)) <= 0 && (otherStart > endTime ? 1 : (otherStart == endTime ? 0 : -1)) <= 0) || (((startTime > otherEnd ? 1 : (startTime == otherEnd ? 0 : -1)) <= 0 && (otherEnd > endTime ? 1 : (otherEnd == endTime ? 0 : -1)) <= 0) || (((otherEnd > startTime ? 1 : (otherEnd == startTime ? 0 : -1)) <= 0 && (startTime > otherStart ? 1 : (startTime == otherStart ? 0 : -1)) <= 0) || ((otherStart > endTime ? 1 : (otherStart == endTime ? 0 : -1)) <= 0 && (endTime > otherEnd ? 1 : (endTime == otherEnd ? 0 : -1)) <= 0)))) && doesInclude(getDaysString(), daysString);
    }


    /**
     * Each setChecked that changes a box fires the day listener, so the model's mask and the
     * every-day box are updated once per changed day.
     */
    public final void selectAllDays(boolean checked) {
        ((CheckBox) findViewById(R.id.mon_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.tue_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.wed_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.thu_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.fri_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.sat_text)).setChecked(checked);
        ((CheckBox) findViewById(R.id.sun_text)).setChecked(checked);
    }


    public final TimeBoundModel getTimeboundModel() {
        return timeboundModel;
    }

    public final void setTimeboundModel(TimeBoundModel timeBoundModel) {
        try {
            Intrinsics.checkNotNullParameter(timeBoundModel, "timeboundModel");
            // The model is assigned before the widgets are updated, so the day listener fired by
            // the loop below writes the mask back into this same model.
            timeboundModel = timeBoundModel;
            // Both times must be in "HHmm" form; otherwise parse throws a ParseException, which is
            // passed on through rethrow.
            Date sDate = hhMMFormat.parse(timeBoundModel.getStartTime());
            Date eDate = hhMMFormat.parse(timeBoundModel.getEndTime());
            TimeIntervalView timeIntervalView = (TimeIntervalView) findViewById(R.id.timeIntervalView);
            Intrinsics.checkNotNullExpressionValue(sDate, "sDate");
            timeIntervalView.setStartTime(sDate);
            TimeIntervalView timeIntervalView2 = (TimeIntervalView) findViewById(R.id.timeIntervalView);
            Intrinsics.checkNotNullExpressionValue(eDate, "eDate");
            timeIntervalView2.setEndTime(eDate);
            // Read once before the loop, so rewrites of the model's days by the day listener do
            // not change what is being applied.
            String days = timeBoundModel.getDays();
            int index = 0;
            int length = days.length();
            // Character i sets day i. A mask longer than seven characters would index past
            // daysCheckbox, and a shorter one leaves the remaining days as they were.
            while (index < length) {

                char charAt = days.charAt(index);
                daysCheckbox[index].setChecked(charAt == '1');
                index++;
            }
        } catch (Throwable thrown) {
            // The catch covers checked exceptions such as ParseException, which this method does
            // not declare, and throws them on unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception (such as a ParseException) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails at run time and the original throwable
        // propagates as it is. The RuntimeException return type lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}
