/*
 * Drives the main screen's forum cards through Robolectric against a ForumServer on account 3's
 * port, started before and stopped after each test. Tests change the server's switches, members,
 * threads, posts, messages, conversations and sessions, open the Forum module from the module list
 * and compare the cards' visible texts. Robolectric does not run a started activity by itself, so
 * the sign-in and sign-up forms are built by hand from the intent main started, and their result
 * code is fed back to main. The account is the object the app holds, so tests read and reset its
 * session and config directly.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.english.learn.english_vocabulary.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

import forumserver.ForumServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The forum account screen, opened from the module list, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    private ApplicationContext app;
    private ForumServer server;
    /**
     * Forum account 3 as the app holds it; sign-out results and config resets are checked or made
     * on this same object.
     */
    private ForumAccount account;
    /**
     * Set by openForum; each call replaces it with a new MainActivity.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        account = app.forumApiManager.getAccount(3);
        server = AppTests.startForum(app);
    }

    @After
    public void stopServer() {
        // Stopped after every test so the next test can start a server on the same port.
        server.stop();
    }

    private void openForum() throws InterruptedException {
        // A fresh MainActivity on each call, so a reopened screen loads again after switches
        // change.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.openModule(main, "Forum");
        // The account card appears only after work off the UI thread, so this waits instead of
        // idling once.
        AppTests.waitUntil(() -> main.findViewById(R.id.card_account).isShown());
    }

    private List<String> accountCard() {
        return AppTests.visibleTexts(main.findViewById(R.id.card_account));
    }

    private Activity signIn(String userName, String password) throws InterruptedException {
        // Main starts the sign-in form with request code 3; sign-up uses 7.
        return submit("Sign in", 3, ForumSignInActivity.class, userName, password);
    }

    /** Taps the row, fills in the form that it opens and hands the form's result back. */
    private Activity submit(String row, int requestCode, Class<? extends Activity> form, String userName, String password) throws InterruptedException {
        // Takes the start from main's started-for-result queue, so each call consumes exactly one
        // start.
        AppTests.clickRow(main.findViewById(R.id.card_account), row);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(3L, request.intent.getLongExtra("ARG_MODULE_ID", 0));
        // The form is built from main's intent, so it gets the same module id extra. Both forms
        // use the user_name, password and sign_in view ids.
        Activity signIn = Robolectric.buildActivity(form, request.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        // Ends on either outcome the tests expect: the form finishing, or its button being enabled
        // while it stays open.
        AppTests.waitUntil(() -> signIn.isFinishing() || signIn.findViewById(R.id.sign_in).isEnabled());
        // Passes the form's result code to main as an activity result, with no data Intent, as if
        // the form had returned.
        shadowOf(main).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        return signIn;
    }

    @Test
    public void signedOutCardOffersSignUpOnlyWhenTheForumAllowsIt() throws Exception {
        openForum();
        // Signed out, and with sign-up allowed by the server's default switches, the card shows
        // both rows.
        assertEquals(List.of("Account", "Sign in", "Sign up"), accountCard());
        AppTests.clickRow(main.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // Moves the main looper clock on by a second so delayed work runs; the progress view must
        // then be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        // With signUpEnabled off, account.config is set to null before reopening, and the next
        // assertion expects the card to follow the new switch.
        server.switches.put("signUpEnabled", "0");
        account.config = null;
        openForum();
        assertEquals(List.of("Account", "Sign in"), accountCard());
    }

    @Test
    public void signInShowsTheMembersRowsWhichOpenTheirScreens() throws Exception {
        openForum();
        // alice/wonderland is accepted by the server, and the form finishes on success.
        Activity signIn = signIn("alice", "wonderland");
        assertTrue(signIn.isFinishing());
        assertEquals("alice", app.credentialStore.getUserName(account));
        // The card changes after sign-in completes in the background, so wait for Sign out before
        // comparing the whole list.
        AppTests.waitUntil(() -> accountCard().contains("Sign out"));
        assertEquals(List.of("alice", "Messages", "Conversations", "Profile", "Sign out"), accountCard());

        View card = main.findViewById(R.id.card_account);
        AppTests.clickRow(card, "Messages");
        // Member rows start plain activities, so they are read from the application's started
        // queue, not from main's for-result queue.
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppTests.clickRow(card, "Conversations");
        assertEquals(ForumConversationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppTests.clickRow(card, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile gets both the name and alice's user id, 1.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void loadSignsInWithTheStoredCredentials() throws Exception {
        // Credentials stored before main opens are enough: the card comes up signed in without the
        // form.
        app.credentialStore.setUserName(account, "alice");
        app.credentialStore.setPassword(account, "wonderland");
        openForum();
        assertEquals(List.of("alice", "Messages", "Conversations", "Profile", "Sign out"), accountCard());
    }

    @Test
    public void refusedSignInShowsWhy() throws Exception {
        openForum();
        // Wrong password: the form stays open with the server's message, and nothing is stored in
        // either the API manager or the credential store.
        Activity signIn = signIn("alice", "looking-glass");
        assertFalse(signIn.isFinishing());
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.forumApiManager.hasCredentials());
        assertNull(app.credentialStore.getUserName(account));

        // An empty password gets its own message; main and its card are reused from the first try.
        assertFalse(signIn("alice", "").isFinishing());
        assertEquals("Enter both a user name and a password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpAddsTheMemberAndSignsThemIn() throws Exception {
        openForum();
        // The name Alice is refused with a message naming it, and the form stays open.
        assertFalse(submit("Sign up", 7, ForumSignUpActivity.class, "Alice", "secret").isFinishing());
        assertEquals("The user name Alice is taken.", ShadowToast.getTextOfLatestToast());

        // A new name succeeds; it is stored as the signed-in user, and the card switches to the
        // member rows.
        assertTrue(submit("Sign up", 7, ForumSignUpActivity.class, "dave", "secret").isFinishing());
        assertEquals("dave", app.credentialStore.getUserName(account));
        AppTests.waitUntil(() -> accountCard().contains("Sign out"));
        assertEquals(List.of("dave", "Messages", "Conversations", "Profile", "Sign out"), accountCard());
    }

    /** Opens the screen that the last tap started and waits for its lines, or the line that there are none. */
    private List<String> screen() throws Exception {
        // Takes the next start from the application's queue, so it must follow the tap that
        // started the screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // A set empty view is used as the sign that the screen has loaded. Texts come from the
        // whole content view, so either the rows or the empty line are returned.
        AppTests.waitUntil(() -> list.getEmptyView() != null);
        return AppTests.visibleTexts(screen.findViewById(android.R.id.content));
    }

    @Test
    public void listScreensShowTheForumsAnswers() throws Exception {
        // erin gets id 4. The thread belongs to alice (member 1), and the post is erin's, with
        // QUIZ in capitals.
        server.members.add(new JSONObject().put("id", 4).put("name", "erin").put("password", "x").put("avatar", ""));
        server.threads.add(new JSONObject().put("id", 3).put("title", "Friday quiz").put("memberId", 1));
        server.posts.add(new JSONObject().put("id", 5).put("threadId", 3).put("memberId", 4).put("text", "Is the QUIZ hard?"));
        // Only messages to alice (toId 1) should appear in her list, and only conversations whose
        // memberIds include 1.
        server.messages.add(new JSONObject().put("fromId", 4).put("toId", 1).put("subject", "See you"));
        server.messages.add(new JSONObject().put("fromId", 1).put("toId", 4).put("subject", "Sent by alice"));
        server.conversations.add(new JSONObject().put("title", "Quiz team").put("memberIds", new JSONArray().put(4).put(1)));
        server.conversations.add(new JSONObject().put("title", "Without alice").put("memberIds", new JSONArray().put(4)));
        openForum();
        AppTests.clickRow(main.findViewById(R.id.card_forum), "People");
        // People is open to a guest here; the list ends with the added member.
        assertEquals(List.of("alice", "bob", "carol", "erin"), screen());
        signIn("alice", "wonderland");
        AppTests.waitUntil(() -> accountCard().contains("Sign out"));
        View card = main.findViewById(R.id.card_account);
        AppTests.clickRow(card, "Messages");
        // Messages read "sender: subject". Erin's added message is listed, and the one alice sent
        // is absent.
        assertEquals(List.of("bob: Welcome to the forum", "erin: See you"), screen());
        AppTests.clickRow(card, "Conversations");
        assertEquals(List.of("Planning the spelling quiz", "Quiz team"), screen());
        AppTests.clickRow(card, "Profile");
        // Threads: 2 includes the added thread, whose memberId is 1.
        assertEquals(List.of("alice", "Threads: 2", "Posts: 2"), screen());

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Submitting from main's search view starts the search screen, which screen() opens.
        // Matching ignores case, so it hits both the thread title and the post text.
        search.setQuery("quiz", true);
        assertEquals(List.of("Friday quiz", "Is the QUIZ hard?"), screen());
        search.setQuery("zebra", true);
        assertEquals(List.of("Nothing found."), screen());

        // Clearing the server's sessions ends alice's session without the app knowing. The next
        // load shows the empty line and the expiry toast.
        server.sessions.clear();
        AppTests.clickRow(card, "Messages");
        assertEquals(List.of("Nothing found."), screen());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutAfterConfirmingEndsTheSession() throws Exception {
        openForum();
        signIn("bob", "builder");
        AppTests.waitUntil(() -> accountCard().contains("Sign out"));
        AppTests.clickRow(main.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Sign-out asks for confirmation, and only the positive button continues.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on both the card and the server, since neither changes on the UI thread's first
        // pass.
        AppTests.waitUntil(() -> accountCard().contains("Sign in") && server.sessions.isEmpty());
        assertEquals(List.of("Account", "Sign in", "Sign up"), accountCard());
        assertNull(app.credentialStore.getPassword(account));
        assertNull(account.sessionToken);
    }

    @Test
    public void searchIsForGuestsWhenAllowedOrMembersAndOpensForumSearch() throws Exception {
        // With guest search off, a signed-out user gets no search item.
        server.switches.put("guestSearchEnabled", "0");
        openForum();
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        signIn("carol", "christmas");
        AppTests.waitUntil(() -> accountCard().contains("Sign out"));
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(item.isVisible());
        // getCreatedFromResId shows which drawable the icon was made from.
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(item.getIcon()).getCreatedFromResId());
        // The item is expanded before the query is submitted. The search starts as a plain
        // activity carrying the module id and the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("phrasal verbs", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(3L, search.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("phrasal verbs", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void forumCardListsPeopleUnlessHiddenAndStatistics() throws Exception {
        openForum();
        View card = main.findViewById(R.id.card_forum);
        assertEquals(List.of("Forum", "People", "Statistics"), AppTests.visibleTexts(card));
        AppTests.clickRow(card, "People");
        assertEquals(ForumPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppTests.clickRow(card, "Statistics");
        Intent statistics = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(3L, statistics.getLongExtra("ARG_MODULE_ID", 0));

        // peopleHidden removes the People row once the config is dropped and main reopened;
        // Statistics stays.
        server.switches.put("peopleHidden", "1");
        account.config = null;
        openForum();
        assertEquals(List.of("Forum", "Statistics"), AppTests.visibleTexts(main.findViewById(R.id.card_forum)));
    }

    @Test
    public void darkThemePicksTheDarkLayouts() throws Exception {
        // ThemeManager returns DARK only for the exact string DARK. Setting it before main opens
        // picks the dark layouts, which this test checks through the header title colour.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        openForum();
        TextView title = (TextView) main.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
    }
}
