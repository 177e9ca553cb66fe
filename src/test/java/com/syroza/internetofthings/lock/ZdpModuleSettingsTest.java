/*
 * Drives the module settings screens of a panel and a scene pad under Robolectric and checks three
 * things after each save: what was sent over IoT, what the device shadows report back, and what
 * the local database keeps. The @Before method stores both modules with their appliances and scene
 * buttons, starts HomeActivity and waits for the IoT connection. Every test then opens a module
 * through openModule, which waits until the module's table request has been answered, and opens a
 * settings row through row, which returns the fragment left on top. Helpers read the shadow's
 * reported state (reported, colours), the desired states sent since a timestamp (sent) and the
 * texts on screen (shows). The field run offsets the values each test writes, so they differ from
 * what the devices kept from earlier runs.
 */
package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.rowWithText;
import static com.syroza.internetofthings.lock.LockAccount.tapMenu;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static com.syroza.internetofthings.lock.LockAccount.waitFor;
import static com.syroza.internetofthings.settings.SettingsTab.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.automation.AutomationFixture;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.aws.SendMessageUsingIot;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.SceneController;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment;
import com.syroza.internetofthings.views.settings.module_settings.zdp_settings.SensitivityFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

/**
 * The ZDP module settings, from Settings > Module settings > a zdp module's
 * row, against the zdp stand-ins of stubs/devices.conf over IoT: the panel zdpm10003614 (its
 * table ZBSEQ F1,L1,L2,C0,C1) and the scene pad zdps10003615 (G1,S1,S2). The stand-ins keep
 * their tables between runs, so each run sends values of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdpModuleSettingsTest {
    private static final String PANEL = "zdpm10003614";
    private static final String PAD = "zdps10003615";
    /**
     * This is the microsecond count of System.nanoTime modulo 40, which is 0 to 39 while the clock
     * value is positive. Tests add it to the intensities, levels, durations and tap counts they
     * write, so a run seldom repeats the value the device already holds.
     */
    private final int run = (int) (System.nanoTime() / 1000 % 40);
    private DatabaseManager db;
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        // The database is written before the activity is built, so the settings screens list both
        // modules and their appliances from the start.
        db = LockAccount.withStandInModule();
        Master panel = LockAccount.master(PANEL, "5C:CF:7F:10:36:14", "Hall panel", "LI02DL01FA01PM00WR00WL00ML00CM02SS00RG00LK00RL00", 14);
        panel.setIpAddress("127.0.0.14");
        db.upsertMasterData(panel);
        Master pad = LockAccount.master(PAD, "5C:CF:7F:10:36:15", "Hall pad", "LI00DL00FA00PM01WR00WL00ML00CM00SS02RG00LK00RL00", 15);
        pad.setIpAddress("127.0.0.15");
        db.upsertMasterData(pad);
        // What the app stores when it adds the two modules (DatabaseInsertion).
        db.upsertApplianceData(LockAccount.appliance(PANEL, "FA01401", "F1", "Hall Fan"));
        db.upsertApplianceData(LockAccount.appliance(PANEL, "DL01401", "L1", "Hall Dimmer"));
        db.upsertApplianceData(LockAccount.appliance(PANEL, "LI01402", "L2", "Hall Lamp"));
        for (int i = 1; i <= 2; i++) {
            // i = 1 gives CM01401, labelled C0 and named Left Drape. i = 2 gives CM01402, labelled
            // C1 and named Right Drape. These match the C0,C1 entries of the panel's table.
            ApplianceData curtain = LockAccount.appliance(PANEL, "CM0140" + i, "C" + (i - 1), i == 1 ? "Left Drape" : "Right Drape");
            // Each duration is stored as ten times a base. For example, run 5 gives 260 for the
            // left curtain and 270 for the right. The curtain test expects one plus tap to raise
            // each base by one.
            curtain.setDuration(String.valueOf((20 + run + i) * 10));
            db.upsertApplianceData(curtain);
            for (int touch = 1; touch <= 2; touch++) {
                // Adds touch types 1 and 2 for pad switches 1 and 2, four rows in all. The scene
                // test later looks for the row with switch 1 and touch 1.
                db.upsertSceneController(new SceneController(PAD, i, "NA", "10", "SS0150" + i, touch, null));
            }
        }
        ApplianceData geyser = LockAccount.appliance(PAD, "PM01501", "G1", "Hall Geyser");
        // The type is stored in upper case here. The rename test overwrites it with a mixed-case
        // value before opening the screen.
        geyser.setPowerModuleType("GEYSER");
        geyser.setDuration("NA");
        db.upsertApplianceData(geyser);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until statusIOTconnection reaches 2 before any test runs, because every test sends
        // to or reads from the devices over IoT.
        waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
    }

    @Test
    public void sensitivityIsKeptByThePanel() throws Exception {
        SeekBar bar = row(openModule(PANEL), R.string.sensitivity).requireView().findViewById(R.id.sensitivity_seekBar);
        int first = bar.getProgress();
        // Converts the seek bar position with 80 - 10 * progress and keeps the trailing comma. For
        // example, progress 2 gives "60,". With the comma, the prefix check cannot also match a
        // longer number such as 600.
        String firstSensitivity = (80 - 10 * first) + ",";
        // (first + 1) % 5 always differs from first and wraps 4 around to 0, so the first save is
        // always a change.
        bar.setProgress((first + 1) % 5);
        String sensitivity = (80 - 10 * bar.getProgress()) + ",";
        tapMenu(activity, R.id.menu_save_scene);

        shows(R.string.settings_saved_successfully);
        waitFor("the panel's CYPARAM", 15000, () -> reported(PANEL).optString("CYPARAM").startsWith(sensitivity));
        // Back to the first value on the same screen: a change from the saved value, so it is sent.
        String since = Instant.now().toString();
        bar.setProgress(first);
        tapMenu(activity, R.id.menu_save_scene);
        waitFor("the panel's CYPARAM back", 15000, () -> sent(PANEL, since).contains("\"CYPARAM\":\"" + firstSensitivity)
                && reported(PANEL).optString("CYPARAM").startsWith(firstSensitivity));
    }

    @Test
    public void aSettingsRowTappedTwiceQuicklyOpensItsScreen() throws Exception {
        View row = rowWithText(openModule(PANEL).requireView().findViewById(R.id.combined_module), R.id.module_type_name, activity.getString(R.string.sensitivity));
        // The second click lands while the first navigation may still be pending. The assertion
        // requires that the sensitivity screen still ends up on top.
        row.performClick();
        row.performClick();
        assertTrue(top(activity) instanceof SensitivityFragment);
    }

    @Test
    public void backlightTurnedOnWithItsIntensityIsKeptByThePanel() throws Exception {
        Fragment module = openModule(PANEL);
        // Turning the backlight off before the backlight screen opens means the switch click below
        // turns it on.
        backlightOffAtThePanel();
        View screen = row(module, R.string.backlight).requireView();
        screen.findViewById(R.id.backlight_switch).performClick();
        int intensity = 10 + run;
        ((SeekBar) screen.findViewById(R.id.intensity_seekBar)).setProgress(intensity);
        screen.findViewById(R.id.adaptive_switch).performClick();
        tapMenu(activity, R.id.menu_save_scene);

        shows(R.string.settings_saved_successfully);
        // The expected AUPARAM is the intensity followed by 20,1. For example, run 5 gives
        // "15,20,1".
        waitFor("the panel's AUPARAM", 15000, () -> (intensity + ",20,1").equals(reported(PANEL).optString("AUPARAM")));
        // A trailing 0 in CYPARAM is the on state, the opposite of the trailing 1 that
        // backlightOffAtThePanel writes.
        assertTrue(reported(PANEL).getString("CYPARAM").endsWith(",0"));
    }

    @Test
    public void adaptiveTurnedOffAfterTheBacklightIsSwitchedOffAndOnIsSentToThePanel() throws Exception {
        Fragment module = openModule(PANEL);
        int intensity = 10 + run;
        // Replaces only the last number of the current CYPARAM with 0, keeping the other fields
        // the panel reported.
        String on = reported(PANEL).getString("CYPARAM").replaceAll("\\d+$", "0");
        new SendMessageUsingIot().sendIotMessage(activity, PANEL, "{\"state\":{\"desired\":{\"CYPARAM\":\"" + on + "\",\"AUPARAM\":\"" + intensity + ",20,1\"}}}");
        // Waits on the database copies rather than the shadow, because the backlight screen opened
        // next must start from these stored values.
        waitFor("the panel's adaptive backlight", 15000, () -> db.getCyParamFromSerialNumber(PANEL).endsWith(",0")
                && (intensity + ",20,1").equals(db.getAuParamFromSerialNumber(PANEL)));
        View screen = row(module, R.string.backlight).requireView();
        CompoundButton adaptive = screen.findViewById(R.id.adaptive_switch);
        screen.findViewById(R.id.backlight_switch).performClick();
        // Turning the backlight off and on again must restore the stored adaptive setting rather
        // than leave it cleared.
        screen.findViewById(R.id.backlight_switch).performClick();
        assertTrue("the stored adaptive setting is shown again", adaptive.isChecked());
        adaptive.performClick();
        tapMenu(activity, R.id.menu_save_scene);

        shows(R.string.settings_saved_successfully);
        // Only the middle field changes, from 20 to 0. For example, run 5 goes from "15,20,1" to
        // "15,0,1".
        waitFor("the panel's AUPARAM", 15000, () -> (intensity + ",0,1").equals(reported(PANEL).optString("AUPARAM")));
    }

    @Test
    public void aThemeAppliedAfterTheTurnOnPromptIsWrittenToThePanelAndShownCheckedAgain() throws Exception {
        Fragment module = openModule(PANEL);
        backlightOffAtThePanel();
        Fragment themes = row(module, R.string.backlight_themes);
        assertTrue("the stored theme (Warm, as the app takes a new module to have) is checked", checked(themes, R.string.zdp_theme_warm));
        // Confirms the prompt to turn the backlight on, which appears because the backlight was
        // switched off first.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        shows(R.string.backlight_turned_on_successfully);
        // The theme the panel's light does not show yet (Classic's on colour is 100,100,100).
        boolean classic = !"100".equals(reported(PANEL).getString("ZBDEV1").split(",")[13]);
        int name = classic ? R.string.zdp_theme_classic : R.string.zdp_theme_cool;
        rowWithText(themes.requireView().findViewById(R.id.themes_recyclerview), R.id.theme_name_txt, activity.getString(name))
                .findViewById(R.id.zdp_theme_chk_box).performClick();
        themes.requireView().findViewById(R.id.zdp_apply_theme_button).performClick();

        shows(R.string.theme_changed_successfully);
        String on = classic ? "100,100,100" : "20,20,100";
        String fanSpeed1 = classic ? "1,1,1" : "55,55,0";
        // Entries 1 and 0 must both carry the on colour at values 12 to 14, and entry 0 must carry
        // the fan speed colour at values 17 to 19.
        waitFor("the panel's new colours", 15000, () -> colours(PANEL, 1, 12).equals(on)
                && colours(PANEL, 0, 12).equals(on) && colours(PANEL, 0, 17).equals(fanSpeed1));
        // Going back and reopening the themes row rebuilds the list, so the check reads the saved
        // theme rather than the tap on the radio button.
        activity.onBackPressed();
        assertTrue("the applied theme is checked", checked(row(top(activity), R.string.backlight_themes), name));
    }

    @Test
    public void aTriacDimmerMadeDimmableIsWrittenToThePanelWithItsTriacLevel() throws Exception {
        Fragment lights = row(openModule(PANEL), R.string.module_type_lights);
        // Puts the lights list into edit mode. The second tap on the same menu item below ends
        // editing and saves.
        tapMenu(activity, R.id.room_edit_menu);
        rowWithText(lights.requireView().findViewById(R.id.light_fan_list), R.id.light_fan_name_text, "Hall Dimmer")
                .findViewById(R.id.light_dimmable_checkbox).performClick();
        tapDialog(R.id.dimmable_ok_button);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_field)).setText("secret1");
        // Only after the password is submitted does the triac dialog appear, since the panel
        // reports this light as a triac dimmer.
        tapDialog(R.id.submit_button);
        // The panel reports the light as a triac dimmer (load 22 in ZBSTATE1): the triac dialog.
        int level = 10 + run;
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.triac_seekbar)).setProgress(level);
        tapDialog(R.id.triac_ok_button);
        tapMenu(activity, R.id.room_edit_menu);

        waitFor("the dimmable light saved", 20000, () -> db.getApplianceDimmableStatus("DL01401") == 1);
        // The match requires 1 as the first field of ZBPARAM1 and the level as the last field. For
        // example, run 5 expects the value to end in ",15".
        waitFor("the panel's ZBPARAM1", 15000, () -> reported(PANEL).optString("ZBPARAM1").matches("1,.*," + level));
    }

    @Test
    public void twoCurtainDurationsAndANameChangedAtOnceAreWrittenToThePanel() throws Exception {
        Fragment curtains = row(openModule(PANEL), R.string.module_type_curtains);
        tapMenu(activity, R.id.room_edit_menu);
        RecyclerView list = curtains.requireView().findViewById(R.id.curtain_list);
        View left = rowWithText(list, R.id.curtain_name_text, "Left Drape");
        // Both curtains get one plus tap, right first and then left, and the left one is also
        // renamed before a single save.
        rowWithText(list, R.id.curtain_name_text, "Right Drape").findViewById(R.id.curtain_plus_button).performClick();
        left.findViewById(R.id.curtain_plus_button).performClick();
        ((EditText) left.findViewById(R.id.curtain_name_text)).setText("Window Drape");
        tapMenu(activity, R.id.room_edit_menu);

        // The rename is waited for first, because it shows that the save has reached the database
        // before the durations are read.
        waitFor("the curtains saved", 20000, () -> "Window Drape".equals(db.getApplianceName("CM01401")));
        for (int i = 1; i <= 2; i++) {
            // For example, run 5 and i = 1 give 27, so the database holds "270". The panel's table
            // lists C0 and C1 fourth and fifth, so they are ZBPARAM3 and ZBPARAM4, and their ZBDEV
            // entries end in ",27" and ",28".
            String duration = String.valueOf(20 + run + i + 1);
            assertEquals(duration + "0", db.getApplianceDuration("CM0140" + i));
            JSONObject panel = reported(PANEL);
            assertEquals(duration, panel.getString("ZBPARAM" + (2 + i)).split(",")[0]);
            assertTrue(panel.getString("ZBDEV" + (2 + i)).endsWith("," + duration));
        }
    }

    @Test
    public void aPowerApplianceDurationIsSentToThePadAsARelativeScheduleAndSaved() throws Exception {
        String since = Instant.now().toString();
        Fragment power = row(openModule(PAD), R.string.module_type_power_appliances);
        rowWithText(power.requireView().findViewById(R.id.power_appliances_list), R.id.power_app_name, "Hall Geyser").performClick();
        View screen = top(activity).requireView();
        // The appliance is switched on first, then each plus tap adds five minutes to a
        // five-minute base.
        screen.findViewById(R.id.power_app_switch).performClick();
        // 1 to 9 taps for a non-negative run, so the duration stays between 10 and 50 minutes.
        int taps = 1 + run % 9;
        for (int i = 0; i < taps; i++) {
            screen.findViewById(R.id.power_app_plus).performClick();
        }
        tapMenu(activity, R.id.menu_save_scene);

        // For example, 3 taps give 20 minutes, and the schedule checked below must contain
        // "[Rschedule0]<10020#%". %02d pads values under ten to two digits, and %% is a literal
        // percent sign.
        String minutes = String.valueOf(5 + 5 * taps);
        waitFor("the duration saved on the pad's answer", 20000, () -> minutes.equals(db.getAppliance("PM01501").getDuration()));
        // The geyser is the pad's first entry (ZBSEQ G1,S1,S2): slot 0, on for 0 h and the minutes.
        assertTrue(AutomationFixture.desiredStatesSent(PAD, since).toString().contains(String.format("[Rschedule0]<100%02d#%%", 5 + 5 * taps)));
    }

    @Test
    public void aPowerApplianceStoredWithItsTypeInOtherCaseIsRenamed() throws Exception {
        ApplianceData geyser = db.getAppliance("PM01501");
        geyser.setPowerModuleType("Geyser");
        // The mixed-case type is stored before the screen opens, so the screen reads this value.
        db.upsertApplianceData(geyser);
        Fragment power = row(openModule(PAD), R.string.module_type_power_appliances);
        rowWithText(power.requireView().findViewById(R.id.power_appliances_list), R.id.power_app_name, "Hall Geyser").performClick();
        ((EditText) top(activity).requireView().findViewById(R.id.appliance_name_field)).setText("Bath Geyser");
        tapMenu(activity, R.id.menu_save_scene);

        // Read right after the save with no wait, so the name must already be in the database when
        // tapMenu returns.
        assertEquals("Bath Geyser", db.getApplianceName("PM01501"));
    }

    @Test
    public void aSceneSetOnThePadsFirstButtonIsTaughtToThePad() throws Exception {
        // Creates the scene Bath time with the pad's geyser as a step, so it is listed in the
        // scene selection dialog.
        AutomationFixture.sceneStep(db, "1700000300", "Bath time", PAD, "PM01501");
        Fragment pad = row(openModule(PAD), R.string.scene_controller);
        // Builds the label from the same string resources the screen uses, for switch 1 and a
        // short press.
        String button = activity.getString(R.string.scene) + " 1- " + activity.getString(R.string.short_press);
        rowWithText(pad.requireView().findViewById(R.id.scene_controller_recyclerview), R.id.scene_switch_name, button)
                .findViewById(R.id.scene_plus_button).performClick();
        tapDialog(R.id.schedule_a_scene);
        rowWithText(ShadowDialog.getLatestDialog().findViewById(R.id.scene_selection_recyclerview), R.id.room_name, "Bath time").performClick();

        // Polls the latest toast, because the success text appears only after the pad has
        // answered.
        waitFor("the pad's answers", 30000, () -> activity.getString(R.string.scene_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db.getAllSceneController(PAD).stream().anyMatch(b -> b.getSwitchNumber() == 1 && b.getTouchType() == 1
                && "1700000300".equals(b.getAssignedSceneId())));
        // Button 1's short-press block (values 15-26 of ZBDEV1) holds the geyser's state at its place.
        assertEquals("1", reported(PAD).getString("ZBDEV1").split(",")[15]);
    }

    /** Settings > Module settings > the module's row; waits until the module has answered what it asks. */
    private Fragment openModule(String serial) throws Exception {
        // The timestamp is taken before the screen opens, so the CONF request it sends is found by
        // sent().
        String since = Instant.now().toString();
        ModuleSettingsFragment modules = (ModuleSettingsFragment) LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, serial).performClick();
        Fragment module = top(activity);
        // The screen asks for the module's table (CONF); the stand-in takes each request it
        // answered off the shadow's desired state.
        waitFor("the module's table", 15000, () -> !"NA".equals(db.getZbseqFromSerialNumber(serial))
                && sent(serial, since).contains("\"CONF\":\"abc\"") && !Hosts.shadow(serial).optString("desired").matches(".*\"(CONF|PING)\".*"));
        idle();
        return module;
    }

    /** A row of the module's settings screen. */
    private Fragment row(Fragment module, int name) {
        // The row is matched by its label text within the combined module list, then clicked, and
        // the screen it opens is returned from the top of the back stack.
        rowWithText(module.requireView().findViewById(R.id.combined_module), R.id.module_type_name, activity.getString(name)).performClick();
        return top(activity);
    }

    /** The panel's backlight switched off at the panel, so its CYPARAM ends in 1. */
    private void backlightOffAtThePanel() throws Exception {
        // Replaces only the trailing number with 1 and keeps the other CYPARAM fields as the panel
        // reported them.
        String off = reported(PANEL).getString("CYPARAM").replaceAll("\\d+$", "1");
        new SendMessageUsingIot().sendIotMessage(activity, PANEL, "{\"state\":{\"desired\":{\"CYPARAM\":\"" + off + "\"}}}");
        // The database copy is checked so that screens opened afterwards read the backlight as
        // off.
        waitFor("the panel's backlight off", 15000, () -> db.getCyParamFromSerialNumber(PANEL).endsWith(",1"));
    }

    private boolean checked(Fragment themes, int name) {
        RecyclerView list = themes.requireView().findViewById(R.id.themes_recyclerview);
        // The theme's radio button is found in the row whose name text matches the given string
        // resource.
        return ((RadioButton) rowWithText(list, R.id.theme_name_txt, activity.getString(name)).findViewById(R.id.zdp_theme_chk_box)).isChecked();
    }

    private void shows(int text) throws InterruptedException {
        // Searches the texts in the window's view tree for up to 20 seconds, with the resource
        // text as the wait's description.
        waitFor(activity.getString(text), 20000, () -> Hosts.texts(activity.getWindow().getDecorView()).contains(activity.getString(text)));
    }

    /** Three values of a ZBDEV entry the module reports, from the given place. */
    private static String colours(String serial, int entry, int from) {
        String[] values = reported(serial).optString("ZBDEV" + entry).split(",");
        // Returns "" when the entry has fewer than from + 3 values, so a missing or short entry
        // never matches and waitFor keeps polling. For example, from 12 needs at least 15 values.
        // A missing entry splits into one empty value.
        return values.length < from + 3 ? "" : String.join(",", values[from], values[from + 1], values[from + 2]);
    }

    private static String sent(String serial, String since) {
        try {
            return AutomationFixture.desiredStatesSent(serial, since).toString();
        } catch (Exception e) {
            // Rethrows as AssertionError, an unchecked error, so the helper can be called inside
            // wait conditions and still fail the test with the original cause.
            throw new AssertionError(e);
        }
    }

    private static JSONObject reported(String serial) {
        return Hosts.shadow(serial).optJSONObject("reported");
    }
}
