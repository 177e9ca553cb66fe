/*
 * Carries the mobile number, email and isEmail flag for the new-password screen and rebuilds them
 * from a Bundle. fromBundle requires a non-null mobile and throws IllegalArgumentException
 * otherwise; an absent email or isEmail falls back to "NA" or true.
 */
package com.syroza.internetofthings.views.forgot_password

import android.os.Bundle

data class NewPasswordFragmentArgs(
  val mobile: String,
  val email: String = "NA",
  val isEmail: Boolean = true
) {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NewPasswordFragmentArgs {
      bundle.classLoader = NewPasswordFragmentArgs::class.java.classLoader
      val __mobile : String?
      if (bundle.containsKey("mobile")) {
        __mobile = bundle.getString("mobile")
        if (__mobile == null) {
          throw IllegalArgumentException("Argument \"mobile\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"mobile\" is missing and does not have an android:defaultValue")
      }
      val __email : String?
      if (bundle.containsKey("email")) {
        // An email key that is present but holds null throws, rather than taking the "NA" default.
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        __email = "NA"
      }
      val __isEmail : Boolean
      if (bundle.containsKey("isEmail")) {
        // getBoolean is read only when the key exists, so an absent flag gives true, not
        // getBoolean's own default of false.
        __isEmail = bundle.getBoolean("isEmail")
      } else {
        __isEmail = true
      }
      return NewPasswordFragmentArgs(__mobile, __email, __isEmail)
    }
  }
}
