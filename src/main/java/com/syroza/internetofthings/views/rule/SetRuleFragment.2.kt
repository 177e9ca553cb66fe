package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData

class SetRuleFragment: Fragment() {
    private lateinit var db : DatabaseManager

    private lateinit var ruleAppliancesView : View
    var selectedAppliances : ArrayList<ApplianceData>? = null




    @SuppressLint("InflateParams")
    private fun inflateAppliances() {
        if (selectedAppliances == null) return
        // A list of several appliances, or of none, always takes the grid path. A single appliance
        // takes it only if its id contains LI, RL, DL, FA or PM anywhere, not just at the start.
        val isGroup = selectedAppliances!!.size != 1
                || Regex(".*(LI|RL|DL|FA|PM).*").matches(selectedAppliances!![0].applianceId)
        if (isGroup) {
            // Removes the view added by an earlier call, so that calling this again replaces the
            // content instead of stacking a second copy.
            if (view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).childCount > 0)
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).removeView(ruleAppliancesView)
            // With a null parent, the layout_ attributes on the layout's root are ignored. The
            // InflateParams lint suppression above covers this call.
            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_light_group, null)
            val gridSpanCount: Int
            // Large screens get six columns and others get four. The span lookup below reuses this
            // value for full-row items.
            gridSpanCount = if (resources.getBoolean(R.bool.isLarge)) 6 else 4
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).layoutManager = GridLayoutManager(context!!, gridSpanCount).apply {
                spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Span size is chosen by the first two characters of the id, so ids
                        // shorter than two characters throw here. FA and RL always fill a whole
                        // row, and DL does so only when dimmableStatus is 1. For example, with 4
                        // columns, three LI items share one row and a following FA item starts a
                        // new full-width row.
                        return when (selectedAppliances!![position].applianceId.substring(0, 2)) {
                            "FA", "RL" -> gridSpanCount
                            "DL" -> if (selectedAppliances!![position].dimmableStatus == 1) gridSpanCount else 1
                            else -> 1
                        }
                    }
                }
            }
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).adapter = LightFanAdapter()
            // The grid is laid out at full height and scrolls with its enclosing container instead
            // of scrolling by itself.
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).isNestedScrollingEnabled = false
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).addView(ruleAppliancesView)
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
        } else {
            val applianceId = selectedAppliances!![0].applianceId
            if (view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).childCount > 0)
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).removeView(ruleAppliancesView)
            // A single appliance is shown with its type's own item layout, picked by the id
            // prefix. For WL and WR the choice depends on applianceType instead.
            when (applianceId.substring(0, 2)) {
                "CM" -> {
                    ruleAppliancesView = layoutInflater.inflate(R.layout.scene_curtain_item_new, null)
                    ruleAppliancesView.findViewById<CheckBox>(R.id.scene_curtain_checkbox).visibility = View.GONE
                    setCurtainStatus()
                }
                "WL", "WR" -> when (selectedAppliances!![0].applianceType) {
                        "AC" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_ac_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_ac_checkbox).visibility = View.GONE
                            setAcStatus()
                        }
                        "TV" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_tv_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_tv_checkbox).visibility = View.GONE
                            setTvStatus()
                        }
                        "DTH" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_dth_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dth_checkbox).visibility = View.GONE
                            setDthStatus()
                        }
                        "HOME THEATRE" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_home_theatre_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).visibility = View.GONE
                            setHomeTheaterStatus()
                        }
                        "DVD/BD PLAYER" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_dvd_player_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).visibility = View.GONE
                            setDvdStatus()
                        }
                        "PROJECTOR" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_projector_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_projector_checkbox).visibility = View.GONE
                            setProjectorStatus()
                        }
                        else -> View(context!!)
                    }
                "ML", "RG" -> {
                    ruleAppliancesView = layoutInflater.inflate(R.layout.scene_moodlight_item, null)
                    ruleAppliancesView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).visibility = View.GONE
                    setMoodlightStatus()
                }
                else -> View(context!!)
            }
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).addView(ruleAppliancesView)
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
        }
    }



    private fun onCreateViewClick(view: View) {}

    private fun onRuleTypeClick(view: View) {
        showRuleTypeDialog()
    }

    private fun onRoomClick(view: View) {
        showRoomListDialog()
    }

    private fun onApplianceClick(view: View) {
        showApplianceListDialog()
    }

    private fun onSceneClick(view: View) {
        showSceneListDialog()
    }




    /**
     * Logs every stored location rule at error level. It logs a single line when the table is
     * empty.
     */
    private fun printLocationRuleTable() {
        val allRules = db.allLocationRuleData
        if (allRules.size > 0)
            for (i in allRules.indices)
                Log.e("rule==", "ruleId = = ${allRules[i].ruleId}  name = ${allRules[i].name}  deviceId = ${allRules[i].deviceId}" +
                        "  ruleFor = ${allRules[i].ruleFor}  whatToDo = ${allRules[i].whatToDo}  syncDevices = ${allRules[i].syncDevices}                 " +
                        "executionType = ${allRules[i].executionType}  appId = ${allRules[i].applianceId}  serialNumber = ${allRules[i].serialNumber}  " +
                        "appStatus = ${allRules[i].applianceStatus}  sceneId = ${allRules[i].sceneId}  enable = ${allRules[i].enabled}  flagStatus = ${allRules[i].flagStatus}")
        else Log.e("rule==", "No rule found...")
    }

    /**
     * Logs only the rules for this device, and logs nothing when there are none.
     */
    private fun printRule(deviceId: String) {
        val ruleList = db.getAllLocationRuleData(deviceId)
        if (ruleList.size > 0) {
            for (data in ruleList) {
                Log.e("rule==", "deviceId = ${data.deviceId} ruleId = ${data.ruleId} name = ${data.name}  ruleFor = ${data.ruleFor}" +
                                "  whatToDo = ${data.whatToDo}  syncDevices = ${data.syncDevices}  executionType = ${data.executionType}" +
                                "  ruleEnabled = ${data.enabled}  sceneId = ${data.sceneId}  serNum = ${data.serialNumber}" +
                                " appId = ${data.applianceId}  appStatus = ${data.applianceStatus}  flagStatus = ${data.flagStatus}")
            }
        }
    }
}
