/*
 * Turns a profile answer into three lines for the shared list: the name, then the thread count and
 * the post count after their labels.
 */
package com.wellaren.activity.forum;

import com.english.learn.english_vocabulary.R;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.web.api.ApiResult;

import java.util.Arrays;
import java.util.List;

/** Opens with ARG_MODULE_ID; shows the profile of ARG_USER_ID: the name and the thread and post counts. */
public class ForumProfileActivity extends ForumListActivity {
    @Override
    protected ApiResult<List<String>> load() throws Exception {
        ApiResult<ForumUser> profile = appContext.forumApiManager.getProfile(moduleId, getIntent().getLongExtra("ARG_USER_ID", 0));
        if (!profile.success) {
            // A refusal keeps only the message, so the list shows the empty line and toasts the
            // message.
            return new ApiResult<List<String>>(false, null, profile.message);
        }
        // For example, 12 posts makes the third line the total_posts text followed by ": 12".
        return new ApiResult<List<String>>(true, Arrays.asList(profile.data.userName,
                getString(R.string.total_threads) + ": " + profile.data.threads,
                getString(R.string.total_posts) + ": " + profile.data.posts), profile.message);
    }
}
