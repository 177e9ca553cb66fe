/*
 * Builds navigation actions out of the appliance list screen. Each nested data class pairs a
 * destination action id with a Bundle of its string arguments, and callers obtain them through the
 * companion factories rather than the constructors.
 */
package com.syroza.internetofthings.views.addappliance

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syroza.internetofthings.R

class ApplianceListFragmentDirections private constructor() {
    data class ActionApplianceListFragmentToShortcutButtonSelectionFragment(
        val appId: String,
        val moduleName: String,
        val callFrom: String,
        val from: String
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_applianceListFragment_to_shortcutButtonSelectionFragment

        /**
         * A new Bundle is built on every read, so edits to a returned bundle are not kept.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("appId", this.appId)
            result.putString("moduleName", this.moduleName)
            result.putString("callFrom", this.callFrom)
            result.putString("from", this.from)
            return result
        }
    }

    data class ActionApplianceListFragmentToCategoryBrandFragment(
        val applianceId: String
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_applianceListFragment_to_categoryBrandFragment

        /**
         * The single "applianceId" key is what CategoryBrandFragmentArgs.fromBundle reads back;
         * renaming it on one side breaks the other.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("applianceId", this.applianceId)
            return result
        }
    }

    companion object {
        /**
         * When the caller omits from, it is set to "ModuleSettings".
         */
        fun actionApplianceListFragmentToShortcutButtonSelectionFragment(
            appId: String,
            moduleName: String,
            callFrom: String,
            from: String = "ModuleSettings"
        ): NavDirections =
            ActionApplianceListFragmentToShortcutButtonSelectionFragment(appId, moduleName, callFrom, from)

        fun actionApplianceListFragmentToCategoryBrandFragment(applianceId: String): NavDirections =
            ActionApplianceListFragmentToCategoryBrandFragment(applianceId)
    }
}
