/*
 * Carries a single Master argument under the key "model" and converts it to and from a Bundle and
 * a SavedStateHandle. The writing methods check at runtime whether Master implements Parcelable or
 * Serializable and store it with the matching call. The reading methods require the key to be
 * present with a non-null value and throw IllegalArgumentException otherwise. Every method uses
 * the same "model" key, so a Bundle produced by toBundle can be read back by fromBundle. If Master
 * implements neither interface, each method throws UnsupportedOperationException.
 */
package com.syroza.internetofthings.views.configuration

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.syroza.internetofthings.models.Master
import java.io.Serializable

data class ConfigurationPartTwoArgs(
    val model: Master
) {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Master implementing both interfaces is stored as a
        // Parcelable.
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
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Master::class.java)) {
            result.set("model", this.model as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Master::class.java)) {
            result.set("model", this.model as Serializable)
        } else {
            throw UnsupportedOperationException(
                Master::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfigurationPartTwoArgs {
            // Sets the bundle's class loader to the app's loader so the stored Master can be
            // unmarshalled into its own class.
            bundle.classLoader = ConfigurationPartTwoArgs::class.java.classLoader
            val __model : Master?
            if (bundle.containsKey("model")) {
                if (Parcelable::class.java.isAssignableFrom(Master::class.java) ||
                    Serializable::class.java.isAssignableFrom(Master::class.java)) {
                    // The interface check only guards entry here; the value comes from the untyped
                    // get, so a non-Master object stored under "model" fails this cast with
                    // ClassCastException.
                    __model = bundle.get("model") as Master?
                } else {
                    throw UnsupportedOperationException(Master::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected like a missing key, only with a
                // different message.
                if (__model == null) {
                    throw IllegalArgumentException("Argument \"model\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"model\" is missing and does not have an android:defaultValue")
            }
            return ConfigurationPartTwoArgs(__model)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ConfigurationPartTwoArgs {
            val __model : Master?
            if (savedStateHandle.contains("model")) {
                if (Parcelable::class.java.isAssignableFrom(Master::class.java) ||
                    Serializable::class.java.isAssignableFrom(Master::class.java)) {
                    __model = savedStateHandle.get<Master?>("model")
                } else {
                    throw UnsupportedOperationException(Master::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__model == null) {
                    throw IllegalArgumentException("Argument \"model\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"model\" is missing and does not have an android:defaultValue")
            }
            return ConfigurationPartTwoArgs(__model)
        }
    }
}
