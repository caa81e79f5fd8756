package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; shows the signed-in member's messages. */
public class ForumMessageActivity extends AppCompatActivity {
}
