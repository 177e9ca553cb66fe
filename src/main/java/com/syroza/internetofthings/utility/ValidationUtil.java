/*
 * Each Companion method runs one precompiled Pattern with matches(), so the whole input, not a
 * substring, must fit, and a few add an exact string check on top. The patterns are compiled once
 * when the class loads and shared by all callers. validateString checks only length, with no
 * regex. Static methods on the outer class forward to the Companion for every check except
 * validateAdminPin, validatePcFpName and validateString.
 */
package com.syroza.internetofthings.utility;

import android.util.Patterns;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

/**
 * Regex checks for user input. Most inputs are trimmed before matching; admin PIN, IP,
 * password and validatePhone match the raw string.
 */
public final class ValidationUtil {

    public static final Companion Companion = new Companion();
    /**
     * Needs three or more letters or digits, each optionally preceded by other characters, and may
     * end with commas, dots, spaces, slashes or hyphens; the possessive *+ keeps the match from
     * backtracking. "Road 5/" passes, while "Road 5 #" fails because "#" may not follow the last
     * letter or digit.
     */
    private static final Pattern addressPattern = Pattern.compile("(?:(?:(?![A-Za-z0-9]).)*+[A-Za-z0-9]){3,}[,. /-]*");
    /**
     * Allows 3 to 15 characters. The trailing hyphen in the class is literal, so letters, digits,
     * space, dot, underscore, @, parentheses and hyphen are allowed.
     */
    private static final Pattern applianceNamePattern = Pattern.compile("[A-Za-z0-9 ._@()-]{3,15}");
    private static final Pattern emailAddressPattern = Pattern.compile("[a-zA-Z0-9+._\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private static final Pattern guestNamePattern = Pattern.compile("[A-Za-z0-9 ]{4,30}");
    private static final Pattern ruleNamePattern = Pattern.compile("[A-Za-z0-9 ]{3,20}");
    private static final Pattern lockAdminPinPattern = Pattern.compile("[0-9]{6,12}");
    /**
     * Allows 8 to 18 characters from letters, digits, space, @, underscore and dot, counted after
     * trimming.
     */
    private static final Pattern moduleNamePattern = Pattern.compile("[A-Za-z0-9 @_.]{8,18}");
    private static final Pattern namePattern = Pattern.compile("[A-Za-z ]{3,}");
    /**
     * Lookaheads require a lowercase letter, an uppercase letter, no whitespace anywhere, and a
     * digit or one of @ _ $ % #, within 8 to 32 characters. "Abcdefg1" passes, "Abcdefgh" fails
     * for lacking a digit or symbol, and "Abc defg1" fails for its space.
     */
    private static final Pattern passwordPattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=\\S+$)(?=.*[0-9@_$%#]).{8,32}$");
    private static final Pattern phonePattern = Pattern.compile("[0-9]{10}");
    /**
     * Six digits with a non-zero first digit: "123456" passes, "012345" fails.
     */
    private static final Pattern pincodePattern = Pattern.compile("^[1-9][0-9]{5}$");
    private static final Pattern roomNamePattern = Pattern.compile("[A-Za-z0-9 ]{3,20}");
    private static final Pattern sceneNamePattern = Pattern.compile("[A-Za-z0-9 ]{3,12}");
    private static final Pattern scheduleNamePattern = Pattern.compile("[A-Za-z0-9 ]{3,15}");
    /**
     * Accepts any SSID that begins with the fixed prefix, case-sensitive, with anything after it.
     */
    private static final Pattern zemoteModuleWifiPattern = Pattern.compile("Zemote_.*");
    private static final Pattern PC_FP_NAME_PATTERN = Pattern.compile("[A-Za-z0-9]{3,15}");

    public static final class Companion {

        private Companion() {
            super();
        }

        public final boolean validateAddress(String address) {
            return ValidationUtil.addressPattern.matcher(StringsKt.trim(address).toString()).matches();
        }

        public final boolean validateAdminPin(String adminPin) {
            // The PIN is matched untrimmed, so "123456 " with a trailing space fails the 6 to 12
            // digit rule.
            return ValidationUtil.lockAdminPinPattern.matcher(adminPin).matches();
        }

        public final boolean validateApplianceName(String applianceName) {
            return ValidationUtil.applianceNamePattern.matcher(StringsKt.trim(applianceName).toString()).matches() && !applianceName.equals("#%@delete");
        }

        public final boolean validateEmail(String email) {
            return ValidationUtil.emailAddressPattern.matcher(StringsKt.trim(email).toString()).matches();
        }

        public final boolean validateGuestName(String guestName) {
            // Trimming happens first, so "  Tom  " becomes "Tom", three characters, and fails the
            // four-character minimum.
            return ValidationUtil.guestNamePattern.matcher(StringsKt.trim(guestName).toString()).matches();
        }

        public final boolean validateIPAddress(String ip) {
            return Patterns.IP_ADDRESS.matcher(ip).matches();
        }

        public final boolean validateModuleName(String moduleName) {
            return ValidationUtil.moduleNamePattern.matcher(StringsKt.trim(moduleName).toString()).matches();
        }

        public final boolean validateModuleWifi(String wifiSsid) {
            return ValidationUtil.zemoteModuleWifiPattern.matcher(StringsKt.trim(wifiSsid).toString()).matches();
        }

        public final boolean validateName(String name) {
            return ValidationUtil.namePattern.matcher(StringsKt.trim(name).toString()).matches();
        }

        public final boolean validatePassword(String password) {
            // The password is untrimmed, and the no-whitespace lookahead rejects any space, so a
            // leading or trailing space always fails.
            return ValidationUtil.passwordPattern.matcher(password).matches();
        }

        public final boolean validatePcFpName(String pcFpName) {
            return ValidationUtil.PC_FP_NAME_PATTERN.matcher(StringsKt.trim(pcFpName).toString()).matches();
        }

        public final boolean validatePhone(String phone) {
            return ValidationUtil.phonePattern.matcher(phone).matches() && phone.length() == 10;
        }

        public final boolean validatePincode(String pincode) {
            return ValidationUtil.pincodePattern.matcher(StringsKt.trim(pincode).toString()).matches();
        }

        public final boolean validateRoomName(String roomName) {
            // The "Other" test is exact and case-sensitive on the raw string; other names go on to
            // the trimmed pattern check.
            return !roomName.equals("Other") && ValidationUtil.roomNamePattern.matcher(StringsKt.trim(roomName).toString()).matches();
        }

        public final boolean validateRuleName(String ruleName) {
            return ValidationUtil.ruleNamePattern.matcher(StringsKt.trim(ruleName).toString()).matches();
        }

        public final boolean validateSceneName(String sceneName) {
            return ValidationUtil.sceneNamePattern.matcher(StringsKt.trim(sceneName).toString()).matches();
        }

        public final boolean validateScheduleName(String scheduleName) {
            return ValidationUtil.scheduleNamePattern.matcher(StringsKt.trim(scheduleName).toString()).matches();
        }

        /**
         * Both bounds are inclusive and length counts UTF-16 chars without trimming. "abc" with
         * bounds 3 and 3 passes, "abc " with 3 and 3 fails, and any minLength above maxLength
         * rejects everything.
         */
        public final boolean validateString(String value, int minLength, int maxLength) {
            boolean valid;
            int length = value.length();
            if(minLength <= length && length <= maxLength) {
                valid = true;
            }
            else {
                valid = false;
            }

            return valid;
        }

        /**
         * Same pattern as validatePhone, but the input is trimmed first.
         */
        public final boolean verifyPhone(String phone) {
            return ValidationUtil.phonePattern.matcher(StringsKt.trim(phone).toString()).matches();
        }
    }

    // Kotlin callers reach the Companion through these, as ValidationUtil.validateAddress(...).
    public static boolean validateAddress(String address) {
        return Companion.validateAddress(address);
    }

    public static boolean validateApplianceName(String applianceName) {
        return Companion.validateApplianceName(applianceName);
    }

    public static boolean validateEmail(String email) {
        return Companion.validateEmail(email);
    }

    public static boolean validateGuestName(String guestName) {
        return Companion.validateGuestName(guestName);
    }

    public static boolean validateIPAddress(String ip) {
        return Companion.validateIPAddress(ip);
    }

    public static boolean validateModuleName(String moduleName) {
        return Companion.validateModuleName(moduleName);
    }

    public static boolean validateName(String name) {
        return Companion.validateName(name);
    }

    public static boolean validatePassword(String password) {
        return Companion.validatePassword(password);
    }

    public static boolean validatePhone(String phone) {
        return Companion.validatePhone(phone);
    }

    public static boolean validatePincode(String pincode) {
        return Companion.validatePincode(pincode);
    }

    public static boolean validateRoomName(String roomName) {
        return Companion.validateRoomName(roomName);
    }

    public static boolean validateRuleName(String ruleName) {
        return Companion.validateRuleName(ruleName);
    }

    public static boolean validateSceneName(String sceneName) {
        return Companion.validateSceneName(sceneName);
    }

    public static boolean validateScheduleName(String scheduleName) {
        return Companion.validateScheduleName(scheduleName);
    }

    public static boolean verifyPhone(String phone) {
        return Companion.verifyPhone(phone);
    }

    public static boolean validateModuleWifi(String wifiSsid) {
        return Companion.validateModuleWifi(wifiSsid);
    }
}
