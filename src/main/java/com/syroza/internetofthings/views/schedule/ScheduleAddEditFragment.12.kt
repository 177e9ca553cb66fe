package com.syroza.internetofthings.views.schedule

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CircleColourDrawable

// Moodlight and projector scene controls: their power states and click listeners.
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    private lateinit var db: DatabaseManager
    lateinit var schedule_appliances_view: View
    /**
     * Null or empty here makes the handlers below throw, since they index [0] through !!.
     */
    var selectedAppliances: ArrayList<ApplianceData>? = null

    // Click on the moodlight power button: toggles it and resets the colour controls.
    private fun onMoodlightPowerClicked() {

        val view = schedule_appliances_view

        // The tag holds a boxed Int, so only an Int 0 matches here. A null or non-Int tag falls to
        // the else branch, which turns the moodlight off.
        if (view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {

            view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
            // A leading power flag, then three three-digit groups that start at zero to match the
            // zeroed seekbars.
            selectedAppliances!![0].applianceStatus = "1,000,000,000"
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
            // Both branches reset the preview to opaque black, so switching on always starts from
            // no colour.
            val colour = Color.argb(255, 0, 0, 0)
            val drawable = CircleColourDrawable(colour)
            view.findViewById<ImageView>(R.id.scene_moodlight_img).setImageDrawable(drawable)
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0F
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0F
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0F
        } else {
            view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
            selectedAppliances!![0].applianceStatus = "0,000,000,000"
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            val colour = Color.argb(255, 0, 0, 0)
            val drawable = CircleColourDrawable(colour)
            view.findViewById<ImageView>(R.id.scene_moodlight_img).setImageDrawable(drawable)
            // Dims the disabled colour controls. The on branch restores them to full opacity.
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3F
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3F
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3F
        }
    }

    /**
     * Needs a non-empty selectedAppliances, an attached fragment and an initialised db. Only the
     * first appliance is read and written.
     */
    private fun setProjectorStatus() {

        val view = schedule_appliances_view
        view.findViewById<TextView>(R.id.scene_projector_name).text = selectedAppliances!![0].applianceName
        var projecterStatus = selectedAppliances!![0].applianceStatus
        // A status of "a" is shown and handled as off.
        if (projecterStatus == "a") {
            projecterStatus = "0"
        }

        val type = db.getRemoteType("PROJECTOR", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)
        // Any status other than "1" or "0" leaves the button image and tag as they were.
        if (projecterStatus == "1") {
            view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            view.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
        } else if (projecterStatus == "0") {
            view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            view.findViewById<ImageView>(R.id.scene_projector_power).tag = 0

            // With remote type "1", the stored status becomes "1" even though the button shows
            // off.
            if (type == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                selectedAppliances!![0].applianceStatus = "0"
            }
        }

        // Only type "2" gets a power toggle, and it hides the info icon. For other types the
        // toggle is hidden and the info icon keeps its layout visibility.
        if (type == "2") {
            view.findViewById<ImageView>(R.id.scene_projector_power).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.projector_info_icon).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.scene_projector_power).visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.projector_info_icon).setOnClickListener {
            showOkAlertDialog(getString(R.string.info), getString(R.string.pjInfo))
        }

        view.findViewById<ImageView>(R.id.scene_projector_power).setOnClickListener {
            // The tag is read when clicked, so it must stay an Int 0 or 1 for the toggle to flip
            // correctly.
            if (view.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext()))
                view.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext()))
                view.findViewById<ImageView>(R.id.scene_projector_power).tag = 0
                selectedAppliances!![0].applianceStatus = "0"
            }
        }
    }
}
