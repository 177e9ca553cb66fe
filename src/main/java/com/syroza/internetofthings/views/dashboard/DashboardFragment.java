/*
 * Builds a fixed dashboard of five cards and shows them in a vertical list under a greeting that
 * uses the current profile's name. onViewCreated creates the database manager and attaches the
 * inner adapter, then fills mDashBoardList and notifies the adapter. The adapter reads that same
 * list directly for the row count, the text, the icons and the click targets. Each card's item
 * type string picks both its icon and what a tap opens: either a settings screen with a
 * "fromWhere" argument, or a web view given the card's link. New screens are added over this
 * fragment and pushed onto the back stack, into the large frame when the host reports a tablet and
 * into the main frame otherwise.
 */
package com.syroza.internetofthings.views.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.DashboardModel;
import com.syroza.internetofthings.views.customviews.RoundedImageView;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.ThemeFragment;
import com.syroza.internetofthings.views.settings.WebViewFragment;
import com.syroza.internetofthings.views.settings.google_alexa.AmazonAlexaFragment;
import com.syroza.internetofthings.views.settings.google_alexa.GoogleAssistantFragment;

import androidx.core.content.ContextCompat;

import kotlin.TuplesKt;

import androidx.core.os.BundleKt;

import java.util.ArrayList;
import java.util.Objects;

public final class DashboardFragment extends Fragment {

    /**
     * The fragment and the adapter share this list, and the adapter keeps no copy of it. Replacing
     * it through the setter changes what the list shows, but only generateDashBoardList notifies
     * the adapter.
     */
    private ArrayList<DashboardModel> mDashBoardList = new ArrayList<>();
    /**
     * Stays null until onViewCreated assigns it, unless the setter is called first.
     */
    private DatabaseManager dbManager;

    public final DatabaseManager getDbManager() {
        return dbManager;
    }

