package com.syroza.internetofthings.utility;

import java.util.Locale;

/**
 * Where the app's clients connect. Each address that the code names can be pointed at another
 * machine by a setting: the Java system property "iot.NAME", else the environment variable
 * IOT_NAME. Unset, the code's own address stays.
 */
public final class HostSettings {
    private HostSettings() {
    }

    public static String get(String name, String codeValue) {
        String value = System.getProperty("iot." + name);
        if (value == null) {
            value = System.getenv("IOT_" + name.toUpperCase(Locale.ROOT));
        }
        return value == null || value.isEmpty() ? codeValue : value;
    }
}
