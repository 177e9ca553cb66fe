/*
 * Shows the help screen: four underlined text links either hand off to another app or open an
 * in-app web page. Phone and email taps go through ChooserUtil to the dialer or an email app.
 * Website and privacy-policy taps load a URL string resource into a WebViewFragment that is pushed
 * over this screen. The activity title switches to the help title in onStart and back to the
 * settings title in onStop, so it reflects whichever screen is visible.
 */
package com.syroza.internetofthings.views.settings;

import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.utility.ChooserUtil;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;


public final class HelpFragment extends Fragment {

    /**
     * Assigned from the fragment's context at the end of onViewCreated.
     */
    private DatabaseManager dbManager;

    /**
     * Picks the container for pushed fragments: the settings-tab frame when the host HomeActivity
     * reports tablet mode, otherwise the main frame; a detached fragment (null activity) falls
     * back to the main frame.
     */
    private final int getFrameRes() {
        HomeActivity activity = (HomeActivity) this.getActivity();
        boolean isTab = activity != null ? activity.isTab() : false;
        return isTab ? R.id.frame_layout_settings_tab : R.id.frame_layout_main;
    }

    /**
     * Passes the URL under the "epgImageURL" argument key, which is the key WebViewFragment reads
     * it from; without a fragment manager nothing is shown.
     */
    private final void openWebViewFragment(String url) {
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("epgImageURL", url)));
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                // add keeps this help view underneath the web page instead of replacing it.
                transaction = transaction.add(this.getFrameRes(), fragment);
                if (transaction != null) {
                    // Putting the transaction on the back stack lets Back remove the web page and
                    // reveal the help screen again.
                    transaction = transaction.addToBackStack("");
                    if (transaction != null) {
                        transaction.commit();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        HomeActivity activity = (HomeActivity) this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.help);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        HomeActivity activity = (HomeActivity) this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.bottom_settings);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same four view ids are looked up here for the underline and again below for the
        // click listeners.
        int phoneText = R.id.phone_text;
        ((TextView) this.getView().findViewById(phoneText)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        int emailText = R.id.email_text;
        ((TextView) this.getView().findViewById(emailText)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        int websiteText = R.id.website_text;
        ((TextView) this.getView().findViewById(websiteText)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        int privacyPolicyText = R.id.privacy_policy_text;
        ((TextView) this.getView().findViewById(privacyPolicyText)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) this.getView().findViewById(phoneText)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ChooserUtil.Companion chooserUtil = ChooserUtil.Companion;
                Context context = HelpFragment.this.getContext();
                // Throws if the fragment has been detached by the time the tap is handled.
                Intrinsics.checkNotNull(context);
                String helpNumber = HelpFragment.this.getString(R.string.help_number);
                // Removes every hyphen so the dialer receives digits only, e.g. "12-34-56" becomes
                // "123456".
                String number = StringsKt.replace(helpNumber, "-", "", false);
                chooserUtil.openDialer(context, number);
            }
        });
        ((TextView) this.getView().findViewById(emailText)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ChooserUtil.Companion chooserUtil = ChooserUtil.Companion;
                Context context = HelpFragment.this.getContext();
                Intrinsics.checkNotNull(context);
                String serviceEmail = HelpFragment.this.getString(R.string.service_zemote_in);
                String[] recipients = new String[]{serviceEmail};
                // The single support address is the only recipient; subject and body are left
                // empty for the user to fill in.
                chooserUtil.openEmailApp(context, recipients, "", "");
            }
        });
        ((TextView) this.getView().findViewById(websiteText)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                String faqUrl = HelpFragment.this.getString(R.string.faq_url);
                HelpFragment.this.openWebViewFragment(faqUrl);
            }
        });
        ((TextView) this.getView().findViewById(privacyPolicyText)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                String privacyPolicyUrl = HelpFragment.this.getString(R.string.privacy_policy_url);
                HelpFragment.this.openWebViewFragment(privacyPolicyUrl);
            }
        });
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // Set after the listeners are attached, so it is available once the view exists.
        this.dbManager = new DatabaseManager(context);
    }
}
