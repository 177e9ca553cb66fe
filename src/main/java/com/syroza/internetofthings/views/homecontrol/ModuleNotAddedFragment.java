/*
 * Shows a "module not added" screen for one home category. onCreate applies the remote theme and
 * reads the required remoteType argument, which also becomes the activity title on each resume.
 * onViewCreated looks that type up among localized category names to fill the message with the
 * module's name and set its wireframe image; a type not in the table leaves the layout as
 * inflated. Destroying the screen sets the title back to home.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ImageViewExtKt;
import com.syroza.internetofthings.utility.ThemeUtils;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleNotAddedFragment extends Fragment {
    private String remoteType;

    public ModuleNotAddedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getContext();
        if (context != null) {
            Context themeContext = getContext();
            Intrinsics.checkNotNull(themeContext);
            // Applied in onCreate so the theme is in place before onCreateView inflates the
            // layout.
            context.setTheme(ThemeUtils.Companion.getResourceId(R.attr.remoteTheme, themeContext));
        }

        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        // A missing argument bundle or remoteType fails here.
        String remoteType = arguments.getString("remoteType");
        Intrinsics.checkNotNull(remoteType);
        this.remoteType = remoteType;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_module_not_added, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        // Uses the home string so the title no longer shows the category after this screen is
        // gone.
        activity.setTitle(this.getResources().getString(R.string.bottom_home));
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        activity.setTitle(this.remoteType);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Module name and wireframe image attribute for each home category.
        HashMap moduleMap = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(this.getResources().getString(R.string.home_light), new Pair("Light fan module", R.attr.homeLightWireframe)), TuplesKt.to(this.getResources().getString(R.string.home_fan), new Pair("Light fan module", R.attr.homeFanWireframe)), TuplesKt.to(this.getResources().getString(R.string.home_curtains), new Pair("Curtain module", R.attr.homeCurtainWireframe)), TuplesKt.to(this.getResources().getString(R.string.home_power), new Pair("Power module", R.attr.homePowerWireframe)), TuplesKt.to(this.getResources().getString(R.string.home_remotes), new Pair("IR Blaster", R.attr.homeIrbWireframe)), TuplesKt.to(this.getResources().getString(R.string.home_moodlight), new Pair("Smart universal remote", R.attr.moodlightIcon)), TuplesKt.to(this.getResources().getString(R.string.home_lock), new Pair("Smart Lock", R.attr.homeLockWireframe))});

        // Keys are localized strings, so remoteType must equal the displayed category text
        // exactly; e.g. the home_curtains text yields "Curtain module" and the
        // homeCurtainWireframe attribute.
        if (moduleMap.containsKey(this.remoteType)) {
            TextView addModuleText = (TextView) this.getView().findViewById(R.id.add_module_txt);
            Resources resources = this.getResources();
            Object[] formatArgs = new Object[1];
            Object moduleInfo = moduleMap.get(this.remoteType);
            Intrinsics.checkNotNull(moduleInfo);
            formatArgs[0] = ((Pair) moduleInfo).getFirst();
            // The module name fills the placeholder of oh_module_not_added.
            addModuleText.setText(resources.getString(R.string.oh_module_not_added, formatArgs));
            ImageView wireImage = (ImageView) this.getView().findViewById(R.id.app_wire_img);
            Object wireInfo = moduleMap.get(this.remoteType);
            Intrinsics.checkNotNull(wireInfo);
            // The second element is a theme attribute id, not a drawable id, and is handed to
            // setImageAttr.
            ImageViewExtKt.setImageAttr(wireImage, ((Number) ((Pair) wireInfo).getSecond()).intValue());
        }

    }
}
