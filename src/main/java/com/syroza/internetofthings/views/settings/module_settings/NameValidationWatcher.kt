/*
 * Validates an appliance's name as the user edits it in a row. After each change it trims the
 * text, stores it in the fragment's name map under the appliance id, and marks data as changed. It
 * then records one of three codes in the fragment's error list: invalid name, name already in the
 * room, or no error. Finally the row redraws the error state for that appliance.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.text.Editable
import android.text.TextWatcher
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.views.customviews.SingleWatcherEditText

class NameValidationWatcher(
    private val holder: LightFanSettingsFragment.LightFanListAdapter.LightFanViewHolder,
    private val data: ApplianceData,
    private val fragment: LightFanSettingsFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val editText = holder.itemView.findViewById<SingleWatcherEditText>(R.id.light_fan_name_text)
        // A true tag marks a programmatic text change that must not be validated
        if (editText.tag as Boolean) {
            // The tag is reset so the next change is validated; it must already hold a Boolean
            // before the first edit.
            editText.tag = false
        } else {
            // A row whose name equals the "#%@delete" marker is neither stored nor validated.
            if (data.applianceName != "#%@delete") {
                val newName = editText.text.toString().trim()
                fragment.applianceNames[data.applianceId] = newName
                fragment.hasDataChanged = true

                if (!ValidationUtil.validateApplianceName(newName)) {
                    fragment.errorList[data.applianceId] = LightFanSettingsFragment.ERROR_INVALID_NAME
                } else {
                    // The duplicate check uses the toNoSpaceLower form of the name, together with
                    // this appliance id and its room.
                    if (fragment.databaseManager.doesApplianceNameExistInRoom(newName.toNoSpaceLower(), data.applianceId, data.roomId, true)) {
                        fragment.errorList[data.applianceId] = LightFanSettingsFragment.ERROR_EXIST_IN_ROOM
                    } else {
                        fragment.errorList[data.applianceId] = LightFanSettingsFragment.NO_ERROR
                    }
                }

                holder.showError(data)
            }
        }
    }

    /**
     * Only the finished text is used, so the other two callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
}
