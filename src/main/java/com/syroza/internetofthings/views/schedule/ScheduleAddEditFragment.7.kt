package com.syroza.internetofthings.views.schedule

import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.TimeConverter
import com.syroza.internetofthings.utility.setImageAttr

class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    lateinit var schedule_appliances_view: View
    internal var selectedAppliances: ArrayList<ApplianceData>? = null

    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null



    /**
     * These helpers take the fragment explicitly and work only on the first selected appliance.
     * They throw if selectedAppliances is null or empty, or if the fragment has no context.
     */
    companion object {

        /* Curtain analog mode control  */
        private fun selectCurtainOpen(_this: ScheduleAddEditFragment, view: View) {
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = _this.openSansBold
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, _this.context!!))
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = _this.openSansNormal
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, _this.context!!))
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1F
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3F
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr (R.attr.curtainOpenPressed)
            // The open button's tag of 1 marks open as the selected direction. The level buttons
            // read this tag to pick the status prefix.
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 1
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr (R.attr.curtainCloseNormal)
            // Tag 0 marks close as not selected. It is stored as an Int, like the open tag.
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 0

            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            // Drops the trailing "%" from the duration label, so "70%" gives "70". The label must
            // end in "%"; an empty label makes substring throw.
            previousMode = previousMode.substring(0, previousMode.length - 1)

            // Status is the direction digit followed by the level: open at 70% gives "170". The
            // level shown on screen is kept as it is.
            _this.selectedAppliances!![0].applianceStatus = "1" + previousMode
        }

        private fun decreaseCurtainLevel(_this: ScheduleAddEditFragment, view: View) {
            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            previousMode = previousMode.substring(0, previousMode.length - 1)
            // Throws NumberFormatException if the label without "%" is not a whole number.
            var previousModeInt = previousMode.toInt()
            // Steps down by 10 only while above 10, so the lowest level reached this way is 10. A
            // label at 20 becomes 10, and one at 10 stays unchanged.
            if (previousModeInt > 10) {
                previousModeInt -= 10

                _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = previousModeInt.toString() + "%"
                // Prefix '1' when the open tag is 1, otherwise '2'. For example, close at 40%
                // gives "240".
                _this.selectedAppliances!![0].applianceStatus = if (_this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag == 1) ('1'.toString() + previousModeInt.toString()) else '2'.toString() + previousModeInt.toString()
            }
        }

        private fun increaseCurtainLevel(_this: ScheduleAddEditFragment, view: View) {
            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            previousMode = previousMode.substring(0, previousMode.length - 1)
            var previousModeInt = previousMode.toInt()
            // Steps up by 10 only while at or below 90, so the highest level reached this way is
            // 100. A label at 90 becomes 100, and one at 100 stays unchanged.
            if (previousModeInt <= 90) {
                previousModeInt += 10
                _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = previousModeInt.toString() + "%"
                _this.selectedAppliances!![0].applianceStatus = if (_this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag == 1) ('1'.toString() + previousModeInt.toString()) else '2'.toString() + previousModeInt.toString()
            }
        }
    }

    /**
     * Shows the day and time groups and fills them from a saved schedule. It needs the fragment's
     * view to exist and the fragment to be attached, because of the !! calls.
     */
    private fun setDayAndTime(data: ScheduleData) {
        view!!.findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
        view!!.findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
        view!!.findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE

        val time = TimeConverter().get12HrsTime(data.executionTime)
        view!!.findViewById<TextView>(R.id.time_text).text = time

        // executionDay holds one '1' or other character per day, Sunday first. "1111111" means
        // every day, so the every-day box is checked as well as all seven days.
        if(data.executionDay == "1111111"){
            view!!.findViewById<CheckBox>(R.id.every_day_checkbox).isChecked = true
            view!!.findViewById<CheckBox>(R.id.sun_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.sun_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.mon_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.mon_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.tue_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.tue_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.wed_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.wed_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.thu_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.thu_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.fri_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.fri_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.sat_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.sat_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = true
        }else{
            // Positions 0 to 6 map to Sunday through Saturday. The string must have at least seven
            // characters or indexing throws.
            var executionDay = data.executionDay

            if (executionDay[0] == '1'){
                view!!.findViewById<CheckBox>(R.id.sun_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.sun_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = true
            }else{
                // Only the checked state is set here. Text colour and typeface are not changed for
                // an unselected day.
                view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = false
            }

            if (executionDay[1] == '1'){
                view!!.findViewById<CheckBox>(R.id.mon_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.mon_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = false
            }

            if (executionDay[2] == '1'){
                view!!.findViewById<CheckBox>(R.id.tue_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.tue_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = false
            }
            if (executionDay[3] == '1'){
                view!!.findViewById<CheckBox>(R.id.wed_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.wed_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = false
            }

            if (executionDay[4] == '1'){
                view!!.findViewById<CheckBox>(R.id.thu_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.thu_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = false
            }
            if (executionDay[5] == '1'){
                view!!.findViewById<CheckBox>(R.id.fri_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.fri_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = false
            }
            if (executionDay[6] == '1'){
                view!!.findViewById<CheckBox>(R.id.sat_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.sat_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = false
            }
        }

    }

}
