/*
 * Holds the one required argument of the category and brand screen and converts it to and from a
 * Bundle or SavedStateHandle under the key "applianceId". Both readers throw
 * IllegalArgumentException when the key is missing or holds null, so an instance built from either
 * always has a non-null id. There is no default value to fall back on.
 */
package com.syroza.internetofthings.views.addappliance

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class CategoryBrandFragmentArgs(
    val applianceId: String
) {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("applianceId", this.applianceId)
        return result
    }

    /**
     * Uses the same key as toBundle, so either form can be read back by its matching from method.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("applianceId", this.applianceId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CategoryBrandFragmentArgs {
            // Setting the class loader first lets the bundle unparcel its contents with this app's
            // classes.
            bundle.setClassLoader(CategoryBrandFragmentArgs::class.java.classLoader)
            val __applianceId : String?
            if (bundle.containsKey("applianceId")) {
                __applianceId = bundle.getString("applianceId")
                if (__applianceId == null) {
                    throw IllegalArgumentException("Argument \"applianceId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"applianceId\" is missing and does not have an android:defaultValue")
            }
            return CategoryBrandFragmentArgs(__applianceId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CategoryBrandFragmentArgs {
            // Same rules as fromBundle, but the state handle needs no class loader.
            val __applianceId : String?
            if (savedStateHandle.contains("applianceId")) {
                __applianceId = savedStateHandle.get<String>("applianceId")
                if (__applianceId == null) {
                    throw IllegalArgumentException("Argument \"applianceId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"applianceId\" is missing and does not have an android:defaultValue")
            }
            return CategoryBrandFragmentArgs(__applianceId)
        }
    }
}
