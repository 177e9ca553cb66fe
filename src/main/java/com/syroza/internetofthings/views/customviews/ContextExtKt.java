/*
 * Static helpers over Context, Fragment and Resources for theme lookups, colours, drawables, the
 * current locale and a fragment-scoped ViewModelProvider. Each Fragment overload resolves the
 * fragment's context or resources and forwards to the matching helper; theme lookups are handed to
 * ThemeUtils.Companion.
 */
package com.syroza.internetofthings.views.customviews;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.syroza.internetofthings.utility.ThemeUtils;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ContextExtKt {
    public static final Integer getThemeResId(Fragment fragment, int attrId) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Context context = fragment.getContext();
        // Returns null instead of throwing when the fragment has no context, as before attachment;
        // the Context overload returns a plain int.
        return context != null ? Integer.valueOf(ContextExtKt.getThemeResId(context, attrId)) : null;
    }

    public static final int getThemeResId(Context context, int attrId) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return ThemeUtils.Companion.getResourceId(attrId, context);
    }

    public static final Integer getThemeColor(Fragment fragment, int attrId) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Context context = fragment.getContext();
        return context != null ? Integer.valueOf(ContextExtKt.getThemeColor(context, attrId)) : null;
    }

    public static final int getThemeColor(Context context, int attrId) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return ThemeUtils.Companion.getData(attrId, context);
    }

    public static final int getColorRes(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Only API levels above M (23) take the theme-aware overload; level 23 and below use the
        // older call that ignores the theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, context.getTheme());
        }
        return context.getResources().getColor(id);
    }

    public static final Drawable getDrawableObj(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Same version split as getColorRes: above M the drawable is resolved against the
        // context's theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return context.getResources().getDrawable(id, context.getTheme());
        }
        return context.getResources().getDrawable(id);
    }

    public static final Locale currentLocale(Resources resources) {
        Locale locale;
        String localeExpression;
        Intrinsics.checkNotNullParameter(resources, "<this>");
        // From N on, the configuration carries a locale list and its first entry is the primary
        // locale; older releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            Intrinsics.checkNotNullExpressionValue(configuration, "configuration");
            locale = configuration.getLocales().get(0);
            localeExpression = "configuration.locales[0]";
        } else {
            Configuration configuration = resources.getConfiguration();
            Intrinsics.checkNotNullExpressionValue(configuration, "configuration");
            locale = configuration.locale;
            localeExpression = "configuration.locale";
        }
        // Throws if the resolved locale is null; the expression string only labels the error
        // message.
        Intrinsics.checkNotNullExpressionValue(locale, localeExpression);
        return locale;
    }

    public static final Locale currentLocale(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Resources resources = fragment.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        return ContextExtKt.currentLocale(resources);
    }

    public static final ViewModelProvider getViewModelProvider(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Activity activity = fragment.getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        // Throws when the fragment is not attached to an activity, so call this only while it is
        // attached.
        Intrinsics.checkNotNull(application);
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        // The provider is scoped to the fragment, so the view models it creates live as long as
        // the fragment, and the application-based factory can build AndroidViewModel subclasses.
        return new ViewModelProvider(fragment, factory);
    }
}
