/*
 * Covers HomeActivity's connection banner and scene status card. The activity is built after
 * sign-in and Wi-Fi setup. The banner test waits in real time through CloudTestSupport.waitFor
 * until the banner reads connected, then moves the looper clock so the banner folds. The card test
 * feeds START and then SUCCESS straight to the activity's companion listener and checks the card
 * text, the companion's execution marker and the card hiding two seconds later.
 */
package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.SceneExecutionModel;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The connection banner and the scene execution status card in HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {

    /**
     * Built before each test without visible().
     */
    private HomeActivity activity;

    @Before
    public void start() throws Exception {
        // Must precede the build, since the activity reads this state when it starts.
        HomeAccount.signIn();
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs tasks due now; delayed ones need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFollowsTheIotConnection() throws Exception {
        TextView banner = activity.findViewById(R.id.connectivity_text);
        // HomeActivity connects to the IoT stand-in (a certificate first, then MQTT).
        CloudTestSupport.waitFor("the connected banner", 30000,
                () -> activity.getString(R.string.connected).equals(banner.getText().toString()));
        // The connection status is a static field; 2 is its value once connected.
        assertEquals(2, AWSConnectionClassWithFeedback.statusIOTconnection);
        // The "connected" banner folds away a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((ExpandableLayout) activity.findViewById(R.id.connectivity_notification)).isExpanded());
    }

    /**
     * A room-sourced ALL_ON run with a single light, so the card shows "ALL ON" and the marker
     * takes the light's room id.
     */
    private static SceneExecutionModel roomAllOn() {
        ApplianceData light = new ApplianceData();
        light.setSerialNumber(HomeAccount.SERIAL);
        light.setApplianceId(HomeAccount.LIGHT_ID);
        light.setRoomId(HomeAccount.ROOM_ID);
        SceneExecutionModel model = new SceneExecutionModel();
        model.setFromWhere("ROOM");
        model.setWhatToDo("ALL_ON");
        // The list is wrapped in an ArrayList so the receiver can change it.
        model.setApplianceDataList(new ArrayList<>(Collections.singletonList(light)));
        return model;
    }

    @Test
    public void sceneCardShowsProgressThenSuccess() {
        SceneExecutionModel model = roomAllOn();
        // The listener is reached through the companion, without a click; START marks the run as
        // begun, with an empty message.
        HomeActivity.Companion.getMSceneResultListener().onSceneResultListenerCalled("START", "", model);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.executing_scene_dialog).getVisibility());
        assertEquals("Executing:ALL ON", ((TextView) activity.findViewById(R.id.execution_scene_dialog_txt1)).getText().toString());
        // Room and scene screens compare this marker with their ids to show the run in progress.
        assertEquals(HomeAccount.ROOM_ID, HomeActivity.Companion.getSceneExecutionStat());

        HomeActivity.Companion.getMSceneResultListener().onSceneResultListenerCalled("SUCCESS", "", model);
        idle();
        assertEquals("ALL ON executed successfully", ((TextView) activity.findViewById(R.id.execution_scene_dialog_txt1)).getText().toString());
        // "NA" clears the marker once the run ends.
        assertEquals("NA", HomeActivity.Companion.getSceneExecutionStat());
        // The card hides from a delayed task, so the clock is moved two seconds before checking
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.executing_scene_dialog).getVisibility());
    }
}
