/*
 * Reads the bundled JSON once at process start to build the theme, module and user-agent values,
 * then creates the managers that activities reach by casting getApplicationContext.
 * ForumApiManager is built from the repository's modules, so it must come after the settings are
 * read.
 */
package com.wellaren.context;

import android.app.Application;

import com.english.learn.english_vocabulary.R;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DownloadHelper;
import com.wellaren.manager.ForumApiManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleRepository;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/** The application: creates the managers from the settings bundled in res/raw/settings.json. */
public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public ModuleRepository moduleRepository;
    public ForumApiManager forumApiManager;
    public CredentialStore credentialStore;
    public String userAgent;
    public DownloadHelper downloadHelper;
    public Preferences preferences;
    public ModuleTracker moduleTracker;
    public MediaManager mediaManager;

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getResources().openRawResource(R.raw.settings);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            JSONObject settings = new JSONObject(scanner.next());
            themeManager = new ThemeManager(settings.getJSONObject("theme"));
            moduleRepository = new ModuleRepository(settings.getJSONArray("modules"));
            // theme, modules and userAgent are all required; a missing key or malformed JSON
            // throws and is caught below.
            userAgent = settings.getString("userAgent");
        } catch (Exception ex) {
            // Any read or parse failure stops the application from starting, rather than leaving
            // managers null.
            throw new IllegalStateException("The bundled settings cannot be read", ex);
        }
        forumApiManager = new ForumApiManager(moduleRepository.getModules());
        credentialStore = new CredentialStore(this);
        downloadHelper = new DownloadHelper();
        preferences = new Preferences(this);
        moduleTracker = new ModuleTracker(this);
        mediaManager = new MediaManager();
    }
}
