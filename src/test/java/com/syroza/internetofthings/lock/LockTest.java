package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.utility.CallbackForUI;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.lock.AppUsersFragment;
import com.syroza.internetofthings.views.lock.FingerprintListFragment;
import com.syroza.internetofthings.views.lock.LockHomeFragment;
import com.syroza.internetofthings.views.lock.LockLightSettingsFragment;
import com.syroza.internetofthings.views.lock.LogsFragment;
import com.syroza.internetofthings.views.lock.PasscodeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Job 23: the smart lock of a signed-in account, from the home screen's lock tile. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    static final String LOCK = "zslm0036";
    private DatabaseManager db;
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        db = LockAccount.withStandInModule();
        db.upsertMasterData(LockAccount.master(LOCK, "5C:CF:7F:10:36:36", "Front door",
                "LI00DL00FA00PM00WR00WL00ML00CM00SS00RG00LK01RL00", 37));
        ModuleType type = new ModuleType();
        type.setSerialNumber(LOCK);
        type.setLockModule(1);
        db.upsertModuleTypeData(type);
        db.upsertApplianceData(LockAccount.appliance(LOCK, "LK36001", "LK", "Front door"));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private LockHomeFragment openLockTile() {
        RecyclerView tiles = activity.findViewById(R.id.appliances_recycler_view);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 20000, 600);
        tiles.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.home_appliance_root).performClick();
        return (LockHomeFragment) top(activity);
    }

    @Test
    public void lockTileOpensTheLockHomeAndEachOfItsScreens() {
        LockHomeFragment home = openLockTile();
        int[] tiles = {R.id.lock_app_users, R.id.lock_fingerprints, R.id.lock_passcodes, R.id.lock_logs, R.id.lock_light_settings};
        Class<?>[] screens = {AppUsersFragment.class, FingerprintListFragment.class, PasscodeListFragment.class,
                LogsFragment.class, LockLightSettingsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            home.requireView().findViewById(tiles[i]).performClick();
            Fragment screen = top(activity);
            assertEquals(screens[i], screen.getClass());
            assertEquals(LOCK, screen.requireArguments().getString("serialNumber"));
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }
    /**
     * The lock answers through its shadow's UAT: "000" to the busy check, then "U<user id>" to
     * the add. The IoT stand-in's shadow reads (GetThingShadow) do not reach it from the app (see
     * stubs/README.md, known limits), so the replies are handed to the app's shadow listeners as
     * AWSSubscriptionAndFeedback hands them on.
     */
    @Test
    public void addingAPermanentPasscodeSendsItToTheLockAndKeepsTheUserIdItAnswers() throws Exception {
        LockHomeFragment home = openLockTile();
        home.requireView().findViewById(R.id.lock_passcodes).performClick();
        top(activity).requireView().findViewById(R.id.add_passcode_button).performClick();
        Fragment add = top(activity);
        ((EditText) add.requireView().findViewById(R.id.passcode_name_field)).setText("Guest");
        add.requireView().findViewById(R.id.passcode_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permanent).performClick();
        View pin = add.requireView().findViewById(R.id.passcode_view);
        ((EditText) pin.findViewById(R.id.passcode_field)).setText("246810");
        ((EditText) pin.findViewById(R.id.re_passcode_field)).setText("246810");
        LockAccount.tapMenu(activity, R.id.menu_save_scene);

        lockAnswers("UAT-000");
        lockAnswers("UAT-U7");
        assertTrue(db.doesPasscodeExist(LOCK, "GUEST"));
        assertEquals(7, db.getPasscodeList(LOCK).get(0).getUserId());
    }

    @SuppressWarnings("unchecked")
    private static void lockAnswers(String reply) throws Exception {
        Field listeners = AWSConnectionClassWithFeedback.class.getDeclaredField("callBackHashMap");
        listeners.setAccessible(true);
        for (CallbackForUI listener : new ArrayList<>(((Map<String, CallbackForUI>) listeners.get(null)).values())) {
            listener.refreshList(LOCK, reply);
        }
        idle();
    }
}
