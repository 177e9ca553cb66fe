/*
 * Callback for a picked channel: shows number and name on the row and stores them as the status of
 * this row's first appliance detail in the fragment's selected rooms.
 */
package com.syroza.internetofthings.views.scene

import android.widget.TextView

import com.syroza.internetofthings.R

class ApplianceStatusUpdater(private val holder: SceneAddEditFragment.ApplianceAdapter.ApplianceViewHolder,
                               private val fragment: SceneAddEditFragment,
                               private val adapter: SceneAddEditFragment.ApplianceAdapter,
                               private val position: Int)
    : (String, String) -> Unit {
    override fun invoke(channelNumber: String, channelName: String) {
        holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$channelNumber - $channelName"

        // Only the stored value gets a leading zero, so channel "105" named "News" is shown as
        // "105 - News" and stored as "0105 - News".
        val sendVal = "0$channelNumber - $channelName"
        fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = sendVal
    }
}
