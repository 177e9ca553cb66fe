/*
 * Builds the navigation request from the OTP screen to the new-password screen. The private
 * constructor leaves the companion factory as the only way to create it. The arguments bundle is
 * rebuilt on each read with the same three keys that OtpFragmentArgs uses.
 */
package com.syroza.internetofthings.views.forgot_password

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syroza.internetofthings.R

class OtpFragmentDirections private constructor() {
  private data class ActionOtpFragmentToNewPasswordFragment(
    val mobile: String,
    val email: String,
    val isEmail: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_otpFragment_to_newPasswordFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("mobile", this.mobile)
        result.putString("email", this.email)
        result.putBoolean("isEmail", this.isEmail)
        return result
      }
  }

  companion object {
    /**
     * The defaults apply only when an argument is omitted. OtpFragment passes all three values
     * explicitly.
     */
    fun actionOtpFragmentToNewPasswordFragment(
      mobile: String,
      email: String = "NA",
      isEmail: Boolean = true
    ): NavDirections = ActionOtpFragmentToNewPasswordFragment(mobile, email, isEmail)
  }
}
