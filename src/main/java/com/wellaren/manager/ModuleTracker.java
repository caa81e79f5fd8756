package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts each module's opens, by guid, in the app's SharedPreferences. */
public final class ModuleTracker {
    private final SharedPreferences opens;

    public ModuleTracker(Context context) {
        opens = context.getSharedPreferences("module_opens", Context.MODE_PRIVATE);
    }

    public void track(String guid) {
        opens.edit().putInt(guid, opens.getInt(guid, 0) + 1).apply();
    }
}
