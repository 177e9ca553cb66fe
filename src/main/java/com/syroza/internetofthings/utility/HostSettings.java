package com.syroza.internetofthings.utility;

import java.util.Locale;

/**
 * Where the app's clients connect, and the mail and SMS logins they use there (smtp.user,
 * smtp.password, sms.user, sms.password). Each address or login that the code names can be
 * replaced by a setting: the Java system property "iot.NAME", else the environment variable
 * IOT_NAME (upper case, a dot in NAME as "_": "smtp.port" is IOT_SMTP_PORT, since a shell
 * cannot export a name with a dot). Unset, the code's own value stays.
 */
public final class HostSettings {
    private HostSettings() {
    }

    public static String get(String name, String codeValue) {
        String value = System.getProperty("iot." + name);
        if (value == null) {
            value = System.getenv("IOT_" + name.toUpperCase(Locale.ROOT).replace('.', '_'));
        }
        return value == null || value.isEmpty() ? codeValue : value;
    }
}
