/*
 * Builds the navigation action from the Wi-Fi details screen to configuration part three, carrying
 * a Master and a reconfigure flag. The private constructor leaves the companion factory as the
 * only entry point. The factory returns a private data class typed as NavDirections, whose
 * arguments getter builds a new Bundle on each access, keyed "model" and "reconfigure".
 */
package com.syroza.internetofthings.views.configuration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.Master
import java.io.Serializable

class ConfigurationPartTwoDirections private constructor() {
    private data class ActionWifiDetailsFragmentToConfigurationPartThree(
        val model: Master,
        val reconfigure: Boolean
    ) : NavDirections {
        /**
         * This id must match an action in the navigation graph, or navigating with these
         * directions fails.
         */
        override val actionId: Int get() =
            R.id.action_wifiDetailsFragment_to_configurationPartThree

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Master::class.java)) {
                result.putParcelable("model", this.model as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Master::class.java)) {
                result.putSerializable("model", this.model as Serializable)
            } else {
                throw UnsupportedOperationException(
                    Master::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            // The flag is written unconditionally, so the receiving side always finds a
            // "reconfigure" entry.
            result.putBoolean("reconfigure", this.reconfigure)
            return result
        }
    }

    companion object {
        /**
         * Callers that omit reconfigure get false.
         */
        fun actionWifiDetailsFragmentToConfigurationPartThree(
            model: Master,
            reconfigure: Boolean = false
        ): NavDirections =
            ActionWifiDetailsFragmentToConfigurationPartThree(model, reconfigure)
    }
}
