/*
 * Shows a scrolling list of live camera previews, one per RTSP address in cameraUriList, and opens
 * a full-screen view of a camera when its preview is tapped. For each row the adapter inflates a
 * layout and hands its SurfaceView and address to CameraUtil.Companion.setUpCameraPreview. It
 * stores the returned player in mediaPlayers under the row position. onDestroy walks that map and
 * releases every stored player, so a player made for a row is freed only if it was put in the map.
 * The tapped address goes to CameraViewActivity as the "URI" extra.
 */
package com.syroza.internetofthings.views.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.HostSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.videolan.libvlc.MediaPlayer;

public final class CameraListPreviewActivity extends AppCompatActivity {
    private final String username = "admin";
    private final String password = "YOUR_CAMERA_PASSWORD";
    /**
     * Each address embeds username and password as RTSP credentials; both fields are declared
     * above this one, so they already hold their values when the list is built.
     */
    private final ArrayList<String> cameraUriList = new ArrayList<>(Arrays.asList(
            "rtsp://" + username + ":" + password + "@" + HostSettings.get("camera1", "192.168.0.3") + ":554/Streaming/channels/1/",
            "rtsp://" + username + ":" + password + "@" + HostSettings.get("camera2", "192.168.0.4") + ":554/Streaming/channels/1/",
            "rtsp://" + username + ":" + password + "@" + HostSettings.get("camera3", "192.168.0.5") + ":554/Streaming/channels/1/",
            "rtsp://" + username + ":" + password + "@" + HostSettings.get("camera4", "192.168.0.6") + ":554/Streaming/channels/1/"
    ));
    /**
     * Keyed by list position; a put for a position already in the map replaces the stored entry.
     */
    private final HashMap<Integer, MediaPlayer> mediaPlayers = new HashMap<>();

    public final ArrayList<String> getCameraUriList() {
        return cameraUriList;
    }

    public final HashMap<Integer, MediaPlayer> getMediaPlayers() {
        return mediaPlayers;
    }

    public final String getPassword() {
        return password;
    }

    public final String getUsername() {
        return username;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list_preview);

        ((ListView) findViewById(R.id.camera_preview_recyclerview)).setAdapter(new CameraPreviewAdapter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player the adapter stored, after the superclass teardown has run.
        for (Map.Entry<Integer, MediaPlayer> entry : mediaPlayers.entrySet()) {
            entry.getValue().release();
        }
    }

    public final class CameraPreviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cameraUriList.size();
        }

        @Override
        public String getItem(int position) {
            return cameraUriList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused, which is
            // what the ViewHolder lint suppression covers.
            View view = getLayoutInflater().inflate(R.layout.camera_preview_item, parent, false);
            // If preview setup throws, the error is only logged and the row is still returned,
            // with no player stored for that position.
            try {
                SurfaceView cameraPreview = view.findViewById(R.id.cameraPreview);
                MediaPlayer previous = mediaPlayers.put(position, CameraUtil.Companion.setUpCameraPreview(cameraPreview, cameraUriList.get(position)));
                if (previous != null) {
                    previous.release();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
                Log.d("VideoException", "e -> " + e);
            }
            // The address is looked up by position when the click happens, so the opened stream is
            // whatever cameraUriList holds for that row at that moment.
            view.findViewById(R.id.cameraPreview).setOnClickListener(clicked -> {
                String uri = cameraUriList.get(position);
                Intent intent = new Intent(CameraListPreviewActivity.this, CameraViewActivity.class);
                intent.putExtra("URI", uri);
                startActivity(intent);
            });

            return view;
        }

    }
}
