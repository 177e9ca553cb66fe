/*
 * Hosts one swipeable page per room, with a tab strip and an options menu that puts the visible
 * page into edit modes. onViewCreated reads the starting room and rollId from the arguments, then
 * setupViewPager builds a new RoomViewPagerAdapter filled by initRoomData and makes the visible
 * page the listener. Menu choices and tab changes go to that listener through
 * FragmentEventListener, while menuOperation decides which items setUpRoomMenuVisibility shows.
 * The instance and its menu live in static Companion fields, so the menu must be inflated before
 * visibility or tab logic runs.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.views.addappliance.AddApplianceFragment;
import com.syroza.internetofthings.views.customviews.SwipeControlViewPager;
import com.syroza.internetofthings.views.settings.module_settings.CurtainSettingsFragment;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ControlRoomFragment extends Fragment {
    public static ControlRoomFragment controlRoomFragment;
    public static final Companion Companion = new Companion();
    public static Menu mMenu;
    private RoomViewPagerAdapter viewPagerAdapter;
    private DatabaseManager mDbManager;
    private FragmentEventListener listener;
    /**
     * Request code shared by openSettingFragment, which sets it on the target fragment, and
     * onActivityResult; both must use the same value for the pager rebuild to happen.
     */
    private final int appSettingRequestCode = 555;
    private int rollId;
    /**
     * Room pages keyed by room name; rooms that share a name keep only the last page here, while
     * the adapter still receives every page.
     */
    private HashMap<String, Fragment> fragmentList = new HashMap<>();
    /**
     * Current menu mode: "NA" before any choice, "MENU_DONE" after leaving edit mode, otherwise
     * the name of the active edit mode; setUpRoomMenuVisibility treats the first two alike.
     */
    private String menuOperation = "NA";
    /**
     * Index of the room page in view, seeded from the arguments and updated on each tab selection.
     */
    private int selectedRoomPosition;

    public ControlRoomFragment() {
    }

    /**
     * Creates one ControlRoomInnerFragment1 per room in HomeFragment's room list, in list order,
     * so page index i matches room i; each page gets rollId, its roomPosition and callFrom
     * "controlRoom". It adds to viewPagerAdapter, so the adapter must already exist.
     */
    private final void initRoomData() {
        Log.e("chk==", "initRoomData before");
        // With no rooms the loop is skipped and the adapter stays empty.
        if (HomeFragment.Companion.getAllRoomsArrList().size() > 0) {
            int size = HomeFragment.Companion.getAllRoomsArrList().size();

            for (int i = 0; i < size; i++) {
                Bundle bundle = new Bundle();
                Intrinsics.checkNotNull(this.viewPagerAdapter);
                // The page receives the adapter itself as a constructor argument.
                Fragment controlRoomInnerFragment = new ControlRoomInnerFragment1(this.viewPagerAdapter);
                bundle.putInt("rollId", this.rollId);
                bundle.putInt("roomPosition", i);
                bundle.putString("callFrom", "controlRoom");
                controlRoomInnerFragment.setArguments(bundle);
                fragmentList.put(HomeFragment.Companion.getAllRoomsArrList().get(i).getName(), controlRoomInnerFragment);
                Intrinsics.checkNotNull(viewPagerAdapter);
                viewPagerAdapter.addFragment(controlRoomInnerFragment, HomeFragment.Companion.getAllRoomsArrList().get(i).getName());
            }
        }
        Log.e("chk==", "initRoomData after fragmentList = " + fragmentList.size());
    }

    /**
     * Toggles between the normal and the edit menu: in "NA" or "MENU_DONE" the four action items
     * show and Done is hidden, any other mode reverses this, e.g. "MENU_CHANGE_ORDER" leaves only
     * Done visible. It reads the static menu, so onCreateOptionsMenu must have run first; items
     * missing from the menu are skipped.
     */
    private final void setUpRoomMenuVisibility() {
        if (Intrinsics.areEqual(menuOperation, "NA") || Intrinsics.areEqual(menuOperation, "MENU_DONE")) {
            MenuItem menuItem = Companion.getMMenu().findItem(R.id.menu_room_change_order);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_edit_quick_access_btn);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_edit_fav_scene);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_show_hide_quick_btn);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_done);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        } else {
            MenuItem menuItem = Companion.getMMenu().findItem(R.id.menu_room_change_order);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_edit_quick_access_btn);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_edit_fav_scene);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_show_hide_quick_btn);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = Companion.getMMenu().findItem(R.id.menu_room_done);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }

    }

    /**
     * Rebuilds the pager from scratch on each call, from onViewCreated and after a settings OK
     * result. The selected position is captured first and reapplied without animation, and the
     * listener becomes the page at that index, so the room list must hold more than
     * selectedRoomPosition entries.
     */
    private final void setupViewPager() {
        int roomPosition = this.selectedRoomPosition;
        FragmentManager fragmentManager = this.getFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        viewPagerAdapter = new RoomViewPagerAdapter(fragmentManager);
        Log.e("chk==", "viewPagerAdapter.addFragment() BEFORE");
        // Must follow the adapter's creation, since initRoomData adds its pages to it.
        this.initRoomData();
        Log.e("chk==", "viewPagerAdapter.addFragment() AFTER");
        ((SwipeControlViewPager) this.getView().findViewById(R.id.control_home_view_pager)).setAdapter(viewPagerAdapter);
        ((SwipeControlViewPager) this.getView().findViewById(R.id.control_home_view_pager)).setCurrentItem(roomPosition, false);
        ((TabLayout) this.getView().findViewById(R.id.control_home_tab_lay)).setupWithViewPager((SwipeControlViewPager) this.getView().findViewById(R.id.control_home_view_pager));
        Intrinsics.checkNotNull(viewPagerAdapter);
        this.selectedRoomPosition = roomPosition;
        // Only this page receives menu and tab events until a tab change moves the listener.
        this.listener = (FragmentEventListener) viewPagerAdapter.getFragmentsList().get(roomPosition);
        Log.e("menu==", "ControlRoomFragment onViewCreated()");
    }

    // Tablet layouts host fragments in a separate container.
    public final int getFrameRes() {
        // When getActivity is null or the layout is not a tablet one, the phone container
        // frame_layout_main is used.
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        return (homeActivity != null ? homeActivity.isTab() : false) ? com.syroza.internetofthings.R.id.content_layout : R.id.frame_layout_main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("chk==", " onActivityResult ControlRoomFragment() reqCode =" + requestCode + " resultCode =" + resultCode);
        // A cancelled settings screen leaves the pager as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == this.appSettingRequestCode) {
            Log.e("chk==", "in ControlRoomFragment() BEFORE setupViewPager()");
            // An appliance's settings were saved, so all room pages are recreated from current
            // data.
            this.setupViewPager();
            Log.e("chk==", "in ControlRoomFragment() AFTER setupViewPager()");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
        // Publishes this instance through the static Companion so other code can reach it, for
        // example to call openSettingFragment.
        Companion.setControlRoomFragment(this);
        Log.e("menu==", "ControlRoomFragment onCreate()");
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        inflater.inflate(com.syroza.internetofthings.R.menu.control_room_options_menu, menu);
        // Stored before setUpRoomMenuVisibility, which reads the static field, so a re-inflated
        // menu matches the current mode.
        Companion.setMMenu(menu);
        this.setUpRoomMenuVisibility();
        Log.e("menu==", "ControlRoomFragment onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.lay_control_room, container, false);
        Activity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        activity.setTitle(com.syroza.internetofthings.R.string.room_control);
        // Setting a listener makes the root clickable, so taps on empty areas are consumed rather
        // than reaching views underneath.
        inflatedView.setOnClickListener(it -> {
        });
        Log.e("menu==", "ControlRoomFragment onCreateView()");
        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        // On leaving, the title reverts to home and the centered toolbar's menu is cleared so room
        // items do not linger; each toolbar step is skipped when its value is null.
        activity.setTitle(com.syroza.internetofthings.R.string.bottom_home);
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        if (homeActivity != null) {
            Toolbar toolbar = homeActivity.getCenterTitleToolbar();
            if (toolbar != null) {
                Menu menu = toolbar.getMenu();
                if (menu != null) {
                    menu.clear();
                }
            }
        }

    }

    /**
     * Edit choices record the mode in menuOperation and tell the current page with isEdit true;
     * Done first restores the normal menu, then tells the page with isEdit false. With no listener
     * only menuOperation changes. Returning false lets other handlers process unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_room_change_order:
                this.menuOperation = "MENU_CHANGE_ORDER";
                if (this.listener != null) {
                    this.listener.onModeChange(true, "MENU_CHANGE_ORDER", Companion.getMMenu(), this.menuOperation);
                }

                return true;
            case R.id.menu_room_edit_fav_scene:
                this.menuOperation = "MENU_EDIT_FAV_SCENE";
                if (this.listener != null) {
                    this.listener.onModeChange(true, "MENU_EDIT_FAV_SCENE", Companion.getMMenu(), this.menuOperation);
                }

                return true;
            case R.id.menu_room_edit_quick_access_btn:
                this.menuOperation = "MENU_EDIT_QUICK_ACCESS_BUTTON";
                if (this.listener != null) {
                    this.listener.onModeChange(true, "MENU_EDIT_QUICK_ACCESS_BUTTON", Companion.getMMenu(), this.menuOperation);
                }

                return true;
            case R.id.menu_room_show_hide_quick_btn:
                // Not an edit mode: the page stores the choice at once and the menu stays as it is.
                if (this.listener != null) {
                    this.listener.onModeChange(true, "MENU_SHOW_HIDE_QUICK_BUTTON", Companion.getMMenu(), this.menuOperation);
                }

                return true;
            case R.id.menu_room_done:
                this.menuOperation = "MENU_DONE";
                this.setUpRoomMenuVisibility();
                if (this.listener != null) {
                    this.listener.onModeChange(false, "MENU_DONE", Companion.getMMenu(), this.menuOperation);
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NotNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // The stored flag picks the title: 1 gives the hide text, any other value such as 0 gives
        // the show text.
        boolean showControlButton = new DatabaseManager(context).getIntUiDataFor("roomShowQuickButton") == 1 ? true : false;
        MenuItem item = menu.findItem(R.id.menu_room_show_hide_quick_btn);
        if (item != null) {
            item.setTitle(this.getResources().getString(showControlButton ? com.syroza.internetofthings.R.string.menu_room_hide_quick_btn : R.string.menu_room_show_quick_btn));
        }

        Log.e("menu==", "ControlRoomFragment onPrepareOptionsMenu()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        // Reapplies the room control title each time this fragment resumes.
        activity.setTitle(com.syroza.internetofthings.R.string.room_control);
        Log.e("menu==", "ControlRoomFragment onResume()");
    }

    @Override
    public void onViewCreated(@NotNull View controlView, @Nullable Bundle savedInstanceState) {
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        this.mDbManager = new DatabaseManager(context);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        // The arguments bundle is required; Bundle.getInt returns 0 for a missing key, so an
        // absent roomPosition opens the first room.
        int selectedRoomPosition = arguments.getInt("roomPosition");
        this.selectedRoomPosition = selectedRoomPosition;
        Bundle arguments1 = this.getArguments();
        Intrinsics.checkNotNull(arguments1);
        int rollId = arguments1.getInt("rollId");
        this.rollId = rollId;
        // Runs only after rollId and selectedRoomPosition are set, since page creation and the
        // current item use both.
        this.setupViewPager();
        ((TabLayout) this.getView().findViewById(R.id.control_home_tab_lay)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(@Nullable TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(@Nullable TabLayout.Tab tab) {
                // Switching rooms leaves any active edit mode.
                if (ControlRoomFragment.Companion.getMMenu().findItem(R.id.menu_room_done).isVisible()) {
                    ControlRoomFragment.this.menuOperation = "MENU_DONE";
                    ControlRoomFragment.this.setUpRoomMenuVisibility();
                }

                // The outgoing page, still held in listener, gets ROOM_CHANGE with isEdit false
                // before the listener is switched to the new page.
                if (ControlRoomFragment.this.listener != null) {
                    ControlRoomFragment.this.listener.onModeChange(false, "ROOM_CHANGE", Companion.getMMenu(), ControlRoomFragment.this.menuOperation);
                }

                if (tab != null) {
                    ControlRoomFragment fragment = ControlRoomFragment.this;
                    RoomViewPagerAdapter adapter = fragment.viewPagerAdapter;
                    Intrinsics.checkNotNull(adapter);
                    // The cast requires every page in the adapter to implement
                    // FragmentEventListener.
                    fragment.listener = (FragmentEventListener) adapter.getFragmentsList().get(tab.getPosition());
                    fragment.selectedRoomPosition = tab.getPosition();
                }

            }

            @Override
            public void onTabUnselected(@Nullable TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Picks a settings screen by appliance type: "FAN", "LIGHT", "RL", "ML" and "DIMM" go to
     * LightFanSettingsFragment, "CURTAIN" to CurtainSettingsFragment, "IR" to
     * AddApplianceFragment, and any other string also to LightFanSettingsFragment. The target and
     * request code route its OK result to onActivityResult.
     */
    public final void openSettingFragment(@NotNull String fragmentStr, @NotNull ApplianceData apDt) {
        Fragment fragment;
        switch (fragmentStr) {
            case "FAN":
            case "LIGHT":
            case "RL":
            case "ML":
            case "DIMM":
                fragment = new LightFanSettingsFragment();
                break;
            case "CURTAIN":
                fragment = new CurtainSettingsFragment();
                break;
            case "IR":
                fragment = new AddApplianceFragment();
                break;
            default:
                fragment = new LightFanSettingsFragment();
        }

        fragment.setTargetFragment(this, this.appSettingRequestCode);
        Bundle bundle = BundleKt.bundleOf(new Pair[]{TuplesKt.to("callFrom", "ControlRoomInnerFragment"), TuplesKt.to("Serial Number", apDt.getSerialNumber())});
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            // Added over this screen rather than replacing it, in the container from getFrameRes,
            // with a back stack entry named by the type so Back returns here; nothing happens
            // without a fragment manager.
            fragmentManager.beginTransaction().add(this.getFrameRes(), fragment).addToBackStack(fragmentStr).commit();
        }

    }

    /**
     * Callbacks a room page implements; onModeChange carries whether edit mode is on, the event
     * type such as "MENU_DONE" or "ROOM_CHANGE", the shared menu and the current menuOperation.
     */
    public interface FragmentEventListener {
        void onModeChange(boolean isEdit, @NotNull String type, @NotNull Menu menu, @NotNull String menuOperation);

        void onResumeFragment();
    }

    /**
     * Static accessors for the last created instance and the last inflated menu; getMMenu returns
     * null until onCreateOptionsMenu has run.
     */
    public static final class Companion {
        private Companion() {
        }

        public final ControlRoomFragment getControlRoomFragment() {
            return ControlRoomFragment.controlRoomFragment;
        }

        public final Menu getMMenu() {
            return ControlRoomFragment.mMenu;
        }

        public final void setControlRoomFragment(@NotNull ControlRoomFragment controlRoomFragment) {
            ControlRoomFragment.controlRoomFragment = controlRoomFragment;
        }

        public final void setMMenu(@NotNull Menu mMenu) {
            ControlRoomFragment.mMenu = mMenu;
        }
    }

    /**
     * Serves pages from two parallel lists that addFragment fills together, so index i gives both
     * a room page and its tab title. The 1 passed to the superclass is the behavior flag under
     * which only the current page is resumed.
     */
    public static final class RoomViewPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> fragmentsList;
        private final ArrayList<String> fragTitleList;

        public RoomViewPagerAdapter(@NotNull FragmentManager fragMgr) {
            super(fragMgr, 1);
            this.fragmentsList = new ArrayList();
            this.fragTitleList = new ArrayList();
        }

        public final void addFragment(@NotNull Fragment fragment, @NotNull String title) {
            this.fragmentsList.add(fragment);
            this.fragTitleList.add(title);
        }

        @Override
        public int getCount() {
            return this.fragmentsList.size();
        }

        @NotNull
        public final ArrayList<Fragment> getFragmentsList() {
            // Returns the live list, which this fragment indexes to choose the listener.
            return this.fragmentsList;
        }

        @Override
        @NotNull
        public Fragment getItem(int position) {
            return this.fragmentsList.get(position);
        }

        @Override
        @Nullable
        public String getPageTitle(int position) {
            return this.fragTitleList.get(position);
        }
    }
}
