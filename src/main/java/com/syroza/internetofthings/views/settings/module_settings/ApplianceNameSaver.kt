/*
 * Callback for an entered name: it makes this appliance the fragment's current one, adds it under
 * that name, and increments the fragment's non-deleted count.
 */
package com.syroza.internetofthings.views.settings.module_settings

import com.syroza.internetofthings.models.ApplianceData

class ApplianceNameSaver(
    private val fragment: LightFanSettingsFragment,
    private val data: ApplianceData
) : Function1<String, Unit> {

    override fun invoke(name: String) {
        fragment.lightFanData = data
        fragment.addAppliance(data, name)
        fragment.numberOfNonDeleted++
    }
}
