/*
 * Plays one camera stream full screen in landscape. It reads the address from the "URI" extra set
 * by the list screen, passes the surface view and address to CameraUtil, and keeps the returned
 * player for onDestroy.
 */
package com.syroza.internetofthings.views.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.syroza.internetofthings.R;

import org.videolan.libvlc.MediaPlayer;

public final class CameraViewActivity extends AppCompatActivity {
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and fullscreen flags are set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_camera_view);

        String uri = getIntent().getStringExtra("URI");
        // Without the extra no player is created and mMediaPlayer stays null, which onDestroy
        // checks before touching it.
        if (uri != null) {
            mMediaPlayer = CameraUtil.Companion.setUpCameraPreview(findViewById(R.id.surfaceView), uri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }
}
