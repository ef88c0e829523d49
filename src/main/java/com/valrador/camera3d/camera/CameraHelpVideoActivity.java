/*
 * Plays the bundled help video in a VideoView with standard playback controls. The screen finishes
 * as soon as playback completes. On a playback error it shows camera_help_video_failed and
 * finishes instead.
 */
package com.valrador.camera3d.camera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.vrcamera.R;

/**
 * Plays the video on taking 3D photos (res/raw/camera_help). The screen closes when the video
 * ends, or with a message when it cannot be played.
 */
public class CameraHelpVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_help_video);
        VideoView video = (VideoView) findViewById(R.id.help_video);
        video.setMediaController(new MediaController(this));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), R.string.camera_help_video_failed,
                        Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and VideoView shows no dialog of its own.
                return true;
            }
        });
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/camera_help"));
        video.start();
    }
}
