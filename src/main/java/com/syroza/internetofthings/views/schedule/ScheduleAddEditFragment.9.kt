package com.syroza.internetofthings.views.schedule

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.scene.SceneDthSearchDialog

/**
 * Fragment for adding or editing a schedule; the DTH and DVD setters below read and write only the
 * first entry of selectedAppliances.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    /**
     * Must be non-null and non-empty before either setter runs, since both read index 0 with !!.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    private lateinit var db: DatabaseManager
    private lateinit var schedule_appliances_view: View

    /**
     * Applies the stored DTH status to the view: a known channel name becomes a "1"-prefixed
     * status, the power icon and tag follow the status, and the search bar is only usable while
     * the tag is 1 or after confirmation.
     */
    private fun setDthStatus() {
        // These statuses use the same "1<name> - <label>" form the search dialog writes, so a
        // picked channel and a preset read alike.
        if(selectedAppliances!![0].applianceName == "CH12") {
            selectedAppliances!![0].applianceStatus ="1CH12 - KANNADA"
        }
        else if(selectedAppliances!![0].applianceName == "CH5") {
            selectedAppliances!![0].applianceStatus ="1CH5 - NEWS"
        }
        else if(selectedAppliances!![0].applianceName == "CH7") {
            selectedAppliances!![0].applianceStatus ="1CH7 - STAR"
        }
        schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_name).text = selectedAppliances!![0].applianceName
        // Read after the preset mapping above, so a preset channel status is what gets checked
        // here.
        var applianceStatus = selectedAppliances!![0].applianceStatus
        // "a" means no channel is stored; it is treated as off from here on.
        if(applianceStatus == "a"){
            schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text =  "NO CHANNEL SELECTED"
            applianceStatus = "0"
        }

        // Only remote type "2" shows the power toggle; any other type shows the info icon instead.
        var  remoteType = db.getRemoteType("Digital TV", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)
            // A channel status such as "1CH5 - NEWS" equals neither "1" nor "0", so neither branch
            // runs and the power tag is left unset.
            if (applianceStatus == "1") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
            } else if (applianceStatus == "0") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                // With remote type "1" the power button is hidden, yet the stored status is set to
                // "1" while the icon shows off.
                if (remoteType == "1") {
                    selectedAppliances!![0].applianceStatus ="1"
                } else {
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }

            if (remoteType == "2") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).visibility =View.GONE
            } else {
                schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).visibility =View.GONE
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).setOnClickListener {
                showOkAlertDialog(getString(R.string.info), getString(R.string.dthInfo))
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener {
                // The tag is set as an Int, so comparing it with 0 matches only after one of the
                // branches above has set it to 0.
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
                    selectedAppliances!![0].applianceStatus  ="1"
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 1f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 1f
                } else {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                    selectedAppliances!![0].applianceStatus ="0"

                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).setText("NO CHANNEL SELECTED")
                    // Dims the channel controls to show they do not apply while powered off.
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 0.3f
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 0.3f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 0.3f
                }
            }
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener {
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                    // While off, channel search is offered only when the checkbox is checked, and
                    // only after the user confirms.
                    if(schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {
                        BoxDialog(context!!,
                                getString(R.string.dth_off_do_you_want_to_conti),
                                getString(R.string.yes),
                                { dialogInterface ->
                                    SceneDthSearchDialog(context!!,
                                            selectedAppliances!![0].brand,
                                            { s, s1 ->
                                                schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$s - $s1"
                                                // Stores the channel with a "1" prefix, but the
                                                // power tag and icon stay at off.
                                                selectedAppliances!![0].applianceStatus = "1$s - $s1"
                                            }).show()
                                    // Closes the confirmation once the search dialog is shown; the
                                    // selection is handled by the search callback.
                                    dialogInterface.dismiss()
                                },
                                getString(R.string.no),
                                { dialogInterface -> dialogInterface.dismiss() }
                        ).show()
                    }
                } else {
                    SceneDthSearchDialog(context!!,
                            selectedAppliances!![0].brand,
                            { s, s1 ->
                                schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$s - $s1"
                                // the leading "1" marks the appliance as powered on
                                selectedAppliances!![0].applianceStatus = "1$s - $s1"
                            }
                    ).show()
                }
            }
    }

    /**
     * Same power handling as the DTH setter without channel selection; "a" is treated as off.
     */
    private fun setDvdStatus() {

        schedule_appliances_view.findViewById<TextView>(R.id.scene_dvd_name).text = selectedAppliances!![0].applianceName
        var applianceStatus = selectedAppliances!![0].applianceStatus
        if(applianceStatus == "a"){
            applianceStatus = "0"
        }
        // Only remote type "2" shows the DVD power toggle.
        var  remoteType = db.getRemoteType("DVD/BD PLAYER", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)

            if (applianceStatus == "1") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
            } else if (applianceStatus == "0") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
                // With remote type "1" the stored status is forced to "1" even though the icon
                // shows off.
                if (remoteType == "1") {
                    selectedAppliances!![0].applianceStatus ="1"
                } else {
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }

            if (remoteType == "2") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.dvd_info_icon).visibility =View.GONE
            } else {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).visibility =View.GONE
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.dvd_info_icon).setOnClickListener {
                showOkAlertDialog(getString(R.string.info), getString(R.string.dvdInfo))
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setOnClickListener {
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
                    selectedAppliances!![0].applianceStatus  ="1"
                } else {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }
    }

}
