package com.syroza.internetofthings.utility;

public final class CutshortUtil {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Known names, in any letter case, map to fixed four-character codes. Any other name is
         * cut to its first four characters, upper-cased, and throws
         * StringIndexOutOfBoundsException if it is shorter than four.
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
                    String upperCase2 = appliance.toUpperCase();
                    String substring = upperCase2.substring(0, 4);
                    return substring;
            }
        }

        /**
         * "lg" gives "00LG" and "sony tv" gives "SONY". Names of zero or one character are only
         * upper-cased and stay shorter than four.
         */
        public final String cutShortBrand(String brand) {
            if (brand.length() == 2) {
                brand = "00" + brand;
            } else if (brand.length() == 3) {
                brand = '0' + brand;
            } else if (brand.length() > 3) {
                String substring = brand.substring(0, 4);
                brand = substring;
            }
            String upperCase = brand.toUpperCase();
            return upperCase;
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
