/*
 * Adds an IR appliance end to end in HomeActivity. The test seeds the signed-in account with an IR
 * module, a free wireless channel and a TV brand list saved through the app's own DynamoDB
 * Manager. It then taps the room card, long-presses the TV card and follows AddApplianceFragment's
 * navigation graph: channel list, then category and brand dialogs, then the code-set destination.
 * The local helpers poll the main looper, search the view tree and lay out dialog lists by hand so
 * their rows exist. The test is skipped rather than failed when no dynamodb host is configured.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.BrandMaper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.views.addappliance.AddApplianceFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * An IR appliance is added to a remote module. A long press on the module's TV card in
 * its room opens the module's channels (AddApplianceFragment); the free wireless channel is
 * given a category and a brand from the brand list the app downloads from DynamoDB (the stand-in,
 * seeded with the app's own mapper) and goes on to the code set step.
 */
@RunWith(RobolectricTestRunner.class)
public class AddIrApplianceTest {

    /**
     * Each pass runs the main looper's pending work, checks the condition and sleeps 50 ms. After
     * 15 seconds it throws an AssertionError naming what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first and pre-order, returning the first match. A parent wins over its children, and
     * an earlier child wins over a later one. Returns null when nothing matches.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the whole text, ignoring case. isShown also requires every ancestor to be visible,
     * so hidden copies of the same label are passed over.
     */
    private static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString()) && v.isShown());
    }

    /** The nearest view at or above view that takes a long press. */
    private static View longPressable(View view) {
        // Climbs parents until one is long-clickable, because the TextView found by text is
        // usually not the view holding the long-press listener.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void clickFirstRow(Dialog dialog, int listId) {
        RecyclerView list = dialog.findViewById(listId);
        // An unspecified measure followed by a fixed 1000 by 2000 layout gives the dialog's list
        // real bounds, so that position 0 has a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFreeWirelessChannelGetsACategoryAndBrandAndGoesOnToTheCodeSets() throws Exception {
        // Assumption failure marks the test as skipped when no dynamodb host is set.
        assumeNotNull(HostSettings.get("dynamodb", null));
        DatabaseManager db = HomeAccount.signIn();
        new EmailUtil().emailFormat(); // loads native-lib, as MainActivity does at start
        // the IR module as its "mcad" answer describes it: one wired and one wireless channel
        Master irModule = db.getMasterDataForSerialNumber(HomeAccount.IR_SERIAL);
        irModule.setModuleType("LI00DL00FA00PM00WR01WL01ML00CM00SS00RG00LK00RL00");
        db.upsertMasterData(irModule);
        ApplianceData channel = new ApplianceData();
        channel.setSerialNumber(HomeAccount.IR_SERIAL);
        channel.setApplianceId("WL00201");
        channel.setApplianceType("WL");
        channel.setApplianceName("NA");
        channel.setApplianceStatus("0");
        channel.setRoomId("0000000000");
        channel.setFlagStatus("100000");
        db.upsertApplianceData(channel);
        // Saved through the app's Manager so the item lands where the app reads brands. The test
        // later expects TV brands in exactly this order, with Sony first.
        BrandMaper brands = new BrandMaper();
        brands.setDth("AllBrand");
        brands.setTvBrandList(Arrays.asList("Sony", "Onida"));
        brands.setRemoteImageList(Arrays.asList("TV01SONY01"));
        Manager manager = Manager.Companion.objectCreationMethod();
        manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(ApplicationProvider.getApplicationContext()))
                .save(brands);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The room card shows once the home screen has loaded the account's rooms.
        waitFor("the room card", () -> text(decor, "Living Room") != null);
        RecyclerView rooms = activity.findViewById(R.id.room_recycler_view);
        View room = rooms.findViewHolderForAdapterPosition(0).itemView;
        View card = room.findViewById(R.id.room_card); // the list layout takes the tap on the card
        (card != null && card.hasOnClickListeners() ? card : room).performClick();
        waitFor("the TV card", () -> {
            RecyclerView groups = activity.findViewById(R.id.control_room_appliance_list);
            if (groups != null && groups.getAdapter() != null) {
                groups.scrollToPosition(groups.getAdapter().getItemCount() - 1); // the remotes' group is last
            }
            return text(decor, "TV") != null;
        });
        longPressable(text(decor, "TV")).performLongClick();
        waitFor("the module's channels", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddApplianceFragment && f.isResumed()));
        Fragment host = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddApplianceFragment).findFirst().get();
        // The navigation host is the first child fragment of AddApplianceFragment, and the
        // NavController is taken from it.
        NavController nav = NavHostFragment.findNavController(host.getChildFragmentManager().getFragments().get(0));
        assertEquals(R.id.applianceListFragment, nav.getCurrentDestination().getId());

        // Laid out by hand like the dialog lists, so the seeded wireless channel's row at position
        // 0 exists.
        RecyclerView wireless = host.requireView().findViewById(R.id.appliance_list_recyclerview);
        wireless.measure(0, 0);
        wireless.layout(0, 0, 1000, 2000);
        wireless.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits both for the downloaded brands to reach the local store and for navigation to
        // reach the category and brand step.
        waitFor("the brand list", () -> !db.getBrandDataFromAppliance("TV").isEmpty() && nav.getCurrentDestination().getId() == R.id.categoryBrandFragment);
        assertEquals(Arrays.asList("Sony", "Onida"), db.getBrandDataFromAppliance("TV"));

        View page = host.requireView();
        page.findViewById(R.id.select_category_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog categories = ShadowDialog.getLatestDialog();
        RecyclerView categoryList = categories.findViewById(R.id.appliance_category_list);
        categoryList.measure(0, 0);
        categoryList.layout(0, 0, 1000, 2000);
        categoryList.findViewHolderForAdapterPosition(1).itemView.performClick(); // TV
        shadowOf(Looper.getMainLooper()).idle();
        // The first brand row is Sony, matching the seeded order.
        clickFirstRow(ShadowDialog.getLatestDialog(), R.id.appliance_brand_list);
        assertEquals("Sony", ((TextView) page.findViewById(R.id.select_brand_field)).getText().toString());
        ((EditText) page.findViewById(R.id.appliance_name_field)).setText("Bedroom TV");
        // Next needs the category, brand and name filled in above. It leads to the code-set step.
        page.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.selectCodesetFragment, nav.getCurrentDestination().getId());
    }
}
