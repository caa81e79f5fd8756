/*
 * Lists the bundled modules from the application's repository. A tap replaces the content frame
 * with an account fragment for a forum module, or a web fragment for any other module, and puts
 * that change on the back stack. onBackStackChanged bases the list's visibility, the up arrow and
 * the title on the back stack depth. Sign-in and sign-up results and forum sign-out are passed on
 * only when an account fragment is the one shown.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.english.learn.english_vocabulary.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.AccountFragment;
import com.wellaren.web.WebFragment;

import java.util.List;

/** The launcher: lists the bundled modules and shows the one tapped; back returns to the list. */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
    private ListView moduleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        appContext.themeManager.applyTo(this);

        // Final so the click listener can map a row position back to its module; the adapter shows
        // each module through its toString, which is the title.
        final List<Module> modules = appContext.moduleRepository.getModules();
        moduleList = (ListView) findViewById(R.id.module_list);
        moduleList.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, modules));
        moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openModule(modules.get(position));
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called once by hand so the list, the up arrow and the title start in the home state; the
        // listener only fires on later changes.
        onBackStackChanged();
    }

    private void openModule(Module module) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        if ("Forum".equals(module.type)) {
            fragment = new AccountFragment();
            // The two fragment types read the module id under different argument keys, so each
            // gets its own key.
            arguments.putLong("ARG_MODULE_ID", module.id);
        } else {
            fragment = new WebFragment();
            arguments.putLong("ModuleId", module.id);
        }
        fragment.setArguments(arguments);
        getSupportActionBar().setTitle(module.title);
        // addToBackStack lets back and the up arrow pop the module, which brings the list back
        // through onBackStackChanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /** The module list shows only when no module is open. */
    @Override
    public void onBackStackChanged() {
        boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
        moduleList.setVisibility(home ? View.VISIBLE : View.GONE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(!home);
        if (home) {
            // Only reset at home; an open module keeps the title that openModule set.
            actionBar.setTitle(R.string.app_name);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Hands the forum sign-in (3) and sign-up (7) results on to the account screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 7) {
            reloadAccount(resultCode, data);
        }
    }

    public void onForumSignOut() {
        reloadAccount(RESULT_OK, null);
    }

    private void reloadAccount(int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof AccountFragment) {
            // The fragment always receives request code 111, whatever code arrived; nothing
            // happens when another fragment, or none, is shown.
            fragment.onActivityResult(111, resultCode, data);
        }
    }
}
