/*
 * Reads the module id from the intent, then runs a background task that calls the subclass's load
 * and fills the list from its answer. Subclasses supply only load; the layout, the error handling
 * and the empty line are shared.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.english.learn.english_vocabulary.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.util.BackgroundTask;
import com.wellaren.web.api.ApiResult;

import java.util.List;

/**
 * A forum screen of ARG_MODULE_ID that lists one-line strings from the forum's server. When
 * nothing is listed a line says so; a refusal also toasts the server's message.
 */
public abstract class ForumListActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    /**
     * 0 when the intent has no ARG_MODULE_ID extra.
     */
    protected long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        appContext.themeManager.applyTo(this);
        // Started on each onCreate, so a recreated activity asks the server again.
        new LoadTask().execute();
    }

    /** Asks the server for the lines; runs off the UI thread. */
    protected abstract ApiResult<List<String>> load() throws Exception;

    private final class LoadTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            try {
                return load();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                // Null stands for a failed load; onPostExecute then shows the empty line with no
                // toast.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            ApiResult<List<String>> lines = (ApiResult<List<String>>) result;
            ListView list = (ListView) findViewById(R.id.list);
            // A list is shown only when the answer succeeded and carries data; a refusal toasts
            // its message if it has one.
            if (lines != null && lines.success && lines.data != null) {
                list.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, lines.data));
            } else if (lines != null && !TextUtils.isEmpty(lines.message)) {
                Toast.makeText(ForumListActivity.this, lines.message, Toast.LENGTH_LONG).show();
            }
            // Set in every case: a ListView with no adapter, or an empty one, shows this view, so
            // failures and empty answers both end on the empty line.
            list.setEmptyView(findViewById(R.id.empty));
        }
    }
}
