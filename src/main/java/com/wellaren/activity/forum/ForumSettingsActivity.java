package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; holds the forum account's settings. */
public class ForumSettingsActivity extends AppCompatActivity {
}
