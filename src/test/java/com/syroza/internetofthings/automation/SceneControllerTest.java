/*
 * Seeds the home, the evening scene and a scene-controller module with four stored buttons, then
 * opens HomeActivity and walks the UI, clicking views and idling the main looper after each step.
 * The test waits for the app's IoT connection status to reach 2, reaches the controller through
 * the settings tab and the module list, opens the scene dialog from button 1's plus, and picks the
 * first scene. It reads success from the database, polled for the scene on switch 1, and from that
 * row's edit icon after a fresh layout.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.SceneController;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment;
import com.syroza.internetofthings.views.settings.module_settings.SceneControllerSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * From Settings > Module settings a user opens a four-button scene controller, taps + on
 * its first button and picks a scene; the app teaches it to the scene-controller stand-in of
 * stubs/devices.conf over IoT, the only way it does, and keeps the scene on the button once the
 * controller has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneControllerTest {
    private static final String S4M = "zs4m10003613";
    private final Context context = ApplicationProvider.getApplicationContext();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        DatabaseManager db = AutomationFixture.seed(context);
        AutomationFixture.eveningScene(db);
        Master s4m = new Master();
        s4m.setSerialNumber(S4M);
        s4m.setDeviceName("Hall scene switch");
        s4m.setMacId("5C:CF:7F:10:36:13");
        s4m.setIpAddress("127.0.0.13");
        s4m.setWifiName(AutomationFixture.SSID);
        s4m.setModuleType("LI00DL00FA00PM00WR00WL00ML00CM00SS04RG00LK00RL00");
        s4m.setActivationStatus("1");
        s4m.setFlagStatus("1");
        db.upsertMasterData(s4m);
        // The buttons the app stores when it adds a scene controller (DatabaseInsertion).
        for (int i = 1; i <= 4; i++) {
            // Button i gets SS, then 0 as three digits, then i as two: button 1 is SS00001 and
            // button 4 is SS00004.
            db.upsertSceneController(new SceneController(S4M, i, "NA", "10", String.format("SS%03d%02d", 0, i), 1, null));
        }
        AutomationFixture.holdIotCertificate(context);
    }

    /**
     * Runs queued main-looper work so fragment transactions and click handlers finish before the
     * next lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(RecyclerView list) {
        // An unspecified height lets the list grow to hold every row, so each position has a
        // laid-out view holder; the list is then laid out at that measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(list.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Returns the first attached fragment of the given type, and fails the test if there is
        // none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void aSceneIsTaughtToTheControllersFirstButtonOverIot() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Navigation starts only after the connection status reaches 2, with up to 30 s allowed.
        assertTrue("the app is on the IoT broker",
                AutomationFixture.waitFor(30_000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2));
        home.selectFragment(R.id.id_bottom_settings);
        idle();
        home.findViewById(R.id.settings_module_settings).performClick();
        idle();
        for (View row : rows(shown(ModuleSettingsFragment.class).requireView().findViewById(R.id.modules_list))) {
            // Rows are matched by the serial each one shows, not by position, so other seeded
            // modules in the list do not matter.
            if (S4M.equals(((TextView) row.findViewById(R.id.module_serial_number)).getText().toString())) row.performClick();
        }
        idle();
        View screen = shown(SceneControllerSettingsFragment.class).requireView();
        rows(screen.findViewById(R.id.scene_controller_recyclerview)).get(0).findViewById(R.id.scene_plus_button).performClick();
        idle();
        // Picks the first scene in the dialog that the plus button opened.
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.scene_selection_recyclerview)).get(0).performClick();

        assertTrue("button 1 holds the scene the controller took", AutomationFixture.waitFor(20_000, () -> {
            // A new DatabaseManager is created on each poll, so every check rereads the stored
            // buttons.
            for (SceneController button : new DatabaseManager(context).getAllSceneController(S4M)) {
                if (button.getSwitchNumber() == 1 && AutomationFixture.SCENE_ID.equals(button.getAssignedSceneId())) return true;
            }
            return false;
        }));
        // The rows are laid out again before the edit icon is read; a width above zero shows the
        // icon was actually laid out, not just marked VISIBLE.
        View edit = rows(screen.findViewById(R.id.scene_controller_recyclerview)).get(0).findViewById(R.id.scene_edit_icon);
        assertTrue("button 1 offers its edit control", edit.getVisibility() == View.VISIBLE && edit.getWidth() > 0);
    }
}
