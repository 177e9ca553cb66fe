package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.camera.CameraListPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 22: the camera list previews four RTSP streams; their hosts come from the camera settings,
 * so a run never dials the code's LAN addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @After
    public void clear() {
        for (int i = 1; i <= 4; i++) System.clearProperty("iot.camera" + i);
    }

    @Test
    public void previewListStreamsFromTheConfiguredCameras() {
        for (int i = 1; i <= 4; i++) System.setProperty("iot.camera" + i, "127.0.0." + i);
        // Created but not laid out: the rows (and their libVLC players) are not built.
        CameraListPreviewActivity activity = Robolectric.buildActivity(CameraListPreviewActivity.class).create().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.camera_preview_recyclerview)).getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("rtsp://admin:YOUR_CAMERA_PASSWORD@127.0.0.3:554/Streaming/channels/1/", adapter.getItem(2));
    }
}
