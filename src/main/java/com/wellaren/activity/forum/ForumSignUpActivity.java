package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with ARG_MODULE_ID; signs a new member up. */
public class ForumSignUpActivity extends AppCompatActivity {
}
