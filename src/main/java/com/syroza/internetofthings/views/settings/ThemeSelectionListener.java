/*
 * Handles row selection in the theme list built by ThemeFragment. It stores the tapped position in
 * the IntRef that the apply button handler also reads, then toggles that button.
 */
package com.syroza.internetofthings.views.settings;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.IntRef;

public final class ThemeSelectionListener extends Lambda<Boolean> implements Function2<Integer, Boolean, Boolean> {
    public final IntRef $selectedThemeIndex;
    public final Integer[] $themes;
    public final int $currentThemeRes;
    public final ThemeFragment this$0;

    public ThemeSelectionListener(IntRef selectedThemeIndex, Integer[] themes, int currentThemeRes, ThemeFragment fragment) {
        super(2);
        this.$selectedThemeIndex = selectedThemeIndex;
        this.$themes = themes;
        this.$currentThemeRes = currentThemeRes;
        this.this$0 = fragment;
    }

    @Override
    public Boolean invoke(Integer position, Boolean isSelected) {
        return onThemeSelected(position.intValue(), isSelected.booleanValue());
    }

    public final Boolean onThemeSelected(int position, boolean isSelected) {
        this.$selectedThemeIndex.element = position;
        // The position indexes themes directly, so it must be 0 to 4; for example, picking 1
        // (DarkTheme) while PrimaryTheme is stored enables the button, and picking 0 disables it
        // again.
        if (this.$themes[this.$selectedThemeIndex.element].intValue() != this.$currentThemeRes) {
            this.this$0.enableApplyButton();
        } else {
            this.this$0.disableApplyButton();
        }
        return Boolean.TRUE;
    }
}
