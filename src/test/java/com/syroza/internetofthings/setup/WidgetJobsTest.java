/*
 * Exercises the scene, room and appliance home-screen widgets against a real DatabaseManager and
 * Robolectric's widget, toast and job-scheduler shadows. Each test seeds rows through
 * DatabaseManager, creates a widget and checks the rows the remote-view factories render. It then
 * delivers a tap intent to the provider's onReceive, either built directly or sent through the
 * grid's click template with a fill-in. A tap that runs something shows the item's name as a toast
 * and leaves exactly one pending job for RemoteExecutionService. An appliance widget with nothing
 * set up shows a toast and schedules nothing.
 */
package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.geofence.RemoteExecutionService;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.models.SceneData;
import com.syroza.internetofthings.models.WidgetApplianceDataModel;
import com.syroza.internetofthings.widget.ApplianceWidgetConfigurationActivity;
import com.syroza.internetofthings.widget.ApplianceWidgetProvider;
import com.syroza.internetofthings.widget.RoomWidgetProvider;
import com.syroza.internetofthings.widget.RoomWidgetRemoteViewFactory;
import com.syroza.internetofthings.widget.SceneWidgetProvider;
import com.syroza.internetofthings.widget.SceneWidgetRemoteViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The scene, room and appliance widgets, with the app's own data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetJobsTest {
    private Context context;
    /**
     * A fresh manager on the application context for each test; the widgets read the rows it
     * writes.
     */
    private DatabaseManager db;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        db = new DatabaseManager(context);
        // JobIntentService keeps the first test's JobScheduler in a static map; each test starts clean
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    private String textOf(RemoteViews views, int id) {
        // Inflates the remote views with no parent to read the text the host would show.
        View view = views.apply(context, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JobInfo onlyPendingRemoteExecution() {
        // Exactly one pending job is expected, and it must target RemoteExecutionService; no job
        // or a second one fails the check.
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(RemoteExecutionService.class.getName(), jobs.get(0).getService().getClassName());
        return jobs.get(0);
    }

    @Test
    public void sceneWidgetShowsTheScenesAndATapRunsTheSceneThroughRemoteExecution() {
        // One scene whose id is the tap's extra below and whose name both the factory row and the
        // toast must show.
        db.upsertSceneData(new SceneData("1700000001", "Movie night", "NA", "1", "zlfm10003600", "100", "5CCF7F103600-LI-1", 0));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creating the widget runs the provider's update, which must have set views for it.
        int widgetId = widgets.createWidget(SceneWidgetProvider.class, R.layout.scene_widget);
        assertNotNull(widgets.getViewFor(widgetId));

        SceneWidgetRemoteViewFactory factory = new SceneWidgetRemoteViewFactory(context);
        // onCreate loads the data before getCount and getViewAt are read; one stored scene gives
        // one row.
        factory.onCreate();
        assertEquals(1, factory.getCount());
        assertEquals("Movie night", textOf(factory.getViewAt(0), R.id.scene_name_text_view));

        // Built as the widget's tap would be: ACTION_TOAST with the scene id as EXTRA_STRING, the
        // constants taken from the Kotlin companion.
        Intent tap = new Intent(context, SceneWidgetProvider.class)
                .setAction(SceneWidgetProvider.Companion.getACTION_TOAST())
                .putExtra(SceneWidgetProvider.Companion.getEXTRA_STRING(), "1700000001");
        new SceneWidgetProvider().onReceive(context, tap);
        assertEquals("Movie night", ShadowToast.getTextOfLatestToast());
        // The scene run shows up as a pending RemoteExecutionService job, not as work done in
        // place.
        onlyPendingRemoteExecution();
    }

    /** Sends the click template of the widget's grid with a row's fill-in, as the host does on a tap. */
    private Intent tapThroughTemplate(int widgetId, Intent fillIn) throws Exception {
        // The grid's tag is read as the click template PendingIntent; sending it with the fill-in
        // merges the row's extras into it, as a host tap does.
        View grid = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.scene_grid_view);
        ((PendingIntent) grid.getTag()).send(context, 0, fillIn);
        // The last broadcast the application shadow recorded is the merged intent; the test hands
        // it to onReceive itself.
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aTapOnASceneInTheSceneWidgetGridRunsThatScene() throws Exception {
        db.upsertSceneData(new SceneData("1700000001", "Movie night", "NA", "1", "zlfm10003600", "100", "5CCF7F103600-LI-1", 0));
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(SceneWidgetProvider.class, R.layout.scene_widget);
        // Only the scene id is filled in; the action has to come from the template for onReceive
        // to run the scene.
        Intent tap = tapThroughTemplate(widgetId,
                new Intent().putExtra(SceneWidgetProvider.Companion.getEXTRA_STRING(), "1700000001"));
        new SceneWidgetProvider().onReceive(context, tap);
        assertEquals("Movie night", ShadowToast.getTextOfLatestToast());
        onlyPendingRemoteExecution();
    }

    /** A room named "hall", shown capitalised by the room widget. */
    private void addHall() {
        RoomData hall = new RoomData();
        hall.setRoomId("1700000100");
        // Stored in lower case, so the widget row and the toast must show it capitalised as Hall.
        hall.setName("hall");
        hall.setImageDetail("living_room");
        hall.setFlagSatus("10000110");
        db.upsertRoomData(hall);
    }

    @Test
    public void roomWidgetListsTheRoomsAndAllOffRunsThroughRemoteExecution() {
        addHall();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(RoomWidgetProvider.class, R.layout.room_widget);
        assertNotNull(widgets.getViewFor(widgetId));

        RoomWidgetRemoteViewFactory factory = new RoomWidgetRemoteViewFactory(context);
        factory.onCreate();
        // One stored room gives one row in the room widget's list.
        assertEquals(1, factory.getCount());
        assertEquals("Hall", textOf(factory.getViewAt(0), R.id.scene_name_tv));

        Intent tap = new Intent(context, RoomWidgetProvider.class)
                .setAction(RoomWidgetProvider.Companion.getACTION_TOAST())
                .putExtra(RoomWidgetProvider.Companion.getEXTRA_STRING(), "1700000100")
                .putExtra(RoomWidgetProvider.Companion.getALL_ON_OFF_VALUE(), "ALL_OFF");
        new RoomWidgetProvider().onReceive(context, tap);
        assertEquals("Hall", ShadowToast.getTextOfLatestToast());
        onlyPendingRemoteExecution();
    }

    @Test
    public void aTapOnARoomsAllOffButtonInTheRoomWidgetGridRunsIt() throws Exception {
        addHall();
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(RoomWidgetProvider.class, R.layout.room_widget);
        // The fill-in carries both extras the direct tap above sets; the action comes only from
        // the template.
        Intent tap = tapThroughTemplate(widgetId, new Intent()
                .putExtra(RoomWidgetProvider.Companion.getALL_ON_OFF_VALUE(), "ALL_OFF")
                .putExtra(RoomWidgetProvider.Companion.getEXTRA_STRING(), "1700000100"));
        new RoomWidgetProvider().onReceive(context, tap);
        assertEquals("Hall", ShadowToast.getTextOfLatestToast());
        onlyPendingRemoteExecution();
    }

    @Test
    public void applianceWidgetIsSetUpForALightAndItsTapRunsTheToggle() {
        // The room the lamp points to by its room id, so the configuration's room list has a row
        // to pick.
        RoomData hall = new RoomData();
        hall.setRoomId("1700000100");
        hall.setName("Hall");
        hall.setFlagSatus("10000110");
        db.upsertRoomData(hall);
        ApplianceData lamp = new ApplianceData();
        lamp.setApplianceId("5CCF7F103600-LI-1");
        lamp.setSerialNumber("zlfm10003600");
        lamp.setApplianceName("Lamp");
        lamp.setRoomId("1700000100");
        // Stored status is 0; the ON in the label after set-up comes from the switch checked in
        // the light dialog.
        lamp.setApplianceStatus("0");
        lamp.setFlagStatus("100");
        db.upsertApplianceData(lamp);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(ApplianceWidgetProvider.class, R.layout.appliance_widget);
        // Before set-up the widget shows the placeholder text No widget.
        assertEquals("No widget", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appliance_name_tv)).getText().toString());

        // Started with the widget id, as a host does after adding the widget; the result and the
        // saved row are checked against that id.
        ActivityController<ApplianceWidgetConfigurationActivity> setup = Robolectric.buildActivity(
                ApplianceWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        // room list, then the room's appliances, then the light dialog: each pick is the first row
        ShadowDialogs.clickFirstRow(R.id.room_name_list_recycler_view);
        ShadowDialogs.clickFirstRow(R.id.appliance_name_list_recycler_view);
        android.app.Dialog light = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CompoundButton) light.findViewById(R.id.light_status_switch)).setChecked(true);
        // Confirming saves a widget row with the lamp's appliance id, sets RESULT_OK and redraws
        // the widget with the name and the chosen state.
        light.findViewById(R.id.setupWidget).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(setup.get()).getResultCode());
        assertEquals("5CCF7F103600-LI-1", db.getWidgetDataFromWidgetId(String.valueOf(widgetId)).getApplianceId());
        assertEquals("Lamp - ON", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appliance_name_tv)).getText().toString());

        // The widget id goes in as a string extra named widgetId, the same string form the widget
        // row was looked up by above.
        Intent tap = new Intent(context, ApplianceWidgetProvider.class)
                .setAction(ApplianceWidgetProvider.Companion.getEXECUTE_ACTION())
                .putExtra("widgetId", String.valueOf(widgetId));
        new ApplianceWidgetProvider().onReceive(context, tap);
        onlyPendingRemoteExecution();
    }

    @Test
    public void anApplianceWidgetWithNothingSetUpRunsNothing() {
        // Id 41 has no widget row, so the provider finds nothing to run.
        Intent tap = new Intent(context, ApplianceWidgetProvider.class)
                .setAction(ApplianceWidgetProvider.Companion.getEXECUTE_ACTION())
                .putExtra("widgetId", "41");
        new ApplianceWidgetProvider().onReceive(context, tap);
        assertEquals("NOTHING TO EXECUTE", ShadowToast.getTextOfLatestToast());
        // Nothing is scheduled for a widget with no set-up.
        assertTrue(context.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /** Picks the first row of the list in the latest dialog. */
    private static final class ShadowDialogs {
        /**
         * The dialog's RecyclerView is never laid out by a window here, so it is measured and laid
         * out at 1000 by 1000 to create its view holders; without that,
         * findViewHolderForAdapterPosition would return null.
         */
        static void clickFirstRow(int listId) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(listId);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
    }
}
