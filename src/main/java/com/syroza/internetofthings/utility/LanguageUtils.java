/*
 * Stores the chosen UI language code in default shared preferences and builds a Context whose
 * resources use that language. setNewLocale saves a code and applies it, and setLocale reapplies
 * the saved one. Both return the Context callers should use from then on, because on newer
 * platforms the context passed in is left unchanged.
 */
package com.syroza.internetofthings.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LanguageUtils {
    public static final String ENGLISH = "en";
    public static final String HINDI = "hi";
    public static final String LANGUAGE_KEY = "language_key";
    private static final String TAG = "LanguageUtils";
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @SuppressLint({"ApplySharedPref"})
        private final void setLanguagePrefs(Context c, String updateLanguage) {
            Log.d(LanguageUtils.TAG, "updating .. Language : " + updateLanguage);
            // commit blocks until the preference is written to disk, which the lint suppression
            // above allows for.
            PreferenceManager.getDefaultSharedPreferences(c).edit().putString(LanguageUtils.LANGUAGE_KEY, updateLanguage).commit();
        }

        public final String getLanguage(Context c) {
            Intrinsics.checkNotNullParameter(c, "c");
            // Falls back to "en" when no language has been saved, and the extra null check keeps
            // the result non-null.
            String language = PreferenceManager.getDefaultSharedPreferences(c).getString(LanguageUtils.LANGUAGE_KEY, "en");
            return language == null ? "en" : language;
        }

        public final Context setLocale(Context c) {
            Intrinsics.checkNotNullParameter(c, "c");
            Log.d(LanguageUtils.TAG, "Language : " + getLanguage(c));
            return updateResources(c, getLanguage(c));
        }

        public final Context setNewLocale(Context c, String language) {
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(language, "language");
            setLanguagePrefs(c, language);
            return updateResources(c, language);
        }

        private final Context updateResources(Context context, String language) {
            Intrinsics.checkNotNull(language);
            Locale locale = new Locale(language);
            // This also changes the process-wide default locale, so anything formatted through
            // Locale.getDefault follows the chosen language.
            Locale.setDefault(locale);
            Log.d(LanguageUtils.TAG, "Locale language : " + locale.getDisplayLanguage());
            Configuration configuration = context.getResources().getConfiguration();
            // A copy is edited, so the Configuration held by the current resources is not changed
            // directly.
            Configuration localeConfiguration = new Configuration(configuration);
            localeConfiguration.setLocale(locale);
            // Up to API 25 the existing resources are updated in place and the same context is
            // returned. Later releases get a new configuration context, and the given context's
            // resources stay as they were.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                context.getResources().updateConfiguration(localeConfiguration, context.getResources().getDisplayMetrics());
                return context;
            }
            Context localeContext = context.createConfigurationContext(localeConfiguration);
            Intrinsics.checkNotNullExpressionValue(localeContext, "context.createConfigurationContext(config)");
            return localeContext;
        }
    }

    // Kotlin callers reach the Companion through these, as LanguageUtils.setLocale(...).
    public static Context setLocale(Context c) {
        return Companion.setLocale(c);
    }

    public static Context setNewLocale(Context c, String language) {
        return Companion.setNewLocale(c, language);
    }
}
