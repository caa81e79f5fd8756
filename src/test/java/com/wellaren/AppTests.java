/*
 * Helpers the Robolectric tests share: starting the ForumServer on the forum account's port,
 * running the main looper, tapping list entries and rows by their text, and reading the texts a
 * user would see. Views are searched depth-first and matched on exact text.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.english.learn.english_vocabulary.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests. */
public final class AppTests {
    private AppTests() {
    }

    /** Starts the forum server stand-in at the address the bundled settings give the forum module. */
    public static ForumServer startForum(ApplicationContext app) throws Exception {
        // The URL of account 3 carries the port the server listens on, so the app's requests reach
        // it.
        return ForumServer.start(Uri.parse(app.forumApiManager.getAccount(3).url).getPort());
    }

    public static void idle() {
        // Runs every task now queued on the main looper, including results that background threads
        // have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread's queue until the condition holds, waiting for background tasks. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle, check, then sleep 10 ms, so about 10 s pass before the
        // AssertionError. Idling before each check lets results already posted by worker threads
        // land first.
        for (int tries = 0; tries < 1000; tries++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    /** Taps the module list's entry with that title, as a user on the first screen. */
    public static void openModule(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.module_list);
        // Clicks every entry whose toString equals the title. With no match nothing happens, and
        // the caller only notices through a later wait.
        for (int position = 0; position < list.getCount(); position++) {
            if (list.getItemAtPosition(position).toString().equals(title)) {
                list.performItemClick(list.getChildAt(position), position, position);
            }
        }
        idle();
    }

    /** Taps the row that shows the label. */
    public static void clickRow(View card, String label) {
        // Unlike visibleTexts, this also finds text in hidden views. The error message lists what
        // is actually shown.
        View row = find(card, label);
        if (row == null) {
            throw new AssertionError("No row " + label + " in " + visibleTexts(card));
        }
        ((View) row.getParent()).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                View found = find(((ViewGroup) view).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden subtree is skipped whole; empty texts
        // are skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collect(((ViewGroup) view).getChildAt(index), texts);
            }
        }
    }
}
