package com.wellaren.activity.forum;

import com.wellaren.web.api.ApiResult;

import java.util.List;

/** Opens with ARG_MODULE_ID; lists the signed-in member's messages. */
public class ForumMessageActivity extends ForumListActivity {
    @Override
    protected ApiResult<List<String>> load() throws Exception {
        return appContext.forumApiManager.getMessages(moduleId);
    }
}
