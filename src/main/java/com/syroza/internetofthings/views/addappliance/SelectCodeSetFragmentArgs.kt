/*
 * Carries four required strings (applianceId, category, brand, applianceName) into a screen and
 * reads them back out of either an Android Bundle or a SavedStateHandle. The to-methods write each
 * property under a key spelled like the property, and the companion's from-methods read those same
 * keys, so a key must be renamed on both sides at once or round trips fail. Reading checks the
 * values in declared order, and the first key that is absent or holds null throws
 * IllegalArgumentException, so an instance never holds a null.
 */
package com.syroza.internetofthings.views.addappliance

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/**
 * Constructor order is the order both from-methods pass values, so reordering properties here
 * would silently swap values unless those calls change too.
 */
data class SelectCodeSetFragmentArgs(
  val applianceId: String,
  val category: String,
  val brand: String,
  val applianceName: String
) {
  /**
   * Builds a new Bundle on every call with exactly the keys fromBundle expects, for example brand
   * "Acme" stored under "brand".
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("applianceId", this.applianceId)
    result.putString("category", this.category)
    result.putString("brand", this.brand)
    result.putString("applianceName", this.applianceName)
    return result
  }

  /**
   * Uses the same four keys as toBundle, so a handle made here passes fromSavedStateHandle and
   * yields an object equal to this one.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("applianceId", this.applianceId)
    result.set("category", this.category)
    result.set("brand", this.brand)
    result.set("applianceName", this.applianceName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SelectCodeSetFragmentArgs {
      // Assigns the class loader before any lookup, so the bundle's contents are unpacked with
      // this class's loader when the reads below run.
      bundle.classLoader = SelectCodeSetFragmentArgs::class.java.classLoader
      // Absence and a stored null are checked separately so the exception message says which of
      // the two happened.
      val __applianceId : String?
      if (bundle.containsKey("applianceId")) {
        __applianceId = bundle.getString("applianceId")
        // getString also gives null when the key holds a non-String value, so such a value ends in
        // this same exception.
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
      val __applianceName : String?
      if (bundle.containsKey("applianceName")) {
        __applianceName = bundle.getString("applianceName")
        if (__applianceName == null) {
          throw IllegalArgumentException("Argument \"applianceName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceName\" is missing and does not have an android:defaultValue")
      }
      // Reached only after all four checks pass, so every value is non-null here.
      return SelectCodeSetFragmentArgs(__applianceId, __category, __brand, __applianceName)
    }

    /**
     * Reads the values with the typed get operator instead of Bundle lookups, and sets no class
     * loader, but applies the same order and the same missing-versus-null rules as fromBundle.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SelectCodeSetFragmentArgs {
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
      val __applianceName : String?
      if (savedStateHandle.contains("applianceName")) {
        __applianceName = savedStateHandle["applianceName"]
        if (__applianceName == null) {
          throw IllegalArgumentException("Argument \"applianceName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"applianceName\" is missing and does not have an android:defaultValue")
      }
      // Like fromBundle, this returns an object only when every key is present and non-null.
      return SelectCodeSetFragmentArgs(__applianceId, __category, __brand, __applianceName)
    }
  }
}
