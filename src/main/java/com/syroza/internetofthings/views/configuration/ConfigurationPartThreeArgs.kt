/*
 * Carries the arguments for the third configuration step: a required Master model and a
 * reconfigure flag that defaults to false. It converts them to and from a Bundle or a
 * SavedStateHandle. Both writers choose Parcelable or Serializable storage by inspecting the
 * Master class at runtime. Both readers reject a missing or null model. The keys "model" and
 * "reconfigure" must match on both sides, since the readers look up exactly the strings the
 * writers use.
 */
package com.syroza.internetofthings.views.configuration

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import java.io.Serializable

data class ConfigurationPartThreeArgs(
    val model: com.syroza.internetofthings.models.Master,
    val reconfigure: Boolean = false
) {
    /**
     * Parcelable is checked first, so a Master implementing both interfaces is stored as
     * Parcelable; implementing neither throws before the model is put.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
            result.putParcelable("model", this.model as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
            result.putSerializable("model", this.model as Serializable)
        } else {
            throw UnsupportedOperationException(com.syroza.internetofthings.models.Master::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("reconfigure", this.reconfigure)
        return result
    }

    /**
     * Same type dispatch as toBundle, but the values go into a new SavedStateHandle under
     * identical keys.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
            result.set("model", this.model as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
            result.set("model", this.model as Serializable)
        } else {
            throw UnsupportedOperationException(com.syroza.internetofthings.models.Master::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.set("reconfigure", this.reconfigure)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfigurationPartThreeArgs {
            // Sets the class loader so the stored Master can be rebuilt from this app's classes
            // when read.
            bundle.classLoader = ConfigurationPartThreeArgs::class.java.classLoader
            val __model : com.syroza.internetofthings.models.Master?
            if (bundle.containsKey("model")) {
                if (Parcelable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java) ||
                    Serializable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
                    // Bundle.get returns whichever form was stored, and the cast recovers the
                    // Master in either case.
                    __model =  bundle.get("model") as com.syroza.internetofthings.models.Master?
                } else {
                    throw UnsupportedOperationException(com.syroza.internetofthings.models.Master::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__model == null) {
                    throw IllegalArgumentException("Argument \"model\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"model\" is missing and does not have an android:defaultValue")
            }
            val __reconfigure : Boolean
            // An absent reconfigure key falls back to false, matching the constructor default.
            if (bundle.containsKey("reconfigure")) {
                __reconfigure = bundle.getBoolean("reconfigure")
            } else {
                __reconfigure = false
            }
            return ConfigurationPartThreeArgs(__model, __reconfigure)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ConfigurationPartThreeArgs {
            val __model : com.syroza.internetofthings.models.Master?
            if (savedStateHandle.contains("model")) {
                if (Parcelable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java) ||
                    Serializable::class.java.isAssignableFrom(com.syroza.internetofthings.models.Master::class.java)) {
                    __model =  savedStateHandle.get<com.syroza.internetofthings.models.Master?>("model")
                } else {
                    throw UnsupportedOperationException(com.syroza.internetofthings.models.Master::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__model == null) {
                    throw IllegalArgumentException("Argument \"model\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"model\" is missing and does not have an android:defaultValue")
            }
            // Unlike fromBundle, a stored null here is rejected instead of read as false; only a
            // missing key yields false.
            val __reconfigure : Boolean?
            if (savedStateHandle.contains("reconfigure")) {
                __reconfigure = savedStateHandle.get<Boolean?>("reconfigure")
                if (__reconfigure == null) {
                    throw IllegalArgumentException("Argument \"reconfigure\" of type boolean does not support null values")
                }
            } else {
                __reconfigure = false
            }
            return ConfigurationPartThreeArgs(__model, __reconfigure)
        }
    }
}
