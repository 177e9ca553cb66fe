/*
 * Turns appliance type and brand names into four-character upper-case codes; the outer static
 * methods forward to the single Companion instance.
 */
package com.syroza.internetofthings.utility;

public final class CutshortUtil {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Known names, matched after upper-casing, get fixed zero-padded codes; other names keep
         * their first four characters, e.g. "Refrigerator" gives "REFR", so they need at least
         * four characters.
         */
        public final String cutShortAppliance(String appliance) {
            String upperCase = appliance.toUpperCase();
            switch (upperCase) {
                case "AC":
                    return "00AC";
                case "DTH":
                    return "0DTH";
                case "DVD/BD PLAYER":
                    return "0DVD";
                case "HOME THEATRE":
                    return "00HT";
                case "PROJECTOR":
                    return "00PJ";
                case "TV":
                    return "00TV";
                default:
                    return upperCase.substring(0, 4);
            }
        }

        public final String cutShortBrand(String brand) {
            // Two- and three-character brands are left-padded with zeros and longer ones are cut
            // to four, e.g. "LG" becomes "00LG"; empty or one-character brands are only
            // upper-cased.
            if (brand.length() == 2) {
                brand = "00" + brand;
            } else if (brand.length() == 3) {
                brand = '0' + brand;
            } else if (brand.length() > 3) {
                brand = brand.substring(0, 4);
            }
            return brand.toUpperCase();
        }
    }

    // Kotlin callers reach the Companion through these, as CutshortUtil.cutShortBrand(...).
    public static String cutShortBrand(String brand) {
        return Companion.cutShortBrand(brand);
    }

    public static String cutShortAppliance(String appliance) {
        return Companion.cutShortAppliance(appliance);
    }
}
