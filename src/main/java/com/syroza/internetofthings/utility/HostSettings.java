package com.syroza.internetofthings.utility;

import java.util.Locale;

/**
 * Where the app's clients connect. Each address that the code names can be pointed at another
 * machine by a setting: the Java system property "iot.NAME", else the environment variable
 * IOT_NAME (upper case, a dot in NAME as "_": "smtp.port" is IOT_SMTP_PORT, since a shell
 * cannot export a name with a dot). Unset, the code's own address stays.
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
