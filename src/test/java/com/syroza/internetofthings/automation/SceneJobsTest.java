/*
 * Drives the scene screens of HomeActivity under Robolectric. A test goes from the scenes tab
 * through the add or edit form to the saved list, then checks the stored scene rows or what the
 * FakeModule listeners receive when a scene is played. Each test starts from the fixture's seeded
 * database and a clean running-scene mark, with one FakeModule per fixture module, and tearDown
 * closes them all. openNewScene and saveAs carry a test from the tab to a saved row. rows and all
 * force RecyclerView layout so row views exist before they are searched or clicked, and idle runs
 * the work that clicks post to the main looper.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.ChannelData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.RemoteData;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.scene.SceneAddEditFragment;
import com.syroza.internetofthings.views.scene.SceneViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * From the scenes tab a user builds a scene of the two lights, finds it in the list and
 * plays it, and both modules get the scene's verbs; a scene without a name is refused with the
 * screen's own message.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Listeners open for the current test. JUnit builds a new instance for each test, so this list
     * starts empty every time; tests that add an IR module append it here so tearDown closes it
     * too.
     */
    private final List<FakeModule> modules = new ArrayList<>();
    private DatabaseManager db;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        db = AutomationFixture.seed(context);
        // The running-scene mark is static: a scene an earlier test played may still be running.
        HomeActivity.Companion.setSceneExecutionStat("NA");
        // One listener per fixture module, on its IP address and the shared fixture port, given
        // that module's serial number and MAC id.
        for (Master m : AutomationFixture.MODULES) {
            modules.add(new FakeModule(m.getIpAddress(), AutomationFixture.PORT, m.getSerialNumber(), m.getMacId(), false));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (FakeModule m : modules) m.close();
    }

    private static void idle() {
        // Runs every task posted to the paused main looper, such as fragment transactions and
        // dialogs shown after a click; steps call it whenever the next step needs a click's
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(RecyclerView list) {
        // A fixed 1080 px width and unbounded height let the layout manager bind every adapter
        // position; positions still without a view holder are skipped rather than failing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) out.add(h.itemView);
        }
        return out;
    }

    /** Every view with this id under root, looking into the rows of nested lists too. */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        // The rows call makes a nested RecyclerView attach its row views before its children are
        // walked; its returned list is not needed here.
        if (root instanceof RecyclerView) rows((RecyclerView) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), id));
        }
        return out;
    }

    /** The errors the add screen shows and the latest dialog's texts. */
    private static String screenSays(View screen) {
        // Builds the failure text for saveAs: each visible add-screen error, then every text in
        // the latest dialog if it still shows, each followed by "; ". An empty result means no
        // error showed and no dialog is open.
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.scene_name_error, R.id.select_image_error}) {
            TextView t = screen.findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) out.append(t.getText()).append("; ");
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Depth-first, in child order; buttons and edit fields count because they are TextView
        // subclasses.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append("; ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private View current(int layoutId) {
        // Returns the root view of whatever fragment fills the main frame at call time, so it must
        // run after idle has applied the transaction.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main).requireView();
    }

    /** Opens the scenes tab and its add button, as a user does from the home screen. */
    private View openNewScene() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectFragment(R.id.id_bottom_scenes);
        idle();
        SceneViewFragment scenes = (SceneViewFragment) home.getSupportFragmentManager().findFragmentByTag("scenesFragment");
        scenes.requireView().findViewById(R.id.addSceneButton).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneAddEditFragment);
        View screen = current(0);
        // Add the living room to the scene.
        screen.findViewById(R.id.add_room_view).performClick();
        idle();
        Dialog rooms = ShadowDialog.getLatestDialog();
        // The first room row is the living room; done closes the dialog and puts that room's
        // appliances on the form.
        rows(rooms.findViewById(R.id.room_name_list)).get(0).performClick();
        rooms.findViewById(R.id.done_action).performClick();
        idle();
        return screen;
    }

    /** Names the scene, picks its image and saves it; the scene list shows its row. */
    private View saveAs(View screen, String name) {
        ((EditText) screen.findViewById(R.id.scene_name_field)).setText(name);
        screen.findViewById(R.id.scene_image).performClick();
        idle();
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.scene_image_list)).get(0).performClick();
        idle();

        // Save is a toolbar menu item clicked through the activity shadow. The form goes back to
        // the list only on a successful save, so a refusal fails the 3000 ms wait with what the
        // screen says.
        shadowOf(home).clickMenuItem(R.id.menu_save_scene);
        assertTrue("back on the scene list; else: " + screenSays(screen), AutomationFixture.waitFor(3000, () ->
                home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneViewFragment));
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("scenesFragment").requireView().findViewById(R.id.scene_list);
        for (View row : rows(list)) {
            // contentEquals compares the String with the CharSequence that getText returns, so
            // "Evening" matches a row labelled Evening.
            if (name.contentEquals(((TextView) row.findViewById(R.id.scene_grid_name)).getText())) return row;
        }
        throw new AssertionError("no scene " + name + " in the list");
    }

    @Test
    public void aSceneOfTwoLightsIsSavedListedAndPlayedOnBothModules() {
        View screen = openNewScene();
        List<View> boxes = all(screen, R.id.light_checkbox);
        assertEquals(2, boxes.size());
        // Each light is ticked first, then its image is tapped to change the state recorded for it
        // in the scene.
        for (View box : boxes) box.performClick();
        for (View image : all(screen, R.id.light_image)) image.performClick();
        View row = saveAs(screen, "Evening");

        // Playing it switches both modules.
        for (FakeModule m : modules) m.received.clear();
        row.findViewById(R.id.scene_play_btn).performClick();
        assertTrue("both modules get the scene", AutomationFixture.waitFor(10_000, () -> {
            // The condition stays false while any module's received list is empty; the wait allows
            // up to 10 000 ms.
            for (FakeModule m : modules) if (m.received.isEmpty()) return false;
            return true;
        }));
    }

    @Test
    public void aSceneWithoutANameIsRefusedWithTheScreensMessage() {
        // Counted before the form opens, so the last check compares counts instead of assuming an
        // empty table.
        int scenesBefore = db.getAllSceneData().size();
        View screen = openNewScene();
        // One light is ticked so the missing name is the only gap in the form.
        all(screen, R.id.light_checkbox).get(0).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_scene);
        // Only idle, with no timed wait: the refusal must be visible once posted tasks have run,
        // while a successful save is awaited in saveAs.
        idle();

        TextView error = screen.findViewById(R.id.scene_name_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context.getString(R.string.name_mini_char), error.getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneAddEditFragment);
        assertEquals(scenesBefore, db.getAllSceneData().size());
    }

    @Test
    public void aSetTopBoxChannelPickedInTheSceneIsSavedAndSentToTheIrModuleWhenPlayed() throws Exception {
        // A set-top box on an IR module of the living room, and the channels the guide download leaves.
        Master ir = AutomationFixture.module("SN0000000073", "Hall remote", "AA:BB:CC:00:00:73", "127.0.0.73");
        ir.setModuleType("LI00DL00FA00PM00WR01WL00ML00CM00SS00RG00LK00RL00");
        db.upsertMasterData(ir);
        FakeModule irModule = new FakeModule(ir.getIpAddress(), AutomationFixture.PORT, ir.getSerialNumber(), ir.getMacId(), false);
        // Joins modules so tearDown closes it.
        modules.add(irModule);
        ApplianceData box = AutomationFixture.light(ir.getSerialNumber(), "WR00301", "Set top box");
        box.setApplianceType("DTH");
        box.setBrand("Tata Sky");
        box.setCodeset("1");
        db.upsertApplianceData(box);
        RoomData room = db.getRoomData(AutomationFixture.ROOM_ID);
        room.setApplianceOrder("LI,WR00301");
        db.upsertRoomData(room);
        // The search list is expected to put channel 101 first, so result row 0 reads "101 - News
        // One".
        db.insertChannelData(new ChannelData("NEWS", "News One", "101", "SD", "", "Tata Sky", "0"));
        db.insertChannelData(new ChannelData("NEWS", "News Two", "102", "SD", "", "Tata Sky", "0"));

        View screen = openNewScene();
        all(screen, R.id.scene_dth_search_bar).get(0).performClick();
        idle();
        // The box is off in the scene: the form asks before the channel search opens.
        assertTrue(Hosts.dialogText().contains(context.getString(R.string.dth_off_do_you_want_to_conti)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        idle();
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.dth_search_result)).get(0).performClick();
        idle();
        assertEquals("101 - News One", ((TextView) all(screen, R.id.scene_dth_channel_txt).get(0)).getText().toString());

        View row = saveAs(screen, "News");
        // The stored status is the shown label "101 - News One" with a "1" in front of it.
        assertTrue(db.getAllSceneData().stream().anyMatch(s -> "WR00301".equals(s.getApplianceId()) && "1101 - News One".equals(s.getApplianceStatus())));
        for (FakeModule m : modules) m.received.clear();
        row.findViewById(R.id.scene_play_btn).performClick();
        // The box's keys: TV, then the channel's digits 1, 0, 1.
        assertTrue("the IR module gets channel 101; it got " + irModule.received, AutomationFixture.waitFor(10_000, () ->
                irModule.received.stream().anyMatch(m -> m.contains("DTH/TATA/1/TV!DTH/TATA/1/1!DTH/TATA/1/0!DTH/TATA/1/1!"))));
    }

    @Test
    public void aTvTickedAndSwitchedOnInTheSceneIsSavedOn() {
        // A TV with separate power on and off codes (remote type 2) on an IR module of the living room.
        Master ir = AutomationFixture.module("SN0000000074", "Hall remote", "AA:BB:CC:00:00:74", "127.0.0.74");
        ir.setModuleType("LI00DL00FA00PM00WR01WL00ML00CM00SS00RG00LK00RL00");
        db.upsertMasterData(ir);
        ApplianceData tv = AutomationFixture.light(ir.getSerialNumber(), "WR00401", "Hall TV");
        tv.setApplianceType("TV");
        tv.setBrand("Sony");
        tv.setCodeset("1");
        db.upsertApplianceData(tv);
        RemoteData power = new RemoteData();
        power.setType("TV");
        power.setBrand("Sony");
        power.setCodeset("1");
        power.setFunction("POWER");
        power.setRemotetype("2");
        db.insertRemoteData(power);
        RoomData room = db.getRoomData(AutomationFixture.ROOM_ID);
        room.setApplianceOrder("LI,WR00401");
        db.upsertRoomData(room);

        View screen = openNewScene();
        all(screen, R.id.scene_tv_checkbox).get(0).performClick();
        // Ticking takes the TV in; the power control then switches it on, which must be stored as
        // status "1".
        all(screen, R.id.scene_tv_power).get(0).performClick();
        saveAs(screen, "Movie");

        assertTrue(db.getAllSceneData().stream().anyMatch(s -> "WR00401".equals(s.getApplianceId()) && "1".equals(s.getApplianceStatus())));
    }

    @Test
    public void aCurtainTickedAndUntickedIsLeftOutOfTheScene() {
        ApplianceData curtain = AutomationFixture.light("SN0000000071", "CM00101", "Hall curtain");
        curtain.setApplianceType("CURTAIN");
        db.upsertApplianceData(curtain);
        RoomData room = db.getRoomData(AutomationFixture.ROOM_ID);
        room.setApplianceOrder("LI,CM");
        db.upsertRoomData(room);

        View screen = openNewScene();
        // The light gives the scene a member besides the curtain, so the save can go through.
        all(screen, R.id.light_checkbox).get(0).performClick();
        all(screen, R.id.scene_curtain_checkbox).get(0).performClick();
        // A second tap on the same checkbox takes the curtain out again, so no saved row may carry
        // its id.
        all(screen, R.id.scene_curtain_checkbox).get(0).performClick();
        saveAs(screen, "Daylight");

        assertTrue(db.getAllSceneData().stream().noneMatch(s -> "CM00101".equals(s.getApplianceId())));
    }

    @Test
    public void aLightAddedToARenamedSceneGetsTheNameMarkButNoImageMark() {
        // A scene of the hall light that was renamed and not uploaded yet: its row carries the
        // name mark (flag position 1) and no image mark (position 2).
        String sceneId = "1700000150";
        AutomationFixture.sceneStep(db, sceneId, "Supper", "SN0000000071", "LI00101");
        // Sets the step's flags to "010000": a 1 at index 1 and 0 everywhere else.
        db.updateFlagForSceneAppliance(sceneId, "010000", "LI00101");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectFragment(R.id.id_bottom_scenes);
        idle();
        // The edit menu item shows each row's edit button; the loop taps it on the row named
        // Supper.
        shadowOf(home).clickMenuItem(R.id.scene_edit);
        idle();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("scenesFragment").requireView().findViewById(R.id.scene_list);
        for (View row : rows(list)) {
            if ("Supper".contentEquals(((TextView) row.findViewById(R.id.scene_grid_name)).getText())) row.findViewById(R.id.edit_scene_btn).performClick();
        }
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneAddEditFragment);
        View screen = current(0);
        // The kitchen light joins the scene.
        for (View box : all(screen, R.id.light_checkbox)) if (!((CheckBox) box).isChecked()) box.performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_scene);
        // Read right after the save click with no wait. The new light's flags must be "010001":
        // index 1 copied from the scene's name mark, index 2 still 0, and a 1 in the last place.
        assertEquals("010001", db.getSceneAppFlagStatusFromSceneIdAndAppId(sceneId, "LI00201"));
    }
}
