/*
 * Plays the video whose path or URL arrives in the "path" extra, with standard media controls,
 * starting as soon as the activity is created.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;

/**
 * 视频播放: plays the "path" extra, a local file or an http URL.
 */
@ContentView(R.layout.activity_video_player)
public class VideoPlayerActivity extends BaseActivity {
    @ViewInject(R.id.videoView)
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The controller adds play, pause and seek over the video view.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(getIntent().getStringExtra("path"));
        mVideoView.start();
    }
}
