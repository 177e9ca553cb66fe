/*
 * Drives the schedule and location-rule screens of HomeActivity under Robolectric and checks what
 * lands in the database, plus, in one test, what a FakeModule receives. Each test builds a fresh
 * activity and reaches a form through tab or settings clicks and dialog rows, idling the main
 * looper after each click. It then saves through a toolbar menu item. Saved rows stay in the
 * database between tests, so rules are looked up by name with named and the scene schedule is
 * deleted once checked. shown finds a held fragment of a given type; rows forces a list's layout
 * so its row views can be clicked.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.LocationRuleData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.ScheduleData;
import com.syroza.internetofthings.views.customviews.ButtonView;
import com.syroza.internetofthings.views.customviews.PlusMinusButton;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.rule.LocationRuleFragment;
import com.syroza.internetofthings.views.rule.SetLocationFragment;
import com.syroza.internetofthings.views.rule.SetRuleFragment;
import com.syroza.internetofthings.views.scene.SceneAddEditFragment;
import com.syroza.internetofthings.views.schedule.ScheduleAddEditFragment;
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the schedule tab a user schedules the hall light; it reaches the hall module in its
 * "sche" dialogue and is saved once the module took it. From Settings > Location rules a
 * user saves a "coming in" rule that plays a scene without asking, and a "going out" rule that turns a
 * light on, which the rules list then shows; an AC rule keeps the temperature and swing set.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAndRuleJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private DatabaseManager db;
    private HomeActivity home;

    @Before
    public void setUp() {
        // Kept to set up profiles and appliances and to read back saved schedules and rules.
        db = AutomationFixture.seed(context);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(RecyclerView list) {
        // A fixed 1080 px width and unbounded height bind every adapter position, so each position
        // here is expected to have a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(list.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    private static void pickFirstIn(int listId) {
        // Room and appliance dialogs share the name_list id, so two calls pick a room and then,
        // once the next dialog is open, an appliance.
        rows(ShadowDialog.getLatestDialog().findViewById(listId)).get(0).performClick();
        idle();
    }

    /** The rules of other tests stay in the app's database. */
    private LocationRuleData named(String name) {
        // Returns the first rule whose stored name equals the given one, or null. Saving
        // title-cases names, so tests type "Welcome home" and look for "Welcome Home".
        for (LocationRuleData rule : db.getAllLocationRuleData()) if (name.equals(rule.getName())) return rule;
        return null;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Looks through every fragment the manager holds, not only the main frame, and fails
        // naming the type if none matches.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void anApplianceScheduleReachesTheModuleAndIsSaved() throws Exception {
        Master hall = AutomationFixture.MODULES.get(0);
        // try-with-resources closes the listener even when an assertion fails; it listens on the
        // hall module's address and the fixture port.
        try (FakeModule module = new FakeModule(hall.getIpAddress(), AutomationFixture.PORT, hall.getSerialNumber(), hall.getMacId(), true)) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.selectFragment(R.id.id_bottom_schedule);
            idle();
            shown(ScheduleViewFragment.class).requireView().findViewById(R.id.add_schedule_button).performClick();
            idle();
            View screen = shown(ScheduleAddEditFragment.class).requireView();

            ((EditText) screen.findViewById(R.id.schedule_name_field)).setText("Morning light");
            screen.findViewById(R.id.select_schedule_type_view).performClick();
            idle();
            assertEquals(context.getString(R.string.schedule_an_appliance),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.schedule_an_app_txt)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.schedule_an_appliance).performClick();
            idle();
            pickFirstIn(R.id.name_list); // the living room
            screen.findViewById(R.id.select_appliance_view).performClick();
            idle();
            pickFirstIn(R.id.name_list); // the hall light
            // The first row of the light group is the hall light picked in the dialog just above.
            View light = rows(screen.findViewById(R.id.light_group)).get(0);
            light.findViewById(R.id.light_checkbox).performClick();
            light.findViewById(R.id.light_image).performClick();
            screen.findViewById(R.id.every_day_checkbox).performClick();

            shadowOf(home).clickMenuItem(R.id.menu_save_schedule);
            // The row appears only after the exchange with the module, so the wait allows up to 15
            // 000 ms.
            assertTrue("the schedule is saved", AutomationFixture.waitFor(15_000, () -> !db.getAllScheduleList().isEmpty()));
            // At least three messages must have reached the module.
            assertTrue("the hall module took the schedule dialogue", module.received.size() >= 3);
            // get(0) assumes this is the only schedule, which is why the scene schedule test
            // deletes its own; "Morning light" is stored as "Morning Light".
            assertEquals("Morning Light", db.getAllScheduleList().get(0).getName());
        }
    }

    /** Opens a new schedule from the schedule tab and picks its type in the type dialog. */
    private ScheduleAddEditFragment newSchedule(int typeRow) {
        // typeRow is a row id in the schedule type dialog, such as schedule_an_appliance or
        // schedule_a_scene. The form itself is returned so tests can read its selected appliances.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectFragment(R.id.id_bottom_schedule);
        idle();
        shown(ScheduleViewFragment.class).requireView().findViewById(R.id.add_schedule_button).performClick();
        idle();
        ScheduleAddEditFragment form = shown(ScheduleAddEditFragment.class);
        form.requireView().findViewById(R.id.select_schedule_type_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(typeRow).performClick();
        idle();
        return form;
    }

    @Test
    public void checkingALightTakesItIntoTheSchedule() {
        ScheduleAddEditFragment form = newSchedule(R.id.schedule_an_appliance);
        View screen = form.requireView();
        pickFirstIn(R.id.name_list); // the living room
        screen.findViewById(R.id.select_appliance_view).performClick();
        idle();
        pickFirstIn(R.id.name_list); // the hall light
        rows(screen.findViewById(R.id.light_group)).get(0).findViewById(R.id.light_checkbox).performClick();
        // Ticking alone, with no tap on the image, gives the selected light status "1".
        assertEquals("1", form.getSelectedAppliances().get(0).getApplianceStatus());
    }

    @Test
    public void aSceneScheduleForASceneJustAddedFromThePickerIsSaved() {
        // The scene must be stored before the hand-back names its id.
        AutomationFixture.eveningScene(db);
        ScheduleAddEditFragment form = newSchedule(R.id.schedule_a_scene);
        View screen = form.requireView();
        ((EditText) screen.findViewById(R.id.schedule_name_field)).setText("Evening start");
        screen.findViewById(R.id.select_scene_view).performClick();
        idle();
        // add_new_scene opens the scene editor above the schedule form; the hand-back below closes
        // it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_scene).performClick();
        idle();
        sceneEditorHandsBackTheEveningScene();
        screen.findViewById(R.id.every_day_checkbox).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_schedule);
        idle();
        String saved = null;
        // The saved schedule is found by the fixture's scene id; if several match, the last one
        // listed wins.
        for (ScheduleData s : db.getAllScheduleList()) if (AutomationFixture.SCENE_ID.equals(s.getSceneId())) saved = s.getScheduleId();
        assertNotNull("the scene schedule is saved", saved);
        db.deleteSchedule(saved); // the appliance schedule test expects a list without it
    }

    /** The scene editor hands the scene it saved (the evening scene) back to the form that opened it, as its goBack does. */
    private void sceneEditorHandsBackTheEveningScene() {
        SceneAddEditFragment editor = shown(SceneAddEditFragment.class);
        // Delivers RESULT_OK with the scene's name and id to the fragment that opened the editor,
        // under the editor's own request code. It then pops the editor at once, so the form is the
        // current screen again.
        editor.getTargetFragment().onActivityResult(editor.getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("sceneName", "Evening").putExtra("sceneId", AutomationFixture.SCENE_ID));
        home.getSupportFragmentManager().popBackStackImmediate();
    }

    /** Starts the app and opens the location rules from the settings tab. */
    private View openLocationRules() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectFragment(R.id.id_bottom_settings);
        idle();
        // Found through the activity, since the settings fragment's views are part of its
        // hierarchy.
        home.findViewById(R.id.settings_location_rules).performClick();
        idle();
        return shown(LocationRuleFragment.class).requireView();
    }

    /** Opens a new location rule from the settings tab, with a home location set, and names it. */
    private View newRule(String name) {
        Profile profile = db.getCurrentProfileData();
        // The home location is stored on the current profile before the rules screen opens.
        profile.setHomeLocation("Flat 4 Park Road, Pune");
        db.upsertProfileData(profile);
        openLocationRules().findViewById(R.id.add_rule_button).performClick();
        idle();
        View screen = shown(SetRuleFragment.class).requireView();
        ((EditText) screen.findViewById(R.id.rule_name_field)).setText(name);
        return screen;
    }

    /** Opens a new going-out rule that switches the living room's appliance of the given name. */
    private View newApplianceRule(String name, String applianceName) {
        View screen = newRule(name);
        screen.findViewById(R.id.going_out_radio).performClick();
        screen.findViewById(R.id.rule_type_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on_off_appliance).performClick();
        idle();
        pickFirstIn(R.id.name_list); // the living room
        // The second name_list dialog lists appliances; every row whose room_name text contains
        // applianceName is clicked, so a name that fits several rows takes them all.
        for (View r : rows(ShadowDialog.getLatestDialog().findViewById(R.id.name_list))) {
            if (((TextView) r.findViewById(R.id.room_name)).getText().toString().contains(applianceName)) r.performClick();
        }
        idle();
        return screen;
    }

    @Test
    public void aComingInRuleThatPlaysASceneIsSaved() {
        AutomationFixture.eveningScene(db);
        View screen = newRule("Welcome home");
        screen.findViewById(R.id.coming_in_radio).performClick();
        screen.findViewById(R.id.rule_type_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.play_a_scene).performClick();
        idle();
        // The first scene row must be the fixture's evening scene for the SCENE_ID check below to
        // pass.
        pickFirstIn(R.id.scene_name_list);
        screen.findViewById(R.id.automatically_execute_radio).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_rule);
        // The wait's result is not asserted; if no rule appears within 3000 ms, named returns null
        // and the next line throws.
        AutomationFixture.waitFor(3000, () -> named("Welcome Home") != null);

        LocationRuleData rule = named("Welcome Home");
        assertEquals("IN", rule.getRuleFor());
        assertEquals("SCENE", rule.getWhatToDo());
        assertEquals("AUTO", rule.getExecutionType());
        assertEquals(AutomationFixture.SCENE_ID, rule.getSceneId());
        // Besides the row itself, a lookup by direction "IN" must find a rule.
        assertNotNull(db.getLocationRuleDataFor("IN"));
    }

    @Test
    public void aGoingOutRuleThatSwitchesTheHallLightOnIsSavedAndListed() {
        View screen = newRule("Lights on");
        screen.findViewById(R.id.going_out_radio).performClick();
        screen.findViewById(R.id.rule_type_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on_off_appliance).performClick();
        idle();
        pickFirstIn(R.id.name_list); // the living room
        pickFirstIn(R.id.name_list); // a module's lights
        View light = rows(screen.findViewById(R.id.light_group)).get(0);
        // A light not in the rule yet is taken in off by the first tap and turned on by the second.
        light.findViewById(R.id.light_image).performClick();
        light.findViewById(R.id.light_image).performClick();
        // After the two taps the checkbox shows the light in the rule, and its saved status must
        // be "1".
        assertTrue(((CheckBox) light.findViewById(R.id.light_checkbox)).isChecked());
        screen.findViewById(R.id.automatically_execute_radio).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_rule);
        AutomationFixture.waitFor(3000, () -> named("Lights On") != null);
        LocationRuleData rule = named("Lights On");
        assertEquals("OUT", rule.getRuleFor());
        assertEquals("APPLIANCE", rule.getWhatToDo());
        assertEquals("1", rule.getApplianceStatus());

        // Back on the rules list, over the settings list, the rule's row lays out readably.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View list = shown(LocationRuleFragment.class).requireView();
        // An exact 1080 by 1920 layout gives every view real bounds, so the checks below compare
        // positions: the radius sits at or below the address, and in the row the direction sits
        // below the name with the switch to its right.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertNotNull(list.getBackground());
        assertEquals(context.getString(R.string.set_home_location), ((ButtonView) list.findViewById(R.id.set_location_button)).getText());
        assertTrue(list.findViewById(R.id.radius_text).getTop() >= list.findViewById(R.id.address_text).getBottom());
        View row = null;
        for (View r : rows(list.findViewById(R.id.rule_recycler_view))) {
            // The last row labelled Lights On is used.
            if ("Lights On".contentEquals(((TextView) r.findViewById(R.id.rule_name_text)).getText())) row = r;
        }
        assertTrue(row.findViewById(R.id.rule_for_txt).getTop() >= row.findViewById(R.id.rule_name_text).getBottom());
        assertTrue(row.findViewById(R.id.rule_switch).getLeft() >= row.findViewById(R.id.rule_name_text).getRight());
    }

    @Test
    public void anAcTemperatureSetInARuleIsSavedWithTheRule() {
        ApplianceData ac = AutomationFixture.light("SN0000000071", "WL00103", "Air conditioner");
        ac.setApplianceType("AC");
        db.upsertApplianceData(ac);
        try {
            View screen = newApplianceRule("Cool down", "Air conditioner");
            // A new rule takes the AC in off at 22 degrees; it is switched on, set to 23, then swing on.
            screen.findViewById(R.id.scene_ac_power).performClick();
            PlusMinusButton temperature = screen.findViewById(R.id.scene_ac_plusMinusButton);
            // From the 22 degrees the AC is taken in at, two plus taps and one minus tap give 22 +
            // 1 + 1 − 1 = 23.
            temperature.getPlusButton().performClick();
            temperature.getPlusButton().performClick();
            temperature.getMinusButton().performClick();
            assertEquals("23", temperature.getCenterText().getText().toString());
            screen.findViewById(R.id.scene_ac_swing).performClick();
            screen.findViewById(R.id.automatically_execute_radio).performClick();

            shadowOf(home).clickMenuItem(R.id.menu_save_rule);
            AutomationFixture.waitFor(3000, () -> named("Cool Down") != null);
            // The whole status after power, 23 degrees and swing must equal "12301".
            assertEquals("12301", named("Cool Down").getApplianceStatus());
        } finally {
            // Runs even when the test fails, so the AC never stays in the shared database.
            db.deleteApplianceData("WL00103"); // the other tests' home has no AC
        }
    }

    @Test
    public void aNewHomeAtTheRadiusAlreadyStoredIsSavedAndTheRuleFormOpens() {
        Profile profile = db.getCurrentProfileData();
        profile.setFlagStatus("0000000"); // as a sync leaves it
        db.upsertProfileData(profile);
        // The set-location button opens SetLocationFragment; set_button confirms the place and
        // radius_next accepts the radius.
        openLocationRules().findViewById(R.id.set_location_button).performClick();
        idle();
        View screen = shown(SetLocationFragment.class).requireView();
        screen.findViewById(R.id.set_button).performClick();
        // The radius step starts at 1000 m, the radius the profile has.
        screen.findViewById(R.id.radius_next).performClick();
        idle();
        // Saved: the screen moves on to the rule form (the profile's flag is cleared again once
        // the upload it starts is done).
        shown(SetRuleFragment.class);
    }

    @Test
    public void aSceneMadeFromTheRuleFormIsSavedAsTheRulesScene() {
        View screen = newRule("Arrival");
        screen.findViewById(R.id.coming_in_radio).performClick();
        // A coming-in rule that plays a scene; the scene picker's add_new_scene then opens the
        // scene editor.
        screen.findViewById(R.id.rule_type_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.play_a_scene).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_scene).performClick();
        idle();
        // The scene form saves the scene and hands it back to the rule form.
        AutomationFixture.eveningScene(db);
        // The hand-back gives the rule form the evening scene's id, which the saved rule must
        // carry.
        sceneEditorHandsBackTheEveningScene();
        idle();
        screen.findViewById(R.id.automatically_execute_radio).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_rule);
        AutomationFixture.waitFor(3000, () -> named("Arrival") != null);
        assertEquals(AutomationFixture.SCENE_ID, named("Arrival").getSceneId());
    }

    @Test
    public void aDimmerTakenInOffIsTurnedOnByItsImage() {
        ApplianceData dimmer = AutomationFixture.light("SN0000000071", "DL00101", "Hall dimmer");
        // Dimmable status 1 gives the appliance a row with the dimmer controls that
        // dimm_constraint finds below.
        dimmer.setDimmableStatus(1);
        db.upsertApplianceData(dimmer);
        try {
            View screen = newApplianceRule("Dim hall", "Hall dimmer");
            View row = null;
            // The dimmer's row is the one holding a dimm_constraint view; if several do, the last
            // wins.
            for (View r : rows(screen.findViewById(R.id.light_group))) if (r.findViewById(R.id.dimm_constraint) != null) row = r;
            // Tapping the row's area takes the dimmer in off; tapping its image then turns it on,
            // which the image's tag records as the Integer 1.
            row.findViewById(R.id.dimm_constraint).performClick();
            row.findViewById(R.id.scene_dimm_light_img).performClick();
            assertEquals(1, row.findViewById(R.id.scene_dimm_light_img).getTag());
        } finally {
            // Runs even on failure, so later tests never meet the dimmer.
            db.deleteApplianceData("DL00101"); // the other tests' home has no dimmer
        }
    }
}
