/*
 * Shows a start and an end time of day as 12-hour text, and keeps each time's milliseconds in its
 * text view's tag. Callers set both times first. Tapping a time text or its clock icon opens a
 * picker dialog seeded from the shown text. Done rewrites that text and tag, then calls the
 * matching start or end listener.
 */
package com.syroza.internetofthings.views.lock.customviews

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import com.syroza.internetofthings.R
import kotlinx.android.synthetic.main.set_time_dialog.*
import kotlinx.android.synthetic.main.time_interval_view_layout.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@SuppressLint("SimpleDateFormat")
class TimeIntervalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var startTimeSetListener: ((Date) -> Unit)? = null
    private var endTimeSetListener: ((Date) -> Unit)? = null
    /**
     * The dialog parses the text in this same pattern, so any text written by setStartTime or
     * setEndTime can be read back into the picker.
     */
    private val hhMMaFormat = SimpleDateFormat("hh:mm a")

    init {
        inflate(context, R.layout.time_interval_view_layout, this)
        // Each text and its clock icon get separate listeners bound to the same TextView and flag,
        // so either one opens the same picker.
        start_time_text.setOnClickListener(
                TimeClickListener(context, start_time_text, true)
        )
        end_time_text.setOnClickListener(
                TimeClickListener(context, end_time_text, false)
        )
        start_time_clock.setOnClickListener(
                TimeClickListener(context, start_time_text, true)
        )
        end_time_clock.setOnClickListener(
                TimeClickListener(context, end_time_text, false)
        )
    }

    /**
     * The cast throws if setStartTime was never called, because the tag is still null then.
     */
    fun getStartTimeInMilliseconds(): Long{
        return start_time_text.tag as Long
    }

    fun setStartTime(date: Date){
        start_time_text.text = hhMMaFormat.format(date)
        start_time_text.tag = date.time
    }

    fun setStartTimeSetListener(
            startTimeSetListener: (Date) -> Unit
    ){
        this.startTimeSetListener = startTimeSetListener
    }

    fun getEndTimeInMilliseconds(): Long {
        return end_time_text.tag as Long
    }

    fun setEndTime(date: Date) {
        end_time_text.text = hhMMaFormat.format(date)
        end_time_text.tag = date.time

    }

    fun setEndTimeSetListener(endTimeSetListener: (Date) -> Unit){
        this.endTimeSetListener = endTimeSetListener
    }


    /**
     * isStart chooses which listener Done calls; the class is inner so it can reach the view's
     * listener fields.
     */
    inner class TimeClickListener(val context: Context, private val time_text: TextView, val isStart: Boolean): OnClickListener{
        override fun onClick(v: View?) {
            val dialog = Dialog(context)
            val dtf = SimpleDateFormat("hh:mm a")
            SimpleDateFormat("HHmm")

            dialog.setContentView(R.layout.set_time_dialog)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            val selected_date = Calendar.getInstance()
            // Text holding only time fields parses to 1 January 1970 in the default zone, so only
            // the time of day carries over. Text not in hh:mm a form makes parse throw. Example:
            // 07:30 PM gives HOUR_OF_DAY 19 and MINUTE 30.
            selected_date.time = dtf.parse(time_text.text.toString())
            dialog.time_picker.hour = selected_date.get(Calendar.HOUR_OF_DAY)
            dialog.time_picker.minute = selected_date.get(Calendar.MINUTE)
            dialog.time_picker.setIs24HourView(false)
            // Each wheel change updates selected_date in place, but nothing is written back until
            // Done. Cancelling with back leaves the text, tag and listeners untouched.
            dialog.time_picker.setOnTimeChangedListener { view, hours, minutes ->
                selected_date.set(Calendar.HOUR_OF_DAY, hours)
                selected_date.set(Calendar.MINUTE, minutes)
            }
            dialog.done_button.setOnClickListener{
                time_text.text = dtf.format(selected_date.time)
                // The tag now holds milliseconds on the epoch day, not on the date passed to
                // setStartTime or setEndTime.
                time_text.tag = selected_date.timeInMillis
                // A listener that was never set is skipped.
                if (isStart){
                    startTimeSetListener?.let {
                        it(selected_date.time)
                    }
                } else{
                    endTimeSetListener?.let {
                        it(selected_date.time)
                    }
                }
                dialog.dismiss()
            }
            dialog.show()
        }
    }
}
