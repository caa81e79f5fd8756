/*
 * Opens the forum statistics screen the way a user does, from main's forum card, against a
 * ForumServer started for each test. It checks the statistics card's texts, the empty view and the
 * toasts. finishLoads relies on BackgroundTask's single shared worker thread to know when earlier
 * loads are done.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.english.learn.english_vocabulary.R;
import com.wellaren.AppTests;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.util.BackgroundTask;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The forum statistics screen, opened from the account screen's Statistics row. */
@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
    private ApplicationContext app;
    private ForumServer server;
    private ForumStatisticsActivity activity;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = AppTests.startForum(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for either outcome: the statistics card for an accepted answer, or the empty view for
     * a refused one.
     */
    private void openStatistics() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.openModule(main, "Forum");
        AppTests.waitUntil(() -> main.findViewById(R.id.card_forum).isShown());
        AppTests.clickRow(main.findViewById(R.id.card_forum), "Statistics");
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        AppTests.waitUntil(() -> statistics().isShown() || activity.findViewById(R.id.empty).isShown());
    }

    private CardViewNative statistics() {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    /** Waits until every load started so far has run its onPostExecute. */
    private static void finishLoads() throws InterruptedException {
        // The marker's work runs only after every task queued before it on BackgroundTask's one
        // thread. Its onPostExecute is posted to the main looper after theirs, so once the marker
        // is FINISHED, theirs have run. Loads started any other way are not covered.
        BackgroundTask marker = new BackgroundTask() {
            protected void onPreExecute() {
            }

            protected Object doInBackground() {
                return null;
            }

            protected void onCancelled() {
            }

            protected void onPostExecute(Object result) {
            }
        }.execute();
        AppTests.waitUntil(() -> marker.status == BackgroundTask.Status.FINISHED);
    }

    @Test
    public void showsTheServersCountsInOrderWithGroupedDigitsAndRefreshes() throws Exception {
        // The 1230 added posts plus the server's four give 1,234, which shows the digit grouping.
        for (int post = 0; post < 1230; post++) {
            server.posts.add(new JSONObject().put("memberId", 3));
        }
        openStatistics();
        assertEquals(List.of("Statistics", "Threads", "2", "Posts", "1,234", "Members", "3", "Active members", "3",
                "Online", "1", "Guests online", "1"), AppTests.visibleTexts(statistics()));

        // peopleHidden drops both member rows, Members and Active members, on refresh.
        server.switches.put("peopleHidden", "1");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The refresh load runs off the UI thread, so this waits for it.
        AppTests.waitUntil(() -> !AppTests.visibleTexts(statistics()).contains("Members"));
        assertEquals(List.of("Statistics", "Threads", "2", "Posts", "1,234", "Online", "1", "Guests online", "1"), AppTests.visibleTexts(statistics()));
    }

    @Test
    public void refusedAnswerShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // An unknown session token makes the server refuse the statistics request.
        app.forumApiManager.getAccount(3).sessionToken = "ended-elsewhere";
        openStatistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longValueIsCutInTheRowAndToastedWholeOnTap() throws Exception {
        openStatistics();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A card is built by hand with one 27-character value, so the cut can be tested without
        // the server sending such a value.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
        StatisticsItem item = new StatisticsItem();
        item.label = "Posts";
        item.value = "123,456,789,012,345,678,901";
        card.statistics = List.of(item);
        card.init();
        CardViewNative view = statistics();
        view.replaceCard(card);
        // The row keeps the first 19 characters, 123,456,789,012,345, and adds three dots; tapping
        // toasts the whole value.
        assertEquals(List.of("Statistics", "Posts", "123,456,789,012,345..."), AppTests.visibleTexts(statistics()));
        AppTests.clickRow(view, "Posts");
        assertEquals("123,456,789,012,345,678,901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshIsIgnoredWhileALoadRuns() throws Exception {
        app.forumApiManager.getAccount(3).sessionToken = "ended-elsewhere";
        openStatistics();
        // One toast so far, from the refused first load.
        assertEquals(1, ShadowToast.shownToastCount());
        // No idle runs between the two taps, so the first refresh's task is still RUNNING when the
        // second tap comes. The second tap is ignored, and after finishLoads only one more toast
        // has appeared.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        finishLoads();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
