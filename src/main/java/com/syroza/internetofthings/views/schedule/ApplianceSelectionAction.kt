/*
 * Shows the picked item and position in a label and saves them as the first selected appliance's
 * status.
 */
package com.syroza.internetofthings.views.schedule

import android.widget.TextView
import com.syroza.internetofthings.R

class ApplianceSelectionAction(private val fragment: ScheduleAddEditFragment) {
    fun applySelection(item: String, pos: String) {
        fragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$item - $pos"
        // For "A" and "3" this gives "0A - 3".
        val sendVal = "0" + item + " - " + pos
        fragment.selectedAppliances!![0].applianceStatus = sendVal
    }
}
