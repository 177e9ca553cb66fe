/*
 * Creates a VLC player that streams an address into a SurfaceView. Each call builds its own LibVLC
 * instance from the view's context, attaches the video output to the view, sets the parsed media
 * and starts playback.
 */
package com.syroza.internetofthings.views.camera;

import android.net.Uri;
import android.view.SurfaceView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public final class CameraUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final MediaPlayer setUpCameraPreview(SurfaceView view, String uri) {
            LibVLC lib = new LibVLC(view.getContext());
            lib.changeset();
            MediaPlayer mediaPlayer = new MediaPlayer(lib);
            // If attaching or playing throws, the error is printed and the player is still
            // returned, so callers always get a player to keep and release.
            try {
                mediaPlayer.getVLCVout().setVideoView(view);
                mediaPlayer.getVLCVout().attachViews();
                mediaPlayer.setMedia(new Media(lib, Uri.parse(uri)));
                mediaPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            lib.release();
            return mediaPlayer;
        }
    }
}
