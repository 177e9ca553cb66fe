package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.camera.CameraListPreviewActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's Camera tile opens the camera list, which previews four RTSP streams;
 * their hosts come from the camera settings, so a run never dials the code's LAN addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @After
    public void clear() {
        for (int i = 1; i <= 4; i++) System.clearProperty("iot.camera" + i);
    }

    @Test
    public void cameraTileOpensThePreviewListStreamingFromTheConfiguredCameras() throws Exception {
        for (int i = 1; i <= 4; i++) System.setProperty("iot.camera" + i, "127.0.0." + i);
        HomeAccount.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.idle();
        // The tiles: lights, fans, remotes, curtains, locks, power, moodlights, then the cameras.
        View camera = HomeDashboardTest.tile(home, 7);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.control_home_app_txt)).getText().toString());
        camera.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraListPreviewActivity.class.getName(), opened.getComponent().getClassName());
        // Created but not laid out: the rows (and their libVLC players) are not built.
        CameraListPreviewActivity activity = Robolectric.buildActivity(CameraListPreviewActivity.class, opened).create().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.camera_preview_recyclerview)).getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("rtsp://admin:YOUR_CAMERA_PASSWORD@127.0.0.3:554/Streaming/channels/1/", adapter.getItem(2));
    }
}
