/*
 * Shows a picked channel and stores it as the first selected appliance's status.
 */
package com.syroza.internetofthings.views.rule

import android.widget.TextView
import com.syroza.internetofthings.R

class DthChannelSelectionHandler(private val fragment: SetRuleFragment) : (String, String) -> Unit {

    override fun invoke(channelNumber: String, channelName: String) {
        val channel = "$channelNumber - $channelName"
        (fragment.ruleAppliancesView.findViewById(R.id.scene_dth_channel_txt) as TextView).text = channel
        // For number "12" and name "News" this stores "012 - News", while the label shows "12 -
        // News".
        fragment.selectedAppliances!![0].applianceStatus = "0$channelNumber - $channelName"
    }
}
