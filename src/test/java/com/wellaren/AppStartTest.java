/*
 * Starts the ForumServer, launches the app's launcher activity through Robolectric, checks the
 * first screen's visible texts in view order and saves a picture of that screen. The server is
 * started before the activity and stopped in finally, so it is stopped even when an assertion
 * fails.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/** Starts the app as Android does; also the README's start command (prints texts, writes a PNG). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherIntentShowsTheModules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ApplicationContext);
        ForumServer server = AppTests.startForum((ApplicationContext) context);
        try {
            showFirstScreen(context);
        } finally {
            server.stop();
        }
    }

    private void showFirstScreen(Context context) throws Exception {
        // The launcher intent comes from the manifest, and the assertion fails if another activity
        // becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // what those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppTests.idle();

        View window = activity.getWindow().getDecorView();
        List<String> texts = AppTests.visibleTexts(window);
        System.out.println("First screen: " + texts);
        // Texts are collected depth-first, so reordering the layout changes this list.
        assertEquals(List.of("Word of the day", "Dictionary", "Forum", "English Vocabulary"), texts);

        // Drawing into a bitmap relies on the class's native graphics mode. The PNG goes to
        // target/ under the working directory, which must already exist for FileOutputStream to
        // open it.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
