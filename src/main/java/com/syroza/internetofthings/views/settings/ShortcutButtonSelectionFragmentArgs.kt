/*
 * Carries four string arguments for a shortcut button selection screen and converts them to and
 * from the two Android containers used to pass or restore them, a Bundle and a SavedStateHandle.
 * Each writer stores a field under a key equal to its property name, and each reader looks up
 * those same keys, so a key renamed on only one side breaks the round trip. Both readers require
 * appId, moduleName and callFrom and throw IllegalArgumentException when any is absent or null.
 * Only from is optional, falling back to "ModuleSettings".
 */
package com.syroza.internetofthings.views.settings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/**
 * The default for from must match the fallback string used in both readers, or objects built
 * directly and objects read back would differ.
 */
data class ShortcutButtonSelectionFragmentArgs(
    val appId: String,
    val moduleName: String,
    val callFrom: String,
    val from: String = "ModuleSettings",
) {
    /**
     * Writes all four keys, including from when it still holds the default, so fromBundle on the
     * result yields an equal object.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("appId", this.appId)
        result.putString("moduleName", this.moduleName)
        result.putString("callFrom", this.callFrom)
        result.putString("from", this.from)
        return result
    }

    /**
     * Uses the same keys as toBundle, so either container can be read back by its matching
     * companion method.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("appId", this.appId)
        result.set("moduleName", this.moduleName)
        result.set("callFrom", this.callFrom)
        result.set("from", this.from)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShortcutButtonSelectionFragmentArgs {
            // The class loader is set before any read so that values in the bundle are loaded with
            // this class's loader.
            bundle.classLoader = ShortcutButtonSelectionFragmentArgs::class.java.classLoader
            // Checking containsKey first separates a missing key from a key stored with a null
            // value; both throw, but with different messages.
            val __appId : String?
            if (bundle.containsKey("appId")) {
                __appId = bundle.getString("appId")
                if (__appId == null) {
                    throw IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue")
            }
            val __moduleName : String?
            if (bundle.containsKey("moduleName")) {
                __moduleName = bundle.getString("moduleName")
                if (__moduleName == null) {
                    throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
            }
            val __callFrom : String?
            if (bundle.containsKey("callFrom")) {
                __callFrom = bundle.getString("callFrom")
                if (__callFrom == null) {
                    throw IllegalArgumentException("Argument \"callFrom\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"callFrom\" is missing and does not have an android:defaultValue")
            }
            // A missing key takes the default, but a key that is present and holds null still
            // throws instead of falling back.
            val __from : String?
            if (bundle.containsKey("from")) {
                __from = bundle.getString("from")
                if (__from == null) {
                    throw IllegalArgumentException("Argument \"from\" is marked as non-null but was passed a null value.")
                }
            } else {
                __from = "ModuleSettings"
            }
            // For example, a bundle holding only appId "a1", moduleName "m" and callFrom "c"
            // yields ShortcutButtonSelectionFragmentArgs("a1", "m", "c", "ModuleSettings").
            return ShortcutButtonSelectionFragmentArgs(__appId, __moduleName, __callFrom, __from)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ShortcutButtonSelectionFragmentArgs {
            // Follows the same rules as fromBundle, but checks keys with contains and reads them
            // with the typed get operator.
            val __appId : String?
            if (savedStateHandle.contains("appId")) {
                __appId = savedStateHandle["appId"]
                if (__appId == null) {
                    throw IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue")
            }
            val __moduleName : String?
            if (savedStateHandle.contains("moduleName")) {
                __moduleName = savedStateHandle["moduleName"]
                if (__moduleName == null) {
                    throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
            }
            val __callFrom : String?
            if (savedStateHandle.contains("callFrom")) {
                __callFrom = savedStateHandle["callFrom"]
                if (__callFrom == null) {
                    throw IllegalArgumentException("Argument \"callFrom\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"callFrom\" is missing and does not have an android:defaultValue")
            }
            // As in fromBundle, a present null throws, while only a missing key falls back to
            // "ModuleSettings".
            val __from : String?
            if (savedStateHandle.contains("from")) {
                __from = savedStateHandle["from"]
                if (__from == null) {
                    throw IllegalArgumentException("Argument \"from\" is marked as non-null but was passed a null value")
                }
            } else {
                __from = "ModuleSettings"
            }
            return ShortcutButtonSelectionFragmentArgs(__appId, __moduleName, __callFrom, __from)
        }
    }
}
