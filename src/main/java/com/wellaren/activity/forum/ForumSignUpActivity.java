package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.Button;

import com.english.learn.english_vocabulary.R;
import com.wellaren.web.api.ApiResult;

/**
 * Opens with ARG_MODULE_ID; signs a new member up with the sign-in form, then signs them in as
 * ForumSignInActivity does. A refused sign-up shows the server's message.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.sign_in)).setText(R.string.sign_up);
    }

    @Override
    protected ApiResult<?> signUp(long moduleId) throws Exception {
        return appContext.forumApiManager.signUp(moduleId);
    }
}
