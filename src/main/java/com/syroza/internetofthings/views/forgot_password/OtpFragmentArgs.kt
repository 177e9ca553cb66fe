/*
 * Holds the mobile, email and mode arguments of the OTP screen and converts them to and from a
 * Bundle or a SavedStateHandle, using the keys "mobile", "isEmail" and "email". A missing key
 * takes its default ("NA" for the strings, true for isEmail), while a key that is present with a
 * null value throws IllegalArgumentException. OtpFragment reads it with fromBundle in
 * onViewCreated.
 */
package com.syroza.internetofthings.views.forgot_password

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class OtpFragmentArgs(
  val mobile: String = "NA",
  val isEmail: Boolean = true,
  val email: String = "NA"
) {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("mobile", this.mobile)
    result.putBoolean("isEmail", this.isEmail)
    result.putString("email", this.email)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("mobile", this.mobile)
    result.set("isEmail", this.isEmail)
    result.set("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OtpFragmentArgs {
      bundle.classLoader = OtpFragmentArgs::class.java.classLoader
      val __mobile : String?
      if (bundle.containsKey("mobile")) {
        __mobile = bundle.getString("mobile")
        // A key that is present but null is an error, unlike a missing key, which falls back to
        // the default.
        if (__mobile == null) {
          throw IllegalArgumentException("Argument \"mobile\" is marked as non-null but was passed a null value.")
        }
      } else {
        __mobile = "NA"
      }
      val __isEmail : Boolean
      if (bundle.containsKey("isEmail")) {
        // getBoolean cannot return null, so no null check is needed here, unlike in
        // fromSavedStateHandle.
        __isEmail = bundle.getBoolean("isEmail")
      } else {
        __isEmail = true
      }
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        __email = "NA"
      }
      // Constructor order is mobile, isEmail, email, which differs from the key order in
      // OtpFragmentDirections, so positional arguments must follow this order.
      return OtpFragmentArgs(__mobile, __isEmail, __email)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OtpFragmentArgs {
      val __mobile : String?
      if (savedStateHandle.contains("mobile")) {
        __mobile = savedStateHandle["mobile"]
        if (__mobile == null) {
          throw IllegalArgumentException("Argument \"mobile\" is marked as non-null but was passed a null value")
        }
      } else {
        __mobile = "NA"
      }
      val __isEmail : Boolean?
      if (savedStateHandle.contains("isEmail")) {
        // SavedStateHandle stores nullable objects, so even the boolean key can hold null, and
        // that case is rejected.
        __isEmail = savedStateHandle["isEmail"]
        if (__isEmail == null) {
          throw IllegalArgumentException("Argument \"isEmail\" of type boolean does not support null values")
        }
      } else {
        __isEmail = true
      }
      val __email : String?
      if (savedStateHandle.contains("email")) {
        __email = savedStateHandle["email"]
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value")
        }
      } else {
        __email = "NA"
      }
      // Any combination of present and missing keys yields a full object, so toSavedStateHandle
      // followed by this call gives back equal values.
      return OtpFragmentArgs(__mobile, __isEmail, __email)
    }
  }
}
