/*
 * Keeps one user name and password per forum module in the private forum_credentials preferences
 * file, keyed by module id.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/** Each forum account's user name and password, in the app's SharedPreferences; null removes. */
public final class CredentialStore {
    private final SharedPreferences store;

    public CredentialStore(Context context) {
        store = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // Keys carry the module id, e.g. module 4 uses userName_4 and password_4; null when
        // nothing is stored.
        return store.getString("userName_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return store.getString("password_" + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        // apply writes to disk in the background; later reads through the same preferences see the
        // new value at once.
        store.edit().putString("userName_" + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        store.edit().putString("password_" + account.moduleId, password).apply();
    }
}
