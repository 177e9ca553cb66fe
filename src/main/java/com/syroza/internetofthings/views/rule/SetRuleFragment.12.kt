package com.syroza.internetofthings.views.rule

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.schedule.ApplianceNameListAdapter
import com.google.android.material.textfield.TextInputEditText

class SetRuleFragment : Fragment() {
    private val roomSelected: Int
    private val applianceSelected: Int
    private val sceneSelected: Int
    private val ruleTypeSelected: Int
    /**
     * -1 means no dialog is open.
     */
    private var dialogType: Int = -1
    /**
     * The dialogType value used while the appliance list dialog is open.
     */
    private var dialogAppliance: Int = 5000
    private var ruleType: Int = -1
    private var callFrom: String = "NA"
    private var appliancesList: HashMap<String, ArrayList<ApplianceData>> = HashMap()
    var selectedAppliances: ArrayList<ApplianceData>? = null
    lateinit var ruleAppliancesView: View
    private lateinit var database: DatabaseManager
    private var dialog: Dialog? = null

    private fun setRuleUIVisibility(position: Int) {
        view!!.findViewById<Group>(R.id.select_room_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.GONE
        view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.GONE
        // Error labels use INVISIBLE rather than GONE so they keep their space and the fields
        // below do not shift when an error appears.
        view!!.findViewById<TextView>(R.id.select_room_error).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.select_appliance_error).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.select_scene_error).visibility = View.INVISIBLE
        // Every group was hidden above, so each branch shows exactly the controls for that step.
        // The branches are tried in order, and the first equal value wins.
        when (position) {
            ruleTypeSelected -> {
                when(ruleType){
                    // 2000 selects the appliance path. Any other ruleType, including the initial
                    // -1, falls through to the scene path.
                    2000 -> {
                        view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                        view!!.findViewById<TextInputEditText>(R.id.rule_type_field).setText(getString(R.string.switch_on_off_an_appliance))
                        view!!.findViewById<TextView>(R.id.rule_type_error).text = ""
                        view!!.findViewById<TextInputEditText>(R.id.select_room_field).setText("")
                    }
                    else -> {
                        view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.VISIBLE
                        view!!.findViewById<TextInputEditText>(R.id.rule_type_field).setText(getString(R.string.play_a_scene))
                        view!!.findViewById<TextView>(R.id.rule_type_error).text = ""
                        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).setText("")
                        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag = ""
                    }
                }

            }
            roomSelected -> {
                view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
                // A new room invalidates the earlier appliance choice, so the field is cleared.
                view!!.findViewById<TextInputEditText>(R.id.select_appliance_field).setText("")
            }
            applianceSelected -> {
                view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
                view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
            }
            sceneSelected -> {
                view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.GONE
                view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads and writes only element 0 of selectedAppliances, which must be non-null and non-empty
     * before this runs.
     */
    private fun setTvStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_tv_name).text = selectedAppliances!![0].applianceName
        var applianceStatus = selectedAppliances!![0].applianceStatus
        // Status "a" is shown as off, so the tag set below is 0 and the first tap turns the TV on.
        if (applianceStatus == "a") //Set TV status to off until it is turned on
            applianceStatus = "0"
        val brand = selectedAppliances!![0].brand
        val tvRemoteType = database.getRemoteType(
            "TV",
            brand,
            selectedAppliances!![0].codeset
        )
        // A status other than "1" or "0" leaves the tag unset, and the click handler's else branch
        // then treats the first tap as turning the TV off.
        when (applianceStatus) {
            "1" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1
            }
            "0" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0
                // The icon shows off, but a remote type of "1" stores the status as "1", so the
                // saved state can differ from the icon.
                if (tvRemoteType == "1")
                    selectedAppliances!![0].applianceStatus = "1"
                else
                    selectedAppliances!![0].applianceStatus = "0"
            }
        }
        // Only remote type "2" gets the power toggle; every other type hides it and keeps the info
        // icon, so the status above is not user-editable there.
        when (tvRemoteType) {
            "2" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).visibility = View.VISIBLE
                ruleAppliancesView.findViewById<ImageView>(R.id.tv_info_icon).visibility = View.GONE
            }
            else -> ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).visibility = View.GONE
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.tv_info_icon).setOnClickListener {
            showOkAlertDialog(
                getString(R.string.info),
                getString(R.string.tvInfo)
            )
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setOnClickListener {
            // The tag is the only record of the toggle state: 0 means off, and any other value,
            // including null, is treated as on.
            when (ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag) {
                0 -> {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonGreen,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1
                    selectedAppliances!![0].applianceStatus = "1"
                }
                else -> {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonSelector,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0
                    selectedAppliances!![0].applianceStatus = "0"
                }
            }
        }

    }

    private fun shouldSwitchTab(): Boolean {
        // The radio button's absence from the layout means there is nothing to check, so switching
        // is allowed.
        val backButtonRequiredInfo = when (view!!.findViewById<RadioButton>(R.id.coming_in_radio)) {
            null -> true
            else -> {
                Log.d("SwitchTabLog", "Switchtab called in set rule fragment")
                // When editing, valid rule data blocks the switch. Otherwise, as for a new rule,
                // switching is allowed only when nothing has changed.
                if (callFrom == "editRule") {
                    if (validateRuleData(false)) {
                        false
                    } else
                        !checkIfThereIsChange()
                } else {
                    !checkIfThereIsChange()
                }
            }
        }
        return backButtonRequiredInfo
    }

    private fun showApplianceListDialog() {
        dialog = Dialog(
            context!!,
            ThemeUtils.getThemeRes(context!!)
        )
        // dialogType stays at dialogAppliance while the list is open. A selection resets it to -1.
        dialogType = dialogAppliance
        dialog!!.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.findViewById<CenterTitleToolbar>(R.id.name_list_toolbar).setTitle(R.string.select_appliance)
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = ApplianceNameListAdapter(appliancesList) { applianceSelectPosition, applianceName ->
            view!!.findViewById<TextInputEditText>(R.id.select_appliance_field).setText(applianceName)
            selectedAppliances =
                appliancesList.entries.elementAt(applianceSelectPosition).value
            dialogType = -1
            // The appliance views are inflated before their containers are made visible.
            inflateAppliances()
            setRuleUIVisibility(applianceSelected)
            dialog!!.dismiss()
        }
        dialog!!.findViewById<RecyclerView>(R.id.name_list).layoutManager = LinearLayoutManager(context!!)
        // Cancelling goes through onApplianceListDialogCancel, so dialogType is not reset here.
        dialog!!.setOnCancelListener { onApplianceListDialogCancel(this, it) }
        dialog!!.show()
    }

    companion object {
        /**
         * Mirrors the TV power toggle: tag 0 turns the projector on, any other tag turns it off,
         * and element 0 of selectedAppliances is updated to match.
         */
        private fun onProjectorPowerClick(fragment: SetRuleFragment, view: View) {
            when(fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag){
                0 -> {
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonGreen,
                            fragment.context!!
                        )
                    )
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
                    fragment.selectedAppliances!![0].applianceStatus = "1"
                }
                else -> {
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonSelector,
                            fragment.context!!
                        )
                    )
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag = 0
                    fragment.selectedAppliances!![0].applianceStatus = "0"
                }
            }
        }
    }
}
