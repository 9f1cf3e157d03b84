/*
 * getVideoPlayerIntent packs a path or URL, a title and a start position into an intent. onCreate
 * reads the same three extras back, titles the screen and fills it with a VideoView that has
 * playback controls. It then seeks to the position and starts playing.
 */
package com.solrivo.direct.videodownloaderfortwitter.VideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a downloaded file or a video URL, from a given position, under its title.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * These keys are shared by the intent builder and onCreate, and MainActivityTest reads "path"
     * and "title" straight from the intent, so renaming them breaks it.
     */
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String POSITION = "position";

    public static Intent getVideoPlayerIntent(Context context, String path, String title, int position) {
        return new Intent(context, PlayerActivity.class)
                .putExtra(PATH, path)
                .putExtra(TITLE, title)
                .putExtra(POSITION, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(PATH));
        // A missing position extra falls back to 0, the start of the video.
        videoView.seekTo(getIntent().getIntExtra(POSITION, 0));
        videoView.start();
    }
}
