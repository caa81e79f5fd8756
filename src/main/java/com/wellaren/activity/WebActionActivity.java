package com.wellaren.activity;

/** Shows the image, video or audio of its "URL" extra. */
public class WebActionActivity extends WebBrowserActivity {
}
