package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; lists the forum's members. */
public class ForumPeopleActivity extends AppCompatActivity {
}
