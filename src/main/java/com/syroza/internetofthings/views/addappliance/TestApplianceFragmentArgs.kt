/*
 * Carries five required strings (applianceId, category, brand, codeset, applianceName) into a
 * screen, written to and read from a Bundle or a SavedStateHandle under keys named after the
 * properties. Compared with the four-value set, it adds codeset, which is written and checked
 * between brand and applianceName. toBundle and toSavedStateHandle produce exactly what fromBundle
 * and fromSavedStateHandle read, so the key strings must stay in step across all four methods.
 * Reading stops at the first key that is missing or null and throws IllegalArgumentException, so a
 * built object always has all five values.
 */
package com.syroza.internetofthings.views.addappliance

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/**
 * The order of these five parameters is the order the from-methods pass values positionally, so
 * codeset must stay fourth.
 */
data class TestApplianceFragmentArgs(
  val applianceId: String,
  val category: String,
  val brand: String,
  val codeset: String,
  val applianceName: String
) {
  /**
   * Writes all five values, codeset included; if a key were left out here, fromBundle would throw
   * on that key when reading this bundle back.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("applianceId", this.applianceId)
    result.putString("category", this.category)
    result.putString("brand", this.brand)
    result.putString("codeset", this.codeset)
    result.putString("applianceName", this.applianceName)
    return result
  }

  /**
   * Mirrors toBundle key for key, so both storage forms carry identical data.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("applianceId", this.applianceId)
    result.set("category", this.category)
    result.set("brand", this.brand)
    result.set("codeset", this.codeset)
    result.set("applianceName", this.applianceName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TestApplianceFragmentArgs {
      // Sets the loader before the first lookup so that every read below runs against a bundle
      // configured this way.
      bundle.classLoader = TestApplianceFragmentArgs::class.java.classLoader
      val __applianceId : String?
      if (bundle.containsKey("applianceId")) {
        // A key that is present but holds null, or holds a non-String that getString reports as
        // null, fails at the next check, not at the missing-key branch.
        __applianceId = bundle.getString("applianceId")
        if (__applianceId == null) {
          throw IllegalArgumentException("Argument \"applianceId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceId\" is missing and does not have an android:defaultValue")
      }
      val __category : String?
      if (bundle.containsKey("category")) {
        __category = bundle.getString("category")
        if (__category == null) {
          throw IllegalArgumentException("Argument \"category\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"category\" is missing and does not have an android:defaultValue")
      }
      val __brand : String?
      if (bundle.containsKey("brand")) {
        __brand = bundle.getString("brand")
        if (__brand == null) {
          throw IllegalArgumentException("Argument \"brand\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"brand\" is missing and does not have an android:defaultValue")
      }
      // codeset follows the same rule as the other values: a bundle built by the four-value set
      // has no "codeset" key and throws the missing-argument exception here.
      val __codeset : String?
      if (bundle.containsKey("codeset")) {
        __codeset = bundle.getString("codeset")
        if (__codeset == null) {
          throw IllegalArgumentException("Argument \"codeset\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"codeset\" is missing and does not have an android:defaultValue")
      }
      val __applianceName : String?
      if (bundle.containsKey("applianceName")) {
        __applianceName = bundle.getString("applianceName")
        if (__applianceName == null) {
          throw IllegalArgumentException("Argument \"applianceName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceName\" is missing and does not have an android:defaultValue")
      }
      // Reached only when all five reads succeeded, so the constructor gets no nulls.
      return TestApplianceFragmentArgs(__applianceId, __category, __brand, __codeset, __applianceName)
    }

    /**
     * Applies the same sequence to a SavedStateHandle without setting a class loader, with the
     * value type taken from each declared String? variable.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TestApplianceFragmentArgs {
      // Checks run in property order, so if both category and codeset are missing, the exception
      // names category.
      val __applianceId : String?
      if (savedStateHandle.contains("applianceId")) {
        __applianceId = savedStateHandle["applianceId"]
        if (__applianceId == null) {
          throw IllegalArgumentException("Argument \"applianceId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceId\" is missing and does not have an android:defaultValue")
      }
      val __category : String?
      if (savedStateHandle.contains("category")) {
        __category = savedStateHandle["category"]
        if (__category == null) {
          throw IllegalArgumentException("Argument \"category\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"category\" is missing and does not have an android:defaultValue")
      }
      val __brand : String?
      if (savedStateHandle.contains("brand")) {
        __brand = savedStateHandle["brand"]
        if (__brand == null) {
          throw IllegalArgumentException("Argument \"brand\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"brand\" is missing and does not have an android:defaultValue")
      }
      // As in fromBundle, a missing codeset and a null codeset throw different messages, which
      // shows which of the two a caller got wrong.
      val __codeset : String?
      if (savedStateHandle.contains("codeset")) {
        __codeset = savedStateHandle["codeset"]
        if (__codeset == null) {
          throw IllegalArgumentException("Argument \"codeset\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"codeset\" is missing and does not have an android:defaultValue")
      }
      val __applianceName : String?
      if (savedStateHandle.contains("applianceName")) {
        __applianceName = savedStateHandle["applianceName"]
        if (__applianceName == null) {
          throw IllegalArgumentException("Argument \"applianceName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceName\" is missing and does not have an android:defaultValue")
      }
      // Values arrive here in constructor order, which keeps codeset in the fourth position.
      return TestApplianceFragmentArgs(__applianceId, __category, __brand, __codeset, __applianceName)
    }
  }
}
