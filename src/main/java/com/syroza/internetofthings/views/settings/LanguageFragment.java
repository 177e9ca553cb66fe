/*
 * Lets the user pick the app language from a two-item list and applies it by recreating the host
 * activity. onViewCreated reads the current language, finds its position in a code array, and
 * preselects that row in a StringListAdapter. A selection callback stores the tapped index and
 * enables Apply only when the tapped code differs from the language read at start. Apply saves the
 * new locale, tags the activity's intent with the old and new codes, recreates the activity and
 * pops this fragment. The title shows the languages string while resumed and goes back to the
 * settings title on pause.
 */
package com.syroza.internetofthings.views.settings;

import kotlin.collections.SetsKt;

import kotlin.collections.ArraysKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.LanguageUtils;
import com.syroza.internetofthings.views.customviews.ButtonView;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.scene.StringListAdapter;


import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LanguageFragment extends Fragment {

    /**
     * Position in the code array of the row the user last tapped; starts as the current language's
     * position.
     */
    private int selectedLanguageIndex;
    /**
     * Language code read from LanguageUtils in onViewCreated; the selection callback compares
     * against it, and it does not change when rows are tapped.
     */
    private String selectedLanguage = "en";

    /**
     * A dimmed, disabled Apply button signals that there is nothing to apply yet.
     */
    private final void disableApplyButton() {
        int applyButton = R.id.apply_button;
        ((ButtonView) this.getView().findViewById(applyButton)).setEnabled(false);
        ((ButtonView) this.getView().findViewById(applyButton)).setAlpha(0.5F);
    }

    private final void enableApplyButton() {
        int applyButton = R.id.apply_button;
        ((ButtonView) this.getView().findViewById(applyButton)).setEnabled(true);
        ((ButtonView) this.getView().findViewById(applyButton)).setAlpha(1.0F);
    }

    public final String getSelectedLanguage() {
        return this.selectedLanguage;
    }

    public final int getSelectedLanguageIndex() {
        return this.selectedLanguageIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.bottom_settings);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.languages);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Apply starts disabled because the preselected row is the language already in use.
        this.disableApplyButton();
        // Codes must stay in the same order as the display names built below, because a row's
        // position indexes both arrays.
        String[] languageCode = new String[]{"en", "hi"};
        LanguageUtils.Companion languageUtils = LanguageUtils.Companion;
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        this.selectedLanguage = languageUtils.getLanguage(context);
        // indexOf gives -1 if the stored code is neither "en" nor "hi", so the selected set would
        // then name no real row.
        this.selectedLanguageIndex = ArraysKt.indexOf(languageCode, this.selectedLanguage);
        int viewId = R.id.language_list_recyclerview;
        RecyclerView recyclerView = (RecyclerView) this.getView().findViewById(viewId);
        String[] languageList = new String[]{this.getString(R.string.english), this.getString(R.string.hindi)};
        ArrayList languageNames = CollectionsKt.arrayListOf(languageList);
        // Seeds the adapter with the current language's row as the one selected item.
        Set selectedIndices = SetsKt.mutableSetOf(new Integer[]{this.selectedLanguageIndex});

        // Enables the apply button only when a language other than the current one is picked
        class LanguageSelectionHandler extends
                Lambda implements Function2 {

            LanguageSelectionHandler() {
                super(2);
            }

            /**
             * Records the tapped index, then compares its code with the starting language: if the
             * app is in "hi" (index 1), tapping English (index 0) gives "en", which differs, so
             * Apply is enabled; tapping Hindi again gives "hi", so Apply is disabled.
             */
            Boolean onLanguageSelected(int index, boolean isSelected) {
                LanguageFragment.this.setSelectedLanguageIndex(index);
                if(! languageCode[LanguageFragment.this.getSelectedLanguageIndex()].equals(LanguageFragment.this.getSelectedLanguage())) {
                    LanguageFragment.this.enableApplyButton();
                } else {
                    LanguageFragment.this.disableApplyButton();
                }
                // The result is always true; the isSelected flag is not consulted.
                return true;
            }

            @Override
            public Object invoke(Object position, Object isSelected) {
                // Unboxes the adapter's generic arguments into the typed handler call.
                return onLanguageSelected(((Number) position).intValue(), (Boolean) isSelected);
            }
        }
        LanguageSelectionHandler selectionHandler = new LanguageSelectionHandler();
        recyclerView.setAdapter(new StringListAdapter(languageNames, selectedIndices, selectionHandler, true));
        recyclerView = (RecyclerView) this.getView().findViewById(viewId);
        context = this.getContext();
        Intrinsics.checkNotNull(context);
        // The layout manager is set on the same RecyclerView, looked up again by the same id.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        viewId = R.id.apply_button;
        ((ButtonView) this.getView().findViewById(viewId)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                LanguageUtils.Companion languageUtils = LanguageUtils.Companion;
                Context context = LanguageFragment.this.getContext();
                Intrinsics.checkNotNull(context);
                // Captured before the locale changes so both the old and new codes can be sent in
                // the intent extras.
                String oldLanguage = LanguageFragment.this.selectedLanguage;
                // Persists the chosen code before the activity is rebuilt, so the rebuilt screens
                // load in the new language.
                languageUtils.setNewLocale(context, languageCode[LanguageFragment.this.selectedLanguageIndex]);
                Intent intrerActivityIntent = new Intent(LanguageFragment.this.getActivity(), HomeActivity.class);
                intrerActivityIntent.putExtra("OLD_LANGUAGE", oldLanguage);
                intrerActivityIntent.putExtra("NEW_LANGUAGE", languageCode[LanguageFragment.this.selectedLanguageIndex]);
                intrerActivityIntent.putExtra("ACTIVITY_RECREATE_REASON", "LANGUAGE_CHANGE");
                // The extras go onto the activity's current intent and are attached before
                // recreate is called; the reason key marks the restart as a language change.
                Activity activity = LanguageFragment.this.getActivity();
                if(activity != null) {
                    activity.setIntent(intrerActivityIntent);
                }

                activity = LanguageFragment.this.getActivity();
                if(activity != null) {
                    // Recreating rebuilds the activity so resources load for the new locale.
                    activity.recreate();
                }

                FragmentManager fragmentManager = LanguageFragment.this.getFragmentManager();
                if(fragmentManager != null) {
                    // Removes this language screen from the back stack after the restart is
                    // triggered.
                    fragmentManager.popBackStack();
                }

            }
        });
    }

    public final void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public final void setSelectedLanguageIndex(int selectedLanguageIndex) {
        this.selectedLanguageIndex = selectedLanguageIndex;
    }
}
