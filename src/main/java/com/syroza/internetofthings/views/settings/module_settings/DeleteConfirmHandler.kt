/*
 * Receives the user's yes/no answer. Only on true does it make this appliance the fragment's
 * current one and pass it to checkAndDeleteSchedule; false does nothing.
 */
package com.syroza.internetofthings.views.settings.module_settings

import com.syroza.internetofthings.models.ApplianceData

class DeleteConfirmHandler(
    private val fragment: LightFanSettingsFragment,
    private val data: ApplianceData
) : Function1<Boolean, Unit> {

    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            fragment.lightFanData = data
            fragment.checkAndDeleteSchedule(fragment.lightFanData!!)
        }
    }
}
