/*
 * Describes the navigation from the category and brand screen to the codeset selection screen,
 * carrying the appliance id, category, brand and appliance name. The Companion factory checks that
 * the four strings are non-null and builds an ActionCategoryBrandFragmentToSelectCodesetFragment.
 * The navigation library reads that object's action id and argument Bundle when it navigates.
 * Equality and hashing use only the four strings, so two directions built from the same values are
 * interchangeable.
 */
package com.syroza.internetofthings.views.addappliance;

import android.os.Bundle;

import com.syroza.internetofthings.R;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryBrandFragmentDirections {

    public static final Companion Companion = new Companion(null);

    /**
     * The private constructor means nothing creates this outer class; callers use its static
     * Companion.
     */
    private CategoryBrandFragmentDirections() {
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Each argument must be non-null or the check throws before any object is built. Empty
         * strings are accepted.
         */
        public final NavDirections actionCategoryBrandFragmentToSelectCodesetFragment(
            String applianceId,
            String category,
            String brand,
            String applianceName
        ) {

            Intrinsics.checkNotNullParameter(applianceId, "applianceId");
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(brand, "brand");
            Intrinsics.checkNotNullParameter(applianceName, "applianceName");

            return new ActionCategoryBrandFragmentToSelectCodesetFragment(
                applianceId,
                category,
                brand,
                applianceName
            );
        }
    }
    
    public static final class ActionCategoryBrandFragmentToSelectCodesetFragment
            implements NavDirections {

        public final String applianceId;
        public final String category;
        public final String brand;
        public final String applianceName;
        /**
         * Set in the constructor to the single navigation action for this transition, so it is the
         * same for every instance.
         */
        public final int actionId;

        public ActionCategoryBrandFragmentToSelectCodesetFragment(
            String applianceId,
            String category,
            String brand,
            String applianceName
        ) {
            // The same checks run here, so building the action directly, without the factory, is
            // also guarded against null.
            Intrinsics.checkNotNullParameter(applianceId, "applianceId");
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(brand, "brand");
            Intrinsics.checkNotNullParameter(applianceName, "applianceName");

            this.applianceId = applianceId;
            this.category = category;
            this.brand = brand;
            this.applianceName = applianceName;
            this.actionId = R.id.action_categoryBrandFragment_to_selectCodesetFragment;
        }

        @Override
        public int getActionId() {
            return this.actionId;
        }

        @Override
        public Bundle getArguments() {
            // Builds a new Bundle on each call, keyed by the field names, so changes a caller
            // makes to it do not reach this object.
            Bundle bundle = new Bundle();
            bundle.putString("applianceId", this.applianceId);
            bundle.putString("category", this.category);
            bundle.putString("brand", this.brand);
            bundle.putString("applianceName", this.applianceName);
            return bundle;
        }

        @Override
        public boolean equals(Object other) {
            // Compares the fields in declaration order and stops at the first mismatch. actionId
            // is left out because it is the same for every instance.
            if (this == other) {
                return true;
            } else if (!(other instanceof ActionCategoryBrandFragmentToSelectCodesetFragment)) {
                return false;
            } else {
                ActionCategoryBrandFragmentToSelectCodesetFragment that =
                        (ActionCategoryBrandFragmentToSelectCodesetFragment)other;
                if (!Intrinsics.areEqual(this.applianceId, that.applianceId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.category, that.category)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.brand, that.brand)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.applianceName, that.applianceName);
                }
            }
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, using multiplier 31, so equal
            // objects hash alike. The fields cannot be null after the constructor checks, so
            // hashCode is called on them directly.
            int result = this.applianceId.hashCode();
            result = result * 31 + this.category.hashCode();
            result = result * 31 + this.brand.hashCode();
            result = result * 31 + this.applianceName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Shows the four argument values but not actionId.
            return "ActionCategoryBrandFragmentToSelectCodesetFragment(applianceId="
                    + this.applianceId + ", category=" + this.category
                    + ", brand=" + this.brand + ", applianceName=" + this.applianceName + ")";
        }
    }
}
