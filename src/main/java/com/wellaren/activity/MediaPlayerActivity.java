/*
 * Plays the address held by the application's media manager instead of the launching intent's URL
 * extra.
 */
package com.wellaren.activity;

import com.wellaren.context.ApplicationContext;

/** Plays the media manager's source. */
public class MediaPlayerActivity extends ExoMediaPlayerActivity {
    @Override
    protected String mediaUrl() {
        return ((ApplicationContext) getApplicationContext()).mediaManager.url;
    }
}
