/*
 * Handles the lock's reply to the random-number message in the same way as ResponseHandler. The
 * difference is that success is the exact reply "009" rather than a leading 'U', and its early
 * return skips the error alert.
 */
package com.syroza.internetofthings.views.configuration

import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.Timer

class TimedResponseHandler(private val timer: Timer, private val fragment: ConfigurationPartOne) {
    fun handleResponse(res: String) {
        timer.cancel()
        fragment.mRandomNumberDialog?.dismiss()

        val messageResId = when (res) {
            "009" -> {
                fragment.goToConfigurationPartTwo()
                return
            }
            "015" -> R.string.timeout
            "002" -> R.string.denied
            "024" -> R.string.pin_should_be_6_digits
            "205" -> R.string.lock_is_offline
            else -> R.string.something_went_wrong
        }
        AlertManager.showOkAlert(fragment.context!!, R.string.error, messageResId)
    }
}
