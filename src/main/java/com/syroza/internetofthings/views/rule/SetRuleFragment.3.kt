package com.syroza.internetofthings.views.rule

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText
import java.util.ArrayList

/**
 * Form for a location rule. When callFrom is "editRule" it updates the existing rule; otherwise it
 * inserts a new one.
 */
class SetRuleFragment : Fragment() {

    private var ruleData = LocationRuleData()

    private lateinit var db : DatabaseManager

    var selectedAppliances: ArrayList<com.syroza.internetofthings.models.ApplianceData>? = null

    private var callFrom: String = "NA"

    private var ruleType = -1

    private fun saveRule() {
        KeyboardUtil.dismissKeyboard(activity!!)
    if (callFrom == "editRule") {
        //edit
        if(validateRuleData()){
            if (checkIfApplianceAdded()) {
                val executionType = when {
                    view!!.findViewById<RadioButton>(R.id.ask_before_executing_radio).isChecked -> "ASK"
                    else -> "AUTO"

                }

                // ruleType 1000 marks a scene rule, and any other value marks an appliance rule.
                val rule = when {
                    // This edit path does not reassign ruleId or deviceId, so the update keeps the
                    // values ruleData already holds.
                    ruleType == 1000 -> "SCENE"
                    else -> "APPLIANCE"
                }

                val name = view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim().toSentenceCase()
                ruleData.name = name
                ruleData.enabled = 1
                ruleData.executionType = executionType
                ruleData.syncDevices = "ONE"
                ruleData.whatToDo = rule
                ruleData.ruleFor =
                    when {view!!.findViewById<RadioButton>(R.id.coming_in_radio).isChecked -> "IN"
                        else -> "OUT"
                    }
                ruleData.flagStatus = "1"


                if (ruleType == 1000){
                    // The scene field's tag must hold a String, or this cast throws.
                    ruleData.sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                } else ruleData.sceneId = "NA"
                // Scene rules may have no appliances selected. A single placeholder entry filled
                // with "NA" makes sure upsertLocationRule always gets a non-empty list.
                if(selectedAppliances == null) {
                    selectedAppliances = ApplianceData().run {
                        serialNumber = "NA"
                        applianceStatus = "NA"
                        applianceId = "NA"
                        roomId = "NA"
                        arrayListOf(this)
                    }
                }
                // Only the database write is skipped when nothing changed. The status update,
                // alert and navigation below still run.
                if(!checkIfThereIsChange()) {
                    Log.e("rule==", "NO CHANGE..")
                }else {
                    db.upsertLocationRule(ruleData, selectedAppliances!!, "UPDATE_RULE", ruleType)
                    printRule(ruleData.ruleId)
                }
            }else{
                // An early return skips the alert and navigation, so the screen stays open.
                return
            }
        }else{
            return
        }

    } else {
        // save rule data
        if(validateRuleData()){
            if (checkIfApplianceAdded()) {

                val name = view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim().toSentenceCase()
                ruleData.name = name

                // The id is whole seconds since the epoch, so 12345678 ms gives "12345".
                val ruleId = System.currentTimeMillis() / 1000
                ruleData.ruleId = ruleId.toString()
                ruleData.deviceId = db.getCurrentDeviceId()
                ruleData.enabled = 1
                ruleData.ruleFor =
                    when {view!!.findViewById<RadioButton>(R.id.coming_in_radio).isChecked -> "IN"
                        else -> "OUT"
                    }

                ruleData.syncDevices = "ONE"
                ruleData.flagStatus = "1"

                // If neither radio is checked, executionType keeps its previous value. The edit
                // path instead treats anything other than ASK as AUTO.
                if (view!!.findViewById<RadioButton>(R.id.ask_before_executing_radio).isChecked) {
                    ruleData.executionType = "ASK"
                } else if (view!!.findViewById<RadioButton>(R.id.automatically_execute_radio).isChecked) {
                    ruleData.executionType = "AUTO"
                }
                if (ruleType == 1000) {
                    ruleData.sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                    ruleData.whatToDo = "SCENE"

                } else {
                    ruleData.sceneId = "NA"
                    ruleData.whatToDo = "APPLIANCE"
                }

                if(selectedAppliances == null) {
                    selectedAppliances = ApplianceData().run {
                        serialNumber = "NA"
                        applianceStatus = "NA"
                        applianceId = "NA"
                        roomId = "NA"
                        arrayListOf(this)
                    }
                }
                db.upsertLocationRule(ruleData, selectedAppliances!!, "INSERT_RULE", ruleType)

                printRule(ruleData.ruleId)
            }else{
                return
            }

        }else{
            return
        }
    }
        DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("locationRuleData"))
        printLocationRuleTable()
        AlertManager.showAlert(context, "","Saving rule...", duration = 400)
        // Once the alert has shown, report the result to the caller and close this screen
        Handler().postDelayed({
            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent()
            )
            fragmentManager?.popBackStack()

            val homeActivity= (activity as HomeActivity?)
            if(homeActivity!=null){
                val message = getString(R.string.rule_saved_successfully, view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim())
                homeActivity.showSnackBar(message)
            }
        }, 400)
    }
}
