/*
 * Custom layout that inflates a time-slot layout and fills two labels from a TimeBoundModel: one
 * with start and end times, one with the days text. It keeps no state of its own, so each setData
 * call overwrites both labels.
 */
package com.syroza.internetofthings.views.lock.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.TimeBoundModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimeSlotDateTimeView extends ConstraintLayout {
    public TimeSlotDateTimeView(Context context) {
        // Mask 6 defaults both attributeSet and defStyleAttr.
        this(context, null, 0, 6, null);
    }

    public TimeSlotDateTimeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public TimeSlotDateTimeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        View.inflate(context, R.layout.timeslot_date_time_view_layout, this);
    }

    // Bits of defaultMask mark which trailing arguments take their default values.
    public TimeSlotDateTimeView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultMask & 2) != 0 ? null : attributeSet, (defaultMask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Needs a non-null model; both times are passed as format arguments to the
     * start_date_to_end_date string resource, which places them in the shown text.
     */
    public final void setData(TimeBoundModel timeBoundModel) {
        ((TextView) findViewById(R.id.time_text)).setText(getContext().getString(R.string.start_date_to_end_date,
                timeBoundModel.getStartTimeInHHmma(), timeBoundModel.getEndTimeInHHmma()));
        ((TextView) findViewById(R.id.days_text)).setText(timeBoundModel.getDaysDisplayString());
    }
}
