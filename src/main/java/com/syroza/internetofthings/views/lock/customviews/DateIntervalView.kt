/*
 * Shows a start date and an end date, formatted as dd-MMM-yyyy and initialised to today and
 * tomorrow, and lets the user change either one in a date picker dialog opened from its text or
 * its calendar icon. Each date's TextView keeps the epoch-millisecond value in its tag. The
 * millisecond getters read that tag, the picker takes its starting date from it, and the string
 * setters overwrite it. Bounds from setMinDate and setMaxDate are read each time a dialog opens,
 * and the interval listener runs only when a pick changes the day.
 */
package com.syroza.internetofthings.views.lock.customviews

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.ThemeUtils
import kotlinx.android.synthetic.main.date_interval_view_layout.view.*
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("SimpleDateFormat")
class DateIntervalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr){

    /**
     * This one pattern formats every displayed date and parses the strings given to the startDate
     * and endDate setters, so those strings must match it, with month abbreviations in the default
     * locale.
     */
    private val ddMMMyyyyFormat: SimpleDateFormat
    /**
     * Zero is the epoch start, so by default the picker allows any date from 1970 up to maxDate.
     */
    private var minDate = 0L
    // 2100-12-31 23:59:59 UTC
    private var maxDate = 4133980799000L

    private var intervalChangeListener : (() -> Unit)? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateIntervalView,
            defStyleAttr, 0)
        View.inflate(context, R.layout.date_interval_view_layout, this)


        // The title stays hidden unless the flag is set.
        val title_string = typedArray.getString(R.styleable.DateIntervalView_dateIntervalTitle)
        val show_title = typedArray.getBoolean(R.styleable.DateIntervalView_dateIntervalShowTitle, false)

        title_text.text = title_string
        title_text.visibility = if (show_title)  View.VISIBLE else View.GONE

        // These starting values keep the current time of day, while picked or set dates sit on
        // local midnight. Until a date changes, the millisecond getters therefore include the
        // clock time.
        var calendar = Calendar.getInstance()

        ddMMMyyyyFormat = SimpleDateFormat("dd-MMM-yyyy")

        start_date_text.text = ddMMMyyyyFormat.format(calendar.time)
        start_date_text.tag = calendar.timeInMillis

        // Adds one calendar day and rolls the month and year as needed, so 31-Jan becomes 01-Feb
        // at the same clock time.
        calendar.add(Calendar.DATE, 1)
        end_date_text.text = ddMMMyyyyFormat.format(calendar.time)
        end_date_text.tag = calendar.timeInMillis

        setDateClickListeners()

        typedArray.recycle()
    }

    private fun setDateClickListeners(){
        start_date_text.setOnClickListener(DateClickListener(context, start_date_text))
        end_date_text.setOnClickListener(DateClickListener(context, end_date_text))

        start_date_calendar.setOnClickListener(DateClickListener(context, start_date_text))
        end_date_calendar.setOnClickListener(DateClickListener(context, end_date_text))
    }

    var endDate: String
        get() = end_date_text.text.toString()
        set(endDate) {
        end_date_text.text = endDate
        // The parsed value is local midnight of that day. Setting a string does not call the
        // interval listener, and a string that does not match the pattern makes parse throw.
        end_date_text.tag = ddMMMyyyyFormat.parse(endDate).time
    }

    val endDateInMilliseconds: Long
        get() = end_date_text.tag as Long

    var startDate: String
        get() = start_date_text.text.toString()
        set(startDate) {
        start_date_text.text = startDate
        start_date_text.tag = ddMMMyyyyFormat.parse(startDate).time
    }

    val startDateInMilliseconds: Long
        get() = start_date_text.tag as Long

    fun setIntervalChangeListener(intervalChangeListener: () -> Unit){
        this.intervalChangeListener = intervalChangeListener
    }

    fun setMaxDate(maxDate: Long){
        this.maxDate = maxDate
    }

    fun setMinDate(minDate: Long){
        this.minDate = minDate
    }

    inner class DateClickListener(
        val context: Context,
        private val date_text: TextView
    ): OnClickListener{

        @SuppressLint("SimpleDateFormat")
        override fun onClick(v: View?) {

            val calendarInstance = Calendar.getInstance()
            // The dialog opens on the date held in the tag, not on the displayed text.
            calendarInstance.timeInMillis = date_text.tag as Long

            val dialog =
                DatePickerDialog(context,
                    ThemeUtils.getResourceId(R.attr.datePickerStyle, context),
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val dayChanged = year != calendarInstance.get(Calendar.YEAR) ||
                        monthOfYear != calendarInstance.get(Calendar.MONTH) ||
                        dayOfMonth != calendarInstance.get(Calendar.DAY_OF_MONTH)
                    // dayChanged was worked out from the starting date before these calls
                    // overwrite it. Calendar.MONTH and the picker's monthOfYear are both
                    // zero-based, so they compare directly.
                    calendarInstance.set(Calendar.YEAR, year)
                    calendarInstance.set(Calendar.MONTH, monthOfYear)
                    calendarInstance.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    // Clearing the time gives local midnight, the same value the string setters
                    // store. Picking the same day leaves dayChanged false, but it still moves a
                    // time-of-day tag from init to midnight.
                    calendarInstance.set(Calendar.HOUR_OF_DAY, 0)
                    calendarInstance.set(Calendar.MINUTE, 0)
                    calendarInstance.set(Calendar.SECOND, 0)
                    calendarInstance.set(Calendar.MILLISECOND, 0)
                    date_text.text = ddMMMyyyyFormat.format(calendarInstance.time)
                    date_text.tag = calendarInstance.timeInMillis
                    if(dayChanged) {
                        // Fires only when the picked day differs. It runs after the text and tag
                        // change, so getters called inside it return the new date.
                        intervalChangeListener?.invoke()
                    }
                }, calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH),
                    calendarInstance.get(Calendar.DAY_OF_MONTH))

            // The bounds are read at click time, so calls to setMinDate and setMaxDate affect only
            // dialogs opened after them.
            dialog.datePicker.minDate = minDate
            dialog.datePicker.maxDate = maxDate
            dialog.show()
        }
    }

}
