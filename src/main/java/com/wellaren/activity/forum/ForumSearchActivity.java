package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; searches the forum for ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends AppCompatActivity {
}
