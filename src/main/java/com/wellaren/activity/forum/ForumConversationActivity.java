package com.wellaren.activity.forum;

import com.wellaren.web.api.ApiResult;

import java.util.List;

/** Opens with ARG_MODULE_ID; lists the signed-in member's conversations. */
public class ForumConversationActivity extends ForumListActivity {
    @Override
    protected ApiResult<List<String>> load() throws Exception {
        return appContext.forumApiManager.getConversations(moduleId);
    }
}