    public final void setDbManager(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public final ArrayList<DashboardModel> getMDashBoardList() {
        return mDashBoardList;
    }

    public final void setMDashBoardList(ArrayList<DashboardModel> mDashBoardList) {
        this.mDashBoardList = mDashBoardList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_fragment, container, false);
        // An empty click listener makes the root clickable, so taps on blank areas are consumed
        // here. Otherwise they would pass through to the screen underneath, which stays in place
        // because screens are stacked with add rather than replace.
        v.setOnClickListener(view -> { });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment has no context at this point.
        dbManager = new DatabaseManager(Objects.requireNonNull(getContext()));
        TextView greetingText = getView().findViewById(R.id.user_greeting_text);
        // The name is read once per view creation, so a changed profile name appears only after
        // the view is rebuilt.
        greetingText.setText("Hello " + dbManager.getCurrentProfileData().getName());
        RecyclerView dashboardRecyclerView = getView().findViewById(R.id.dashboard_recycler_view);
        // The adapter is attached before the list is filled, so it reports zero items until
        // generateDashBoardList calls notifyDataSetChanged.
        dashboardRecyclerView.setAdapter(new DashBoardAdapter());
        dashboardRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        generateDashBoardList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Appends five entries in a fixed order: two voice-assistant cards, the themes card, then two
     * link cards. Only the link cards carry a link. The type strings must match the ones compared
     * in onBindViewHolder and in the click listener, or a card gets no icon and does nothing when
     * tapped. The list is appended to and never cleared here.
     */
    private void generateDashBoardList() {
        DashboardModel alexaModel = new DashboardModel();
        alexaModel.setItemType("alexa_voice_assistant");
        alexaModel.setItemText(getString(R.string.how_to_connect_my_alexa_with_my_zemote_automation));
        mDashBoardList.add(alexaModel);
        DashboardModel googleModel = new DashboardModel();
        googleModel.setItemType("google_voice_assistant");
        googleModel.setItemText(getString(R.string.how_to_use_google_assistant_to_control_zemote_products));
        mDashBoardList.add(googleModel);
        DashboardModel themesModel = new DashboardModel();
        themesModel.setItemType("themes");
        themesModel.setItemText(getString(R.string.explore_newest_feature));
        mDashBoardList.add(themesModel);
        DashboardModel firstLinkModel = new DashboardModel();
        firstLinkModel.setItemType("link_1");
        firstLinkModel.setItemText("10 Things in your home that interfere with and block Wi-Fi signals");
        firstLinkModel.setLink("https://eyenetworks.no/en/10-things-that-disturb-and-block-wi-fi-signals/");
        mDashBoardList.add(firstLinkModel);
        DashboardModel secondLinkModel = new DashboardModel();
        secondLinkModel.setItemType("link_2");
        secondLinkModel.setItemText("The difference between wireless access points and wireless repeaters");
        secondLinkModel.setLink("https://www.blacknovadesigns.co.uk/wireless-access-points-vs-wireless-repeaters/");
        mDashBoardList.add(secondLinkModel);
        // The adapter is fetched back from the recycler view rather than kept in a field. The null
        // check covers a recycler view that has no adapter set.
        RecyclerView.Adapter<?> adapter =
                ((RecyclerView) getView().findViewById(R.id.dashboard_recycler_view)).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Being an inner class, the adapter reads mDashBoardList and calls the fragment's navigation
     * helpers directly. Every row uses the same layout and view type.
     */
    public final class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_recycler_view_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return mDashBoardList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TextView itemText = holder.itemView.findViewById(R.id.itemText);
            Context activity = getActivity();
            // The typeface is created from assets again on every bind.
            itemText.setTypeface(
                    Typeface.createFromAsset(activity != null ? activity.getAssets() : null, "opensans_semibold.ttf"));
            itemText.setText(mDashBoardList.get(position).getItemText());

            // A type matching none of these branches leaves whatever drawable the recycled row
            // showed last.
            String itemType = mDashBoardList.get(position).getItemType();
            RoundedImageView dashboardImage = holder.itemView.findViewById(R.id.dashboard_image);
            if ("google_voice_assistant".equals(itemType)) {
                dashboardImage.setImageDrawable(
                        ContextCompat.getDrawable(
                                Objects.requireNonNull(getContext()),
                                R.drawable.google_assistant
                        )
                );
            } else if ("alexa_voice_assistant".equals(itemType)) {
                dashboardImage.setImageDrawable(
                        ContextCompat.getDrawable(
                                Objects.requireNonNull(getContext()),
                                R.drawable.amazon_alexa_icon
                        )
                );
            } else if ("link_1".equals(itemType) || "link_2".equals(itemType)) {
                dashboardImage.setImageDrawable(
                        ContextCompat.getDrawable(
                                Objects.requireNonNull(getContext()),
                                R.drawable.link_icon
                        )
                );
            } else if ("themes".equals(itemType)) {
                dashboardImage.setImageDrawable(
                        ContextCompat.getDrawable(
                                Objects.requireNonNull(getContext()),
                                R.drawable.theme_icon
                        )
                );
            }

            // The listener captures the position from bind time and reads the type again when
            // tapped. For example, "link_2" opens its stored link in a web view and "themes" opens
            // the theme screen, while an unknown type does nothing.
            holder.itemView.setOnClickListener(view -> {
                String clickedType = mDashBoardList.get(position).getItemType();
                if ("themes".equals(clickedType)) {
                    goToFragment(new ThemeFragment());
                } else if ("alexa_voice_assistant".equals(clickedType)) {
                    goToFragment(new AmazonAlexaFragment());
                } else if ("link_1".equals(clickedType) || "link_2".equals(clickedType)) {
                    openWebViewFragment(mDashBoardList.get(position).getLink());
                } else if ("google_voice_assistant".equals(clickedType)) {
                    goToFragment(new GoogleAssistantFragment());
                }
            });
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Passes the link under the "epgImageURL" key and adds the web view in the frame chosen by
     * getFrameRes. If the fragment manager is null, the tap is dropped silently.
     */
    private void openWebViewFragment(String link) {
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("epgImageURL", link)));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().add(getFrameRes(), fragment).addToBackStack("").commit();
    }

    /**
     * Works like openWebViewFragment, but computes the frame inline and tags the new screen with
     * "fromWhere" set to "dashboard". The cast throws if the host is not a HomeActivity, and a
     * null activity falls back to the main frame.
     */
    private void goToFragment(Fragment fragmentClass) {
        HomeActivity activity = (HomeActivity) getActivity();
        Boolean isTab = activity != null ? activity.isTab() : null;
        int frameRes = isTab != null && isTab ? R.id.frame_layout_large : R.id.frame_layout_main;
        fragmentClass.setArguments(BundleKt.bundleOf(TuplesKt.to("fromWhere", "dashboard")));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().add(frameRes, fragmentClass).addToBackStack("").commit();
    }

    /**
     * For example, isTab() returning true gives frame_layout_large, while false or a missing
     * activity gives frame_layout_main.
     */
    private int getFrameRes() {
        HomeActivity activity = (HomeActivity) getActivity();
        Boolean isTab = activity != null ? activity.isTab() : null;
        int frameRes = R.id.frame_layout_main;
        if (isTab != null && isTab) {
            frameRes = R.id.frame_layout_large;
        }
        return frameRes;
    }
}
