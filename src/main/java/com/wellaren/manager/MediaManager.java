package com.wellaren.manager;

/** What the media player is to play. */
public final class MediaManager {
    public String url;
    public String title;
    public boolean video;

    public void setSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
