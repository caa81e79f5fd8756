/*
 * Builds a full-screen VideoView with playback controls and starts it on the address that mediaUrl
 * returns; subclasses override mediaUrl to take the source from somewhere other than the launching
 * intent.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the media of its "URL" extra. */
public class ExoMediaPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView player = new VideoView(this);
        setContentView(player);
        player.setMediaController(new MediaController(this));
        player.setVideoURI(Uri.parse(mediaUrl()));
        player.start();
    }

    /**
     * Null when the intent carries no URL extra.
     */
    protected String mediaUrl() {
        return getIntent().getStringExtra("URL");
    }
}
