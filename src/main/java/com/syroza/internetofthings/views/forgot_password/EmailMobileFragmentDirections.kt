/*
 * Builds the navigation requests for the two routes out of the email/mobile screen. Each request
 * class pairs a navigation action id with a Bundle that is built from its properties every time
 * arguments is read. The outer class cannot be constructed, and callers use the companion
 * factories, which return the plain NavDirections type.
 */
package com.syroza.internetofthings.views.forgot_password

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syroza.internetofthings.R

class EmailMobileFragmentDirections private constructor() {
  data class ActionEmailMobileFragmentToOtpFragment(
    val mobile: String = "NA",
    val isEmail: Boolean = true,
    val email: String = "NA"
  ) : NavDirections {
    override val actionId: Int = R.id.action_emailMobileFragment_to_otpFragment

    override val arguments: Bundle
      get() {
      // A new Bundle is built on each read, so changes to one returned Bundle never affect later
      // reads.
      val result = Bundle()
      result.putString("mobile", this.mobile)
      result.putBoolean("isEmail", this.isEmail)
      result.putString("email", this.email)
      return result
    }
  }

  data class ActionEmailMobileFragmentToMultipleEmailFragment(
    val emailList: Array<String>,
    val mobile: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_emailMobileFragment_to_multipleEmailFragment

    override val arguments: Bundle
      get() {
      val result = Bundle()
      // The Bundle key is "email_list" and not the property name, so the destination must read it
      // under that key.
      result.putStringArray("email_list", this.emailList)
      result.putString("mobile", this.mobile)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionEmailMobileFragmentToMultipleEmailFragment) return false

      if (emailList != other.emailList) return false
      if (mobile != other.mobile) return false

      return true
    }

    override fun hashCode(): Int {
      // The hash starts from the array's content hash and is then combined with mobile as 31 *
      // result + mobile.hashCode().
      var result = emailList.contentHashCode()
      result = 31 * result + mobile.hashCode()
      return result
    }
  }

  companion object {
    /**
     * Its defaults match the class's own, so calling it with no arguments gives "NA", true and
     * "NA".
     */
    fun actionEmailMobileFragmentToOtpFragment(
        mobile: String = "NA",
        isEmail: Boolean = true,
        email: String = "NA"
    ): NavDirections =
        ActionEmailMobileFragmentToOtpFragment(mobile, isEmail, email)

    fun actionEmailMobileFragmentToMultipleEmailFragment(emailList: Array<String>,
        mobile: String): NavDirections =
        ActionEmailMobileFragmentToMultipleEmailFragment(emailList, mobile)
  }
}
