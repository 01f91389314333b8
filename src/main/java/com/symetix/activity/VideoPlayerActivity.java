/*
 * Plays one video at full-screen size. onCreate takes the path from the "video_path" intent extra,
 * sizes the VideoView to at least the display's pixel dimensions, attaches a MediaController for
 * playback controls and starts playback right away. onResume repeats the device language check
 * through MyApplication each time the activity comes back to the foreground. The
 * SurfaceHolder.Callback methods have empty bodies.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.symetix.MyApplication;
import com.symetix.R;

public class VideoPlayerActivity extends Activity implements
        SurfaceHolder.Callback {

    MediaController media_Controller;
    DisplayMetrics dm;
    SurfaceView sur_View;
    ProgressDialog pDialog;
    private VideoView mVideoView;
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // A missing or empty extra keeps the initial value of videoPath.
        if (getIntent().getStringExtra("video_path") != null && getIntent().getStringExtra("video_path").length() > 0) {
            videoPath = getIntent().getStringExtra("video_path");
        }

        mVideoView = (VideoView) findViewById(R.id.videoView);
        try {
            media_Controller = new MediaController(this);
            dm = new DisplayMetrics();
            // The display's pixel size becomes the view's minimum width and height, so the view
            // asks for at least the whole screen; its layout can still limit it.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            mVideoView.setMinimumWidth(width);
            mVideoView.setMinimumHeight(height);
            mVideoView.setMediaController(media_Controller);
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the check repeats on every return to the foreground and
        // not only at creation.
        MyApplication.checkDeviceLanguage(VideoPlayerActivity.this);
    }
}
