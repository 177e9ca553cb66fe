/*
 * A callback that stores the curtain at the holder's current position in the fragment's
 * curtainData, then passes that curtain to checkAndDeleteSchedule.
 */
package com.syroza.internetofthings.views.settings.module_settings

class DeleteCurtainScheduleAction(
        private val fragment: CurtainSettingsFragment,
        private val holder: CurtainSettingsFragment.CurtainListAdapter.CurtainViewHolder
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            curtainData = curtainList[holder.adapterPosition]
            checkAndDeleteSchedule(curtainList[holder.adapterPosition])
        }
    }
}
