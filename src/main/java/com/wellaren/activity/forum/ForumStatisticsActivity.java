/*
 * Builds a bare frame with the content_frame id and places ForumStatisticsFragment in it, giving
 * the fragment the launching intent's extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.english.learn.english_vocabulary.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Hosts ForumStatisticsFragment for the ARG_MODULE_ID extra. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);
        ((ApplicationContext) getApplicationContext()).themeManager.applyTo(this);
        // On recreation the fragment manager restores the fragment already added, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            // The fragment reads ARG_MODULE_ID from these extras.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
