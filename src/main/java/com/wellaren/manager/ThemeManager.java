package com.wellaren.manager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeType;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's theme from the bundled settings. */
public final class ThemeManager {
    public static final class Theme {
        /** "DARK" picks the dark layouts; anything else the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public final Theme theme = new Theme();

    public ThemeManager(JSONObject settings) throws JSONException {
        theme.PrimaryBgColor = settings.getString("PrimaryBgColor");
        theme.ActionBarBgColor = settings.getString("ActionBarBgColor");
    }

    public ThemeType.Style getThemeStyle() {
        return "DARK".equals(theme.PrimaryBgColor) ? ThemeType.Style.DARK : ThemeType.Style.LIGHT;
    }

    /** Gives the activity's action bar the theme's colour. */
    public void applyTo(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.ActionBarBgColor)));
        }
    }
}
