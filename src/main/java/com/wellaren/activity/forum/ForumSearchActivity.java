package com.wellaren.activity.forum;

import com.wellaren.web.api.ApiResult;

import java.util.List;

/** Opens with ARG_MODULE_ID; searches the forum for ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends ForumListActivity {
    @Override
    protected ApiResult<List<String>> load() throws Exception {
        return appContext.forumApiManager.search(moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
