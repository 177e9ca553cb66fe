package com.syroza.internetofthings.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class StringExtensionsKt {

    public static final String get(String $this$get, int startIndex, int endIndex) {
        String substring = $this$get.substring(startIndex, endIndex);
        return substring;
    }

    /**
     * Replaces the character at charIndex, which must be below the length. Example: put("cat", 0,
     * 'b') gives "bat".
     */
    public static final String put(String $this$put, int charIndex, char newValue) {
        return ss($this$put, 0, charIndex) + newValue + ss($this$put, charIndex + 1);
    }

    public static final String ss(String $this$ss, int startIndex) {
        String substring = $this$ss.substring(startIndex);
        return substring;
    }

    public static final String ss(String $this$ss, int startIndex, int endIndex) {
        String substring = $this$ss.substring(startIndex, endIndex);
        return substring;
    }

    /**
     * Removes plain spaces only, then lowercases using the default locale. Example: "Living Room"
     * gives "livingroom".
     */
    public static final String toNoSpaceLower(String $this$toNoSpaceLower) {
        String strValue = StringsKt.replace($this$toNoSpaceLower, " ", "", false);
        return strValue.toLowerCase();
    }

    /**
     * Uppercases the first letter or digit of each word and lowercases the rest. Only ASCII
     * letters, digits and the spaces after a word are kept. Example: "hELLO  world!" gives "Hello
     * World".
     */
    public static final String toSentenceCase(String $this$toSentenceCase) {
        Pattern charPattern = Pattern.compile("\\b([A-Za-z0-9])([A-Za-z0-9]*)( *)");
        Matcher charMatcher = charPattern.matcher($this$toSentenceCase);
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
