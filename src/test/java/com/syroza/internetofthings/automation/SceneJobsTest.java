package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Master;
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
 * Job 24: from the scenes tab a user builds a scene of the two lights, finds it in the list and
 * plays it, and both modules get the scene's verbs; a scene without a name is refused with the
 * screen's own message.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final List<FakeModule> modules = new ArrayList<>();
    private DatabaseManager db;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        db = AutomationFixture.seed(context);
        for (Master m : AutomationFixture.MODULES) {
            modules.add(new FakeModule(m.getIpAddress(), AutomationFixture.PORT, m.getSerialNumber(), m.getMacId(), false));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (FakeModule m : modules) m.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(RecyclerView list) {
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
        if (root instanceof RecyclerView) rows((RecyclerView) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), id));
        }
        return out;
    }

    /** The errors the add screen shows and the latest dialog's texts. */
    private static String screenSays(View screen) {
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
        if (v instanceof TextView) out.append(((TextView) v).getText()).append("; ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private View current(int layoutId) {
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
        rows(rooms.findViewById(R.id.room_name_list)).get(0).performClick();
        rooms.findViewById(R.id.done_action).performClick();
        idle();
        return screen;
    }

    @Test
    public void aSceneOfTwoLightsIsSavedListedAndPlayedOnBothModules() {
        View screen = openNewScene();
        List<View> boxes = all(screen, R.id.light_checkbox);
        assertEquals(2, boxes.size());
        for (View box : boxes) box.performClick();
        for (View image : all(screen, R.id.light_image)) image.performClick();
        ((EditText) screen.findViewById(R.id.scene_name_field)).setText("Evening");
        screen.findViewById(R.id.scene_image).performClick();
        idle();
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.scene_image_list)).get(0).performClick();
        idle();

        shadowOf(home).clickMenuItem(R.id.menu_save_scene);
        assertTrue("back on the scene list; else: " + screenSays(screen), AutomationFixture.waitFor(3000, () ->
                home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneViewFragment));

        // The scene is listed...
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("scenesFragment").requireView().findViewById(R.id.scene_list);
        List<View> listed = rows(list);
        assertEquals(1, listed.size());
        View row = listed.get(0);
        TextView name = row.findViewById(R.id.scene_grid_name);
        assertEquals("Evening", name.getText().toString());

        // ...and playing it switches both modules.
        for (FakeModule m : modules) m.received.clear();
        row.findViewById(R.id.scene_play_btn).performClick();
        assertTrue("both modules get the scene", AutomationFixture.waitFor(10_000, () -> {
            for (FakeModule m : modules) if (m.received.isEmpty()) return false;
            return true;
        }));
    }

    @Test
    public void aSceneWithoutANameIsRefusedWithTheScreensMessage() {
        int scenesBefore = db.getAllSceneData().size();
        View screen = openNewScene();
        all(screen, R.id.light_checkbox).get(0).performClick();

        shadowOf(home).clickMenuItem(R.id.menu_save_scene);
        idle();

        TextView error = screen.findViewById(R.id.scene_name_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context.getString(R.string.name_mini_char), error.getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof SceneAddEditFragment);
        assertEquals(scenesBefore, db.getAllSceneData().size());
    }
}
