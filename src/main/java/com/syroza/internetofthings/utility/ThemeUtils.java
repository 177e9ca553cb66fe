/*
 * Translates between the theme names kept by DatabaseManager and five style resources, and
 * resolves theme attributes for a Context. getThemeRes reads the current device's theme name and
 * returns its style, defaulting to DarkTheme. setThemeRes stores the name for a style and then has
 * InstantUpdateController update its "THEME" UI data. Attribute lookups build a TypedValue from
 * the context's theme and log the theme's name, fetched by reflection, each time. The static
 * methods and the instance get all forward to the single Companion object.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController;

import java.lang.reflect.Field;

public final class ThemeUtils {

    public static final Companion Companion = new Companion();
    /**
     * The context whose theme get() resolves attributes against, fixed at construction.
     */
    private final Context context;

    public ThemeUtils(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns the resource id the attribute resolves to in this context's theme, not the raw data;
     * Companion.getData gives the inline value instead.
     */
    public final int get(int attr) {
        return ThemeUtils.Companion.getResourceId(attr, this.context);
    }

    public final Context getContext() {
        return this.context;
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        /**
         * Returns the TypedValue whether or not resolveAttribute succeeds, since its boolean
         * result is ignored; passing true asks the theme to follow references to their final
         * value.
         */
        private final TypedValue getTypedValue(int attr, Context context) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // This runs the reflective getThemeName on every lookup, so each getData or
            // getResourceId call pays for reflection and a log line.
            Log.d("ThemeUtils", "Theme Name : " + this.getThemeName(context, theme));
            context.getTheme().resolveAttribute(attr, typedValue, true);
            return typedValue;
        }

        public final int getData(int attr, Context context) {
            return this.getTypedValue(attr, context).data;
        }

        public final int getResourceId(int attr, Context context) {
            return this.getTypedValue(attr, context).resourceId;
        }

        // Reads the theme's private resource id by reflection; falls back to a default name on failure.
        public final String getThemeName(Context context, Resources.Theme theme) {
            try {
                int themeResId;
                // From Android N the resource id sits on the theme's inner implementation object,
                // so two reflective steps are needed; earlier versions keep it on Theme itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Field themeImplField = theme.getClass().getDeclaredField("mThemeImpl");
                    if(!themeImplField.isAccessible()) {
                        themeImplField.setAccessible(true);
                    }
                    Object themeImpl = themeImplField.get(theme);
                    Field themeResIdField = themeImpl.getClass().getDeclaredField("mThemeResId");
                    if(!themeResIdField.isAccessible()) {
                        themeResIdField.setAccessible(true);
                    }
                    themeResId = themeResIdField.getInt(themeImpl);
                }
                else {
                    Field themeResIdField = theme.getClass().getDeclaredField("mThemeResId");
                    if(!themeResIdField.isAccessible()) {
                        themeResIdField.setAccessible(true);
                    }
                    themeResId = themeResIdField.getInt(theme);
                }
                // An id with no resource entry throws Resources.NotFoundException, which the catch
                // below turns into the default name, as it does for a missing field or denied
                // access.
                return theme.getResources().getResourceEntryName(themeResId);
            }
            catch(Exception e) {
                return "Theme.DeviceDefault";
            }
        }

        public final int getThemeRes(Context context) {
            DatabaseManager databaseManager;
            int themeRes;
            databaseManager = new DatabaseManager(context);
            String currentTheme = databaseManager.getCurrentTheme(databaseManager.getCurrentDeviceId());
            // The hash switch only narrows the candidates; each case still checks equals, so a
            // name with a colliding hash breaks out to the default. A null name would throw a
            // NullPointerException here.
            switch(currentTheme.hashCode()) {
                case -235835709: {
                    if(!currentTheme.equals("Sunset Flat")) {
                        break;
                    }

                    themeRes = R.style.FlatDarkTheme;
                    return themeRes;
                }
                case -235659458: {
                    if(!currentTheme.equals("Sunset Line")) {
                        break;
                    }

                    themeRes = R.style.LineDarkTheme;
                    return themeRes;
                }
                case 99945095: {
                    if(!currentTheme.equals("Classic Flat")) {
                        break;
                    }

                    themeRes = R.style.FlatLightTheme;
                    return themeRes;
                }
                case 285787163: {
                    if(!currentTheme.equals("Sunset 3D")) {
                        break;
                    }

                    themeRes = R.style.DarkTheme;
                    return themeRes;
                }
                case 1711833311: {
                    if(!currentTheme.equals("Classic 3D")) {
                        break;
                    }

                    themeRes = R.style.PrimaryTheme;
                    return themeRes;
                }
            }

            // Any name outside the five known ones, including case or spacing variants such as
            // "sunset 3D", falls back to DarkTheme, the same style as "Sunset 3D".
            themeRes = R.style.DarkTheme;
            return themeRes;
        }

        public final void setThemeRes(Context context, int themeRes) {
            DatabaseManager databaseManager;
            InstantUpdateController controller;
            databaseManager = new DatabaseManager(context);
            // Writes the inverse of getThemeRes's mapping: each style is stored under the one name
            // that getThemeRes turns back into that same style.
            switch(themeRes) {
                case R.style.PrimaryTheme: {
                    databaseManager.updateUiDataFor("selectedTheme", "Classic 3D", 0);
                    controller = new InstantUpdateController(context);
                    break;
                }
                case R.style.LineDarkTheme: {
                    databaseManager.updateUiDataFor("selectedTheme", "Sunset Line", 0);
                    controller = new InstantUpdateController(context);
                    break;
                }
                case R.style.FlatLightTheme: {
                    databaseManager.updateUiDataFor("selectedTheme", "Classic Flat", 0);
                    controller = new InstantUpdateController(context);
                    break;
                }
                case R.style.FlatDarkTheme: {
                    databaseManager.updateUiDataFor("selectedTheme", "Sunset Flat", 0);
                    controller = new InstantUpdateController(context);
                    break;
                }
                case R.style.DarkTheme: {
                    databaseManager.updateUiDataFor("selectedTheme", "Sunset 3D", 0);
                    controller = new InstantUpdateController(context);
                    break;
                }
                // An unknown style id returns early, so nothing is stored and no update is sent.
                default: {
                    return;
                }
            }

            // Reached only after one of the five names was stored.
            controller.updateUIDataTable("THEME");
        }
    }

    // Kotlin callers reach the Companion through these, as ThemeUtils.getResourceId(attr, context).
    public static int getResourceId(int attr, Context context) {
        return Companion.getResourceId(attr, context);
    }

    public static int getData(int attr, Context context) {
        return Companion.getData(attr, context);
    }

    public static int getThemeRes(Context context) {
        return Companion.getThemeRes(context);
    }

    /**
     * The swing character of an AC status ("1" on, "0" off), read from the swing button's tag in
     * the given appliance view.
     */
    public static String swingStatus(String applianceId, View view, Context context) {
        // The tag must be the Integer 1; a String "1", another number or a null tag all give "0".
        return Integer.valueOf(1).equals(view.findViewById(R.id.scene_ac_swing).getTag()) ? "1" : "0";
    }
}
