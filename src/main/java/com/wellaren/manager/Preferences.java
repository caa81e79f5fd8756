/*
 * Reads the user's settings from the app's default SharedPreferences.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The user's settings. */
public final class Preferences {
    private final SharedPreferences settings;

    public Preferences(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDownloadOverWifiOnly() {
        // False when the key was never written.
        return settings.getBoolean("download_over_wifi_only", false);
    }
}
