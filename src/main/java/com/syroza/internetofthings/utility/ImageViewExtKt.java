package com.syroza.internetofthings.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ImageViewExtKt {
    /**
     * Only block is null-checked; t, even null, is passed to it unchanged.
     */
    public static final <T, V> V applyBlock(T t, Function1<? super T, ? extends V> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return (V) block.invoke(t);
    }

    public static final <T> void applyBlockUnit(T t, Function1<? super T, Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        block.invoke(t);
    }

    /**
     * attr is a theme attribute, resolved through ThemeUtils against the view's own context.
     */
    public static final void setImageAttr(ImageView imageView, int attr) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Context context = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        imageView.setImageResource(companion.getResourceId(attr, context));
    }

    /**
     * color is a packed colour value, not a resource id; it becomes a single-colour tint for every
     * state.
     */
    public static final void setImageTint(ImageView imageView, int color) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
    }

    /**
     * Works like setImageTint, but the colour is first resolved from theme attribute attr.
     */
    public static final void setImageTintAttr(ImageView imageView, int attr) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Context context = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(companion.getData(attr, context)));
    }
}
