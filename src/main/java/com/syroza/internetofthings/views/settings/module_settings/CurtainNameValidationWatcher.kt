/*
 * A text watcher for one curtain's name field that writes the edited name and its validation
 * result into CurtainSettingsFragment state. It also marks the fragment's data as changed and asks
 * the holder to show the error for this appliance.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.text.Editable
import android.util.Log
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.views.customviews.SingleWatcherEditText

class CurtainNameValidationWatcher(
        private val data: ApplianceData,
        private val holder: CurtainSettingsFragment.CurtainListAdapter.CurtainViewHolder,
        private val fragment: CurtainSettingsFragment
) : AfterTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        with(fragment) {
            // Appliances marked for deletion are not validated
            if (data.applianceName != "#%@delete")
                // A true tag means this change should be ignored once; resetting it to false lets
                // the next edit be processed. The tag must already hold a Boolean for this cast to
                // work.
                if (holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).getTag() as Boolean) {
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).setTag(false)
                } else {
                    val text = holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).text.toString().trim()
                    // Names are keyed by applianceId and stored trimmed, so leading and trailing
                    // spaces are never saved or validated.
                    applianceNames.put(data.applianceId, text)
                    hasDataChanged = true
                    Log.d("CurtainSettingsFragment", "hasDataChanged set to $hasDataChanged in addTextChangeListener")

                    val apId = data.applianceId
                    // Checks run in order: an invalid name wins over a duplicate. The duplicate
                    // check passes the toNoSpaceLower form together with this appliance's id and
                    // room, and NO_ERROR is stored only when both checks pass.
                    errorList.put(apId, if (!ValidationUtil.validateApplianceName(text)) {
                        CurtainSettingsFragment.ERROR_INVALID_NAME
                    } else if (database.doesApplianceNameExistInRoom(text.toNoSpaceLower(), data.applianceId, data.roomId, true)) {
                        CurtainSettingsFragment.ERROR_EXIST_IN_ROOM
                    } else {
                        CurtainSettingsFragment.NO_ERROR
                    })
                    // Runs after errorList is updated so the holder reads the new error code.
                    holder.setError(data)

                }
        }
    }
}
