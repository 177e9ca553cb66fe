/*
 * Describes the navigation from the codeset selection screen to the appliance test screen,
 * carrying the appliance id, category, brand, chosen codeset and appliance name. The Companion
 * factory checks that all five strings are non-null and wraps them in an
 * ActionSelectCodesetFragmentToTestApplianceFragment. The navigation library reads that object's
 * fixed action id and its argument Bundle. equals, hashCode and toString all work over the five
 * strings, so directions with identical values compare equal.
 */
package com.syroza.internetofthings.views.addappliance;

import android.os.Bundle;

import com.syroza.internetofthings.R;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectCodeSetFragmentDirections {

    public static final Companion Companion = new Companion(null);

    /**
     * Private so the outer class is never created; callers use its static Companion.
     */
    private SelectCodeSetFragmentDirections() {
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * A null argument makes its check throw before the action object exists. Empty strings
         * pass.
         */
        public final NavDirections actionSelectCodesetFragmentToTestApplianceFragment(
            String applianceId,
            String category,
            String brand,
            String codeset,
            String applianceName
        ) {

            Intrinsics.checkNotNullParameter(applianceId, "applianceId");
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(brand, "brand");
            Intrinsics.checkNotNullParameter(codeset, "codeset");
            Intrinsics.checkNotNullParameter(applianceName, "applianceName");

            return new ActionSelectCodesetFragmentToTestApplianceFragment(
                applianceId,
                category,
                brand,
                codeset,
                applianceName
            );
        }
    }
    
    public static final class ActionSelectCodesetFragmentToTestApplianceFragment
            implements NavDirections {

        public final String applianceId;
        public final String category;
        public final String brand;
        public final String codeset;
        public final String applianceName;
        /**
         * Set in the constructor to the one navigation action for this transition, so every
         * instance holds the same value.
         */
        public final int actionId;

        public ActionSelectCodesetFragmentToTestApplianceFragment(
            String applianceId,
            String category,
            String brand,
            String codeset,
            String applianceName
        ) {
            // Repeats the factory's checks, so building this class directly still rejects null
            // values.
            Intrinsics.checkNotNullParameter(applianceId, "applianceId");
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(brand, "brand");
            Intrinsics.checkNotNullParameter(codeset, "codeset");
            Intrinsics.checkNotNullParameter(applianceName, "applianceName");

            this.applianceId = applianceId;
            this.category = category;
            this.brand = brand;
            this.codeset = codeset;
            this.applianceName = applianceName;
            this.actionId = R.id.action_selectCodesetFragment_to_testApplianceFragment;
        }

        @Override
        public int getActionId() {
            return this.actionId;
        }

        @Override
        public Bundle getArguments() {
            // Returns a new Bundle each time, with the field names as keys, so changes a caller
            // makes to it leave this object unchanged.
            Bundle bundle = new Bundle();
            bundle.putString("applianceId", this.applianceId);
            bundle.putString("category", this.category);
            bundle.putString("brand", this.brand);
            bundle.putString("codeset", this.codeset);
            bundle.putString("applianceName", this.applianceName);
            return bundle;
        }

        @Override
        public boolean equals(Object other) {
            // Checks identity first, then type, then each of the five strings in turn, returning
            // false at the first difference. actionId is not compared because it is fixed for all
            // instances.
            if (this == other) {
                return true;
            } else if (!(other instanceof ActionSelectCodesetFragmentToTestApplianceFragment)) {
                return false;
            } else {
                ActionSelectCodesetFragmentToTestApplianceFragment that =
                        (ActionSelectCodesetFragmentToTestApplianceFragment)other;
                if (!Intrinsics.areEqual(this.applianceId, that.applianceId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.category, that.category)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.brand, that.brand)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.codeset, that.codeset)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.applianceName, that.applianceName);
                }
            }
        }

        @Override
        public int hashCode() {
            // Folds the five fields equals uses in the same order with multiplier 31, so equal
            // objects produce equal hashes. Calling hashCode directly relies on the constructor
            // having rejected null.
            int result = this.applianceId.hashCode();
            result = result * 31 + this.category.hashCode();
            result = result * 31 + this.brand.hashCode();
            result = result * 31 + this.codeset.hashCode();
            result = result * 31 + this.applianceName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Lists all five argument values but omits actionId.
            return "ActionSelectCodesetFragmentToTestApplianceFragment(applianceId="
                    + this.applianceId + ", category=" + this.category + ", brand=" + this.brand
                    + ", codeset=" + this.codeset + ", applianceName=" + this.applianceName + ")";
        }
    }
}
