/*
 * Keeps a rule screen's DTH row, and an optional DVD/BD row added by a checkbox, in step with
 * selectedAppliances. setDthStatus fills the DTH row from entry 0's status string and attaches
 * every DTH listener. The power image's tag (0 or 1) then serves as the on/off state that
 * toggleDthPower and onDthSelectClick branch on. Checking the box appends an entry and calls
 * setDvdStatus, which sets up the DVD row with its own tag-driven toggle; unchecking removes the
 * last entry. Status strings begin with a power flag, "1" or "0", optionally followed by the
 * channel text.
 */
package com.syroza.internetofthings.views.rule

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.scene.SceneDthSearchDialog

class SetRuleFragment : Fragment() {
    /**
     * Assigned anew on each setDvdStatus call and used only there, for the remote-type lookup.
     */
    private lateinit var database: DatabaseManager
    /**
     * Root that every findViewById here searches; it must be assigned before any method runs,
     * since reading a lateinit property before assignment throws.
     */
    lateinit var ruleAppliancesView: View
     /**
      * Index 0 is the appliance the DTH controls read and write. The checkbox adds or
      * removes entries after it; the DVD power state is kept in the last entry.
      */
     var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * Maps entry 0's status onto the DTH row and then attaches all DTH listeners; the listeners
     * are attached whichever branch runs.
     */
    private fun setDthStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_name).text =
            selectedAppliances?.get(0)?.applianceName
        var initialStatus = selectedAppliances?.get(0)?.applianceStatus


        // A leading "1" means on: for example, "1101 - News" gives a green power image, tag 1 and
        // channel text "101 - News", and the status is written back unchanged.
        if (initialStatus?.startsWith("1") == true) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(context?.let { ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, it) } ?: 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
            selectedAppliances?.get(0)?.applianceStatus = initialStatus
            if (initialStatus!!.length > 1) {
                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    initialStatus.substring(1)
            }

            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                1f
        } else if (initialStatus == "0" || initialStatus!!.length > 1) {
            // Reached for "0" or for any longer status that does not start with "1". An empty
            // status, or one character other than "0" or "1", matches neither branch and leaves
            // the power image, tag and alphas as they were.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(context?.let { ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, it) } ?: 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
            selectedAppliances?.get(0)?.applianceStatus = "0"


            if (initialStatus!!.length > 1) {


                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    initialStatus.substring(1)
                // The value shown drops the power flag, and the stored status keeps the channel
                // with a "0" flag. For example, "0101 - News" shows "101 - News".
                selectedAppliances?.get(0)?.applianceStatus = "0" + initialStatus.substring(1)


            } else {
                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text = ""
                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    "NO CHANNEL SELECTED"
            }
            // The off state dims only the search bar and its label; the channel text stays at full
            // alpha here, unlike the off branch of toggleDthPower.
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                0.3f
        }
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 1f

        // Each tap on the checkbox adds or removes the DVD entry through onDthCheckboxClick.
        ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dth_checkbox)
            .setOnClickListener { view ->
                onDthCheckboxClick(this, view)
            }

        ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener { view ->

            toggleDthPower(this, view)
        }

        // The info icon shows the dthInfo text in an OK dialog.
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_info_icon)
            .setOnClickListener { view ->

                val alertTitle = getString(R.string.info)
                val alertMessage = getString(R.string.dthInfo)

                showOkAlertDialog(alertTitle, alertMessage)
            }



        // All four channel views open the same selection flow, so a tap anywhere on the channel
        // row behaves alike.
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar)
            .setOnClickListener { view ->
                onDthSelectClick(this, view)
            }
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt)
            .setOnClickListener { view ->
                onDthSelectClick(this, view)
            }
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt)
            .setOnClickListener { view ->
                onDthSelectClick(this, view)
            }
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt)
            .setOnClickListener { view ->
                onDthSelectClick(this, view)
            }

    }

    /**
     * The power image's tag is the on/off state. A tag that was never set is not equal to 0, so
     * the first tap in that case takes the off branch.
     */
    private fun toggleDthPower(fragment: SetRuleFragment, view: View) {
        val selectedChannelAlpha: Float
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
            // Turning on stores a bare "1", so any channel kept in the status is dropped until a
            // new one is picked; the channel text is not changed here.
            selectedAppliances!![0].applianceStatus = "1"

            selectedChannelAlpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                1f

        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
            // Turning off clears both the stored channel and its label.
            selectedAppliances!![0].applianceStatus = "0"
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                "NO CHANNEL SELECTED"
            selectedChannelAlpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                0.3f

        }
        // Applied after either branch, so the selected-channel label follows the same 1 or 0.3
        // alpha.
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
            selectedChannelAlpha
    }

    /**
     * With power off, the selection flow needs the checkbox checked and a yes in the confirmation;
     * with the checkbox unchecked the tap does nothing. With power on, the search dialog opens at
     * once.
     */
    private fun onDthSelectClick(fragment: SetRuleFragment, view: View) {


        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
            if (ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {

                BoxDialog(
                    context!!,
                    getString(R.string.dth_off_do_you_want_to_conti),
                    getString(R.string.yes),
                    {
                        SceneDthSearchDialog(
                            context!!,
                            selectedAppliances!![0].brand,
                            { channelNo, name ->
                                val channelName = "$channelNo - $name"
                                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                    channelName
                                // Picking channel 101 named News shows "101 - News" and stores
                                // "1101 - News". The leading "1" makes setDthStatus read the
                                // status as on, while the power image and tag are left as they are
                                // here.
                                val dth_on_med_id = "1$channelNo - $name"
                                selectedAppliances!![0].applianceStatus = dth_on_med_id


                            }).show()
                        // Closes the confirmation after the search dialog has been shown.
                        it.dismiss()
                    },
                    getString(R.string.no),
                    { it.dismiss() }
                ).show()


            }
        } else {
            // Passes entry 0's brand to the search dialog, the same as the confirmed path.
            SceneDthSearchDialog(context!!, selectedAppliances!![0].brand, { channelNo, name ->
                val channelName = "$channelNo - $name"
                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    channelName
                val dth_on_med_id = "1$channelNo - $name"
                selectedAppliances!![0].applianceStatus = dth_on_med_id
            }).show()
        }


    }

    /**
     * Each check appends one entry. Each uncheck removes only the last entry, and only while more
     * than one is held, so entry 0 is never removed.
     */
    private fun onDthCheckboxClick(fragment: SetRuleFragment, view: View) {
        if ((view as CheckBox).isChecked) {

            // The new entry starts with its power off.
            fragment.selectedAppliances?.add(
                ApplianceData(
                    25,
                    "DTH",
                    "0",
                    "DVD/BD PLAYER",
                    0,
                    deviceList?.brand,
                    ""
                )
            )
            // Must follow the add, because setDvdStatus reads the status of the last entry, which
            // is now the new one.
            setDvdStatus()
            // The margins are in pixels: 20 from the top when the DVD entry is added, 100 when it
            // is removed.
            ruleAppliancesView.findViewById<View>(R.id.dth_horizontal_line).visibility = View.VISIBLE
            (ruleAppliancesView.findViewById<View>(R.id.dth_horizontal_line_param).layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 20, 0, 0)
            ruleAppliancesView.findViewById<View>(R.id.dth_horizontal_line).requestLayout()
        } else {
            ruleAppliancesView.findViewById<View>(R.id.dvd_horizontal_line).visibility = View.GONE
            (ruleAppliancesView.findViewById<View>(R.id.dth_horizontal_line_param).layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 100, 0, 0)
            ruleAppliancesView.findViewById<View>(R.id.dth_horizontal_line).requestLayout()

            // A null list gives -1 and a list holding only entry 0 gives 1, and both skip the
            // removal; with size 2, the entry at index 1 is removed.
            val removeIndex = fragment.selectedAppliances?.size ?: -1
            if (removeIndex > 1) {
                fragment.selectedAppliances?.removeAt(removeIndex - 1)
                ruleAppliancesView.findViewById<ConstraintLayout>(R.id.scene_dvd_layout).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Reads the name, brand and codeset from the first entry, and reads and writes the power
     * status of the entry onDthCheckboxClick just added.
     */
    private fun setDvdStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dvd_name).text =
            selectedAppliances!![0].applianceName
        var initialstatus = selectedAppliances!![selectedAppliances!!.lastIndex].applianceStatus
        // A status of "a" is handled as off.
        if (initialstatus == "a") {
            initialstatus = "0"
        }
        val dvdBrand = selectedAppliances!![0].brand
        // A new DatabaseManager is built on each call. The remote type is looked up under "DVD/BD
        // PLAYER" with entry 0's brand and codeset.
        database = DatabaseManager(context!!)
        var remotetype = database.getRemoteType("DVD/BD PLAYER", dvdBrand, selectedAppliances!![0].codeset)

        // After the "a" mapping, any status other than "0" or "1" leaves the image, tag and status
        // as they were.
        if (initialstatus == "1") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1

        } else if (initialstatus == "0") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
            // Remote type "1" stores "1" while the image shows off, and the power button is hidden
            // below for that type. For example, a new entry with "0" ends with "1" for type "1",
            // but keeps "0" for type "2".
            if (remotetype == "1") {
                selectedAppliances!![selectedAppliances!!.lastIndex].applianceStatus = "1"
            } else {
                selectedAppliances!![selectedAppliances!!.lastIndex].applianceStatus = "0"
            }
        }

        // Remote type "2" shows the power button and hides the info icon; any other type hides the power button
        val info: Int
        if (remotetype == "2") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).visibility = View.VISIBLE
            info = R.id.dvd_info_icon
        } else {
            info = R.id.scene_dvd_power
        }
        ruleAppliancesView.findViewById<ImageView>(info).visibility = View.GONE
        // Listeners are attached to both views whichever one was hidden above.
        ruleAppliancesView.findViewById<ImageView>(R.id.dvd_info_icon)
            .setOnClickListener { view ->
                showDvdInfo(this, view)
            }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
            .setOnClickListener { view ->
                toggleDvdPower(this, view)
            }
    }

    /**
     * Shows the dvdInfo text in an OK dialog.
     */
    private fun showDvdInfo(fragment: SetRuleFragment, view: View) {


        val alertTitle = getString(R.string.info)
        val alertMessage = getString(R.string.dvdInfo)

        showOkAlertDialog(alertTitle, alertMessage)
    }

    /**
     * Writes the DVD power state into the last entry's status.
     */
    private fun toggleDvdPower(fragment: SetRuleFragment, view: View) {
        // Uses the same tag-as-state flip as toggleDthPower, so an unset tag takes the off branch.
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
            selectedAppliances!![selectedAppliances!!.lastIndex].applianceStatus = "1"
        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
            selectedAppliances!![selectedAppliances!!.lastIndex].applianceStatus = "0"
        }
    }


}
