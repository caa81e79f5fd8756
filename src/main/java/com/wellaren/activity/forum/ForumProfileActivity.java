package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; shows the profile of ARG_USER_NAME and ARG_USER_ID. */
public class ForumProfileActivity extends AppCompatActivity {
}
