/*
 * Shows a list of five named themes, preselects the one currently stored through ThemeUtils, and
 * lets the user apply a different one. The chosen position lives in one IntRef that both
 * ThemeSelectionListener and the apply button handler use. The listener updates that position on
 * each tap and enables the apply button only when the chosen theme differs from the stored one.
 * Applying writes the matching style through ThemeUtils, starts HomeActivity and finishes the host
 * activity. The fromWhere value decides which title the host activity gets back on pause, while
 * resume sets the theme title.
 */
package com.syroza.internetofthings.views.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.ButtonView;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.scene.StringListAdapter;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class ThemeFragment extends Fragment {
    /**
     * Decides the title set in onPause: "dashboard" gives the dashboard title and any other value
     * gives the settings title; it stays "settings" unless the "fromWhere" argument overrides it.
     */
    private String fromWhere = "settings";

    public final String getFromWhere() {
        return this.fromWhere;
    }

    public final void setFromWhere(String fromWhere) {
        Intrinsics.checkNotNullParameter(fromWhere, "<set-?>");
        this.fromWhere = fromWhere;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // A bundle without the "fromWhere" key yields "settings", and arguments were just
            // checked non-null, so the null check below passes.
            String fromWhere = arguments != null ? arguments.getString("fromWhere", "settings") : null;
            Intrinsics.checkNotNull(fromWhere);
            this.fromWhere = fromWhere;
        }
        // The button starts disabled because the preselected row is the theme already in use;
        // ThemeSelectionListener re-enables it once a different theme is picked.
        disableApplyButton();
        // This order must match the label order given to StringListAdapter and the index cases in
        // applySelectedTheme, with index 0 for PrimaryTheme with the classic label and index 4 for
        // LineDarkTheme.
        final Integer[] themes = {Integer.valueOf(R.style.PrimaryTheme), Integer.valueOf(R.style.DarkTheme), Integer.valueOf(R.style.FlatLightTheme), Integer.valueOf(R.style.FlatDarkTheme), Integer.valueOf(R.style.LineDarkTheme)};
        ThemeUtils.Companion companion = ThemeUtils.Companion;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // The stored theme at build time is the baseline ThemeSelectionListener compares each pick
        // against.
        final int themeRes = companion.getThemeRes(context);
        final IntRef intRef = new IntRef();
        ThemeUtils.Companion companion2 = ThemeUtils.Companion;
        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        // If the stored theme is not one of the five, indexOf gives -1, and applying with -1
        // matches no case in applySelectedTheme, so nothing is written before the restart.
        intRef.element = ArraysKt.indexOf(themes, Integer.valueOf(companion2.getThemeRes(context2)));
        // The same IntRef goes to the listener here and to the apply handler below, so a tap on a
        // row changes the index the apply button later reads.
        StringListAdapter stringListAdapter = new StringListAdapter(CollectionsKt.arrayListOf(getString(R.string.classic), getString(R.string.sunset), getString(R.string.flatLightTheme), getString(R.string.flatDarkTheme), getString(R.string.lineDarkTheme)), SetsKt.mutableSetOf(Integer.valueOf(intRef.element)), new ThemeSelectionListener(intRef, themes, themeRes, this), true);
        ((RecyclerView) getView().findViewById(R.id.theme_list_recyclerview)).setAdapter(stringListAdapter);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.theme_list_recyclerview);
        Context context3 = getContext();
        Intrinsics.checkNotNull(context3);
        recyclerView.setLayoutManager(new LinearLayoutManager(context3));
        ((ButtonView) getView().findViewById(R.id.apply_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                // The index is read when the button is clicked, not at setup, so it reflects the
                // last row picked.
                ThemeFragment.applySelectedTheme(intRef, ThemeFragment.this, v);
            }
        });
    }

    // Saves the selected theme and restarts HomeActivity.
    private static void applySelectedTheme(IntRef selectedThemeIndex, ThemeFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(selectedThemeIndex, "$selectedThemeIndex");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Indices 0 to 4 each store the style at that position in the themes order; any other
        // index stores nothing but still restarts HomeActivity.
        int themeIndex = selectedThemeIndex.element;
        if (themeIndex == 0) {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = this$0.getContext();
            Intrinsics.checkNotNull(context);
            companion.setThemeRes(context, R.style.PrimaryTheme);
        } else if (themeIndex == 1) {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = this$0.getContext();
            Intrinsics.checkNotNull(context);
            companion.setThemeRes(context, R.style.DarkTheme);
        } else if (themeIndex == 2) {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = this$0.getContext();
            Intrinsics.checkNotNull(context);
            companion.setThemeRes(context, R.style.FlatLightTheme);
        } else if (themeIndex == 3) {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = this$0.getContext();
            Intrinsics.checkNotNull(context);
            companion.setThemeRes(context, R.style.FlatDarkTheme);
        } else if (themeIndex == 4) {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = this$0.getContext();
            Intrinsics.checkNotNull(context);
            companion.setThemeRes(context, R.style.LineDarkTheme);
        }
        // A new HomeActivity is started and the host activity finished after the theme is stored;
        // with no attached activity the finish step is skipped.
        this$0.startActivity(new Intent(this$0.getActivity(), HomeActivity.class));
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Enabled state goes with full opacity, and disableApplyButton pairs disabled state with half
     * opacity, so the button's look always matches whether it accepts taps.
     */
    final void enableApplyButton() {
        ((ButtonView) getView().findViewById(R.id.apply_button)).setEnabled(true);
        ((ButtonView) getView().findViewById(R.id.apply_button)).setAlpha(1.0f);
    }

    final void disableApplyButton() {
        ((ButtonView) getView().findViewById(R.id.apply_button)).setEnabled(false);
        ((ButtonView) getView().findViewById(R.id.apply_button)).setAlpha(0.5f);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Replaces the theme title that onResume set with the title of the screen the fragment was
        // opened from; with no attached activity the title is left as it is.
        if (Intrinsics.areEqual(this.fromWhere, "dashboard")) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.setTitle(R.string.bottom_dashboard);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setTitle(R.string.bottom_settings);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setTitle(R.string.theme);
    }
}
