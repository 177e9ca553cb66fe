/*
 * Static string helpers: get and both ss overloads forward to substring, put splices in one
 * character, and the last two normalize spacing and case.
 */
package com.syroza.internetofthings.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class StringExtensionsKt {

    public static final String get(String text, int startIndex, int endIndex) {
        return text.substring(startIndex, endIndex);
    }

    /**
     * Rebuilds the string around charIndex: put("abc", 1, 'X') gives "aXc". charIndex must be
     * below the length.
     */
    public static final String put(String text, int charIndex, char newValue) {
        return ss(text, 0, charIndex) + newValue + ss(text, charIndex + 1);
    }

    public static final String ss(String text, int startIndex) {
        return text.substring(startIndex);
    }

    public static final String ss(String text, int startIndex, int endIndex) {
        return text.substring(startIndex, endIndex);
    }

    /**
     * Removes plain spaces only, not tabs or other whitespace, then lowercases with the default
     * locale.
     */
    public static final String toNoSpaceLower(String text) {
        String strValue = StringsKt.replace(text, " ", "", false);
        return strValue.toLowerCase();
    }

    /**
     * Keeps only letter-digit runs, each with its first character uppercased, the rest lowercased
     * and any following spaces kept. Other characters are dropped, so "it's ok!" gives "ItS Ok".
     */
    public static final String toSentenceCase(String text) {
        Pattern charPattern = Pattern.compile("\\b([A-Za-z0-9])([A-Za-z0-9]*)( *)");
        Matcher charMatcher = charPattern.matcher(text);
        StringBuilder stringBuilder = new StringBuilder();
        while (charMatcher.find()) {
            String group = charMatcher.group(1);
            stringBuilder.append(group.toUpperCase());
            group = charMatcher.group(2);
            stringBuilder.append(group.toLowerCase());
            stringBuilder.append(charMatcher.group(3));
        }
        return stringBuilder.toString();
    }
}
