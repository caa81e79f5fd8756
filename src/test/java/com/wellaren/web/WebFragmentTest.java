/*
 * Drives the web module screen under Robolectric. Each test builds MainActivity and opens a module
 * from the list by its title. It then reaches the fragment through its WebView's shadow: it fires
 * the client callbacks by hand and reads back loaded URLs, started intents, toasts, menus and
 * download requests. open() fills the shared fields that tap() and the assertions use, so it must
 * run first, and again after the activity is recreated.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.english.learn.english_vocabulary.R;
import com.wellaren.AppTests;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The web module screen, opened from the module list: "Dictionary" is a Link, "Word of the day" HTML. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * The page the Dictionary module is expected to load; the refresh-after-error and sign-in
     * tests expect a reload to come back to it.
     */
    private static final String LINK = "https://en.wiktionary.org/wiki/serendipity";
    private ApplicationContext app;
    /**
     * Set by open(); a later open() replaces them, while recreate() leaves them pointing at the
     * old activity and view.
     */
    private MainActivity main;
    private WebView web;
    private ShadowWebView shadowWeb;

    @Before
    public void setUp() {
        // The cast holds only while the manifest's application class is ApplicationContext;
        // otherwise every test fails here with ClassCastException.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> open(String title) {
        // setup() runs create, start, postCreate, resume and visible, so the menu and views exist
        // before a module is opened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppTests.openModule(main, title);
        // Looked up after the module opens, so the view and its shadow belong to the screen just
        // shown.
        web = main.findViewById(R.id.web);
        shadowWeb = shadowOf(web);
        return controller;
    }

    /** The page has finished loading, then the user taps a link to the URL. */
    private Intent tap(String url) {
        // Repeated before every tap, so no URL is offered while the page still counts as loading.
        shadowWeb.getWebViewClient().onPageFinished(web, "http://example.com/");
        // The URL is the failure message, so a link that is not taken over is named in the report.
        assertTrue(url, shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Robolectric removes the intent it returns and gives null when nothing was started; the
        // repeated market link relies on that.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertIntent(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static void assertStarts(Intent intent, Class<? extends Activity> activity, String url) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // The extra is null for audio, whose URL goes to the media manager instead.
        assertEquals(url, intent.getStringExtra("URL"));
    }

    @Test
    public void linkLoadsWithAcceptLanguageAndHtmlUnderTheBaseUrl() {
        ActivityController<MainActivity> controller = open("Dictionary");
        assertEquals(LINK, shadowWeb.getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowWeb.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("EnglishVocabulary/1.0 (Android)", web.getSettings().getUserAgentString());
        // Exactly one open is counted for this single opening of the module.
        assertEquals(1, app.getSharedPreferences("module_opens", Context.MODE_PRIVATE).getInt("9b3d7e10-dictionary", 0));
        // After recreation the new WebView has no URL loaded. Reading it through controller.get()
        // is needed because main still refers to the destroyed activity.
        controller.recreate();
        AppTests.idle();
        assertNull(shadowOf((WebView) controller.get().findViewById(R.id.web)).getLastLoadedUrl());
        controller.get().onSupportNavigateUp();
        AppTests.idle();
        assertTrue(controller.get().findViewById(R.id.module_list).isShown());

        open("Word of the day");
        // HTML modules go through loadDataWithBaseURL, not loadUrl, so links in them resolve
        // against this base.
        assertEquals("http://wellaren_base", shadowWeb.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("Serendipity"));
        // The page's own title is not reported here, so the bar keeps the app's name.
        assertEquals("English Vocabulary", main.getSupportActionBar().getTitle());
    }

    @Test
    public void menuFollowsNavigationAndRefreshAfterAnErrorReloadsTheModule() {
        open("Dictionary");
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());

        shadowWeb.getWebViewClient().onPageStarted(web, LINK, null);
        AppTests.idle();
        // A started page shows cancel; once the page finishes, cancel is hidden again.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_cancel).isVisible());
        // Two history entries make canGoBack true, which is what lets the backward item appear
        // after the finish.
        shadowWeb.pushEntryToHistory(LINK);
        shadowWeb.pushEntryToHistory("https://en.wiktionary.org/wiki/luck");
        shadowWeb.getWebViewClient().onPageFinished(web, LINK);
        AppTests.idle();
        menu = shadowOf(main).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_backward);
        assertEquals(1, shadowWeb.getGoBackInvocations());

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, shadowWeb.getReloadInvocations());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The description becomes a toast, and an error
        // page replaces the content.
        shadowWeb.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", LINK);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("Page not found"));
        // This overwrites the last loaded URL, so the next check passes only if refresh loads LINK
        // anew; the unchanged reload count shows reload() was not used.
        web.loadUrl("about:blank");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        assertEquals(LINK, shadowWeb.getLastLoadedUrl());
        assertEquals(1, shadowWeb.getReloadInvocations());
    }

    @Test
    public void linksAreRoutedByTheirKind() {
        open("Word of the day");
        // As on Android 5 and 6, an activity start outside an activity must ask for a new task.
        app.getApplicationInfo().targetSdkVersion = 23;
        assertIntent(tap("http://example.com/latest.rss"), Intent.ACTION_VIEW, "http://example.com/latest.rss");
        // A protocol-relative link gets http: in front before it is opened outside the app.
        assertIntent(tap("//redirect.disqus.com/url?u=x"), Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x");
        assertIntent(tap("market://details?id=org.example"), Intent.ACTION_VIEW, "market://details?id=org.example");
        // The second tap on the same market link is still taken over, but nothing is started.
        assertNull(tap("market://details?id=org.example"));
        Intent youtube = tap("wellaren.youtube:abc123");
        // The youtube form is rewritten to vnd.youtube, and the id after the colon also goes into
        // the VIDEO_ID extra.
        assertIntent(youtube, Intent.ACTION_VIEW, "vnd.youtube:abc123");
        assertEquals("abc123", youtube.getStringExtra("VIDEO_ID"));
        assertStarts(tap("wellaren.video:http://example.com/v.mp4"), ExoMediaPlayerActivity.class, "http://example.com/v.mp4");
        // Audio opens the player with no URL extra; the URL and the audio flag are handed to
        // app.mediaManager instead.
        assertStarts(tap("wellaren.audio:http://example.com/a.mp3"), MediaPlayerActivity.class, null);
        assertEquals("http://example.com/a.mp3", app.mediaManager.url);
        assertFalse(app.mediaManager.video);
        assertStarts(tap("http://wellaren_base/page.html"), WebBrowserActivity.class, "http:///page.html");
        // The wtai call form becomes a tel: view intent, while a plain tel: link only opens the
        // dialer.
        assertIntent(tap("wtai://wp/mc;5551234"), Intent.ACTION_VIEW, "tel:5551234");
        assertIntent(tap("tel:5551234"), Intent.ACTION_DIAL, "tel:5551234");
        assertIntent(tap("mailto:tutor@example.com"), Intent.ACTION_SENDTO, "mailto:tutor@example.com");
        // An image link opens the action screen, and any other http(s) link opens the in-app
        // browser.
        assertStarts(tap("http://example.com/cat.png"), WebActionActivity.class, "http://example.com/cat.png");
        assertStarts(tap("https://example.com/words"), WebBrowserActivity.class, "https://example.com/words");
        assertIntent(tap("intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end"), Intent.ACTION_VIEW,
                "market://search?q=pname:org.example.scanner");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://example.com/");
        // about:blank is left to the WebView itself.
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));

        // Unlike the earlier https tap, this one comes right after the about:blank query and is
        // loaded in place, with the same Accept-Language header as the module page.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowWeb.getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowWeb.getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void downloadsNeedTheStoragePermissionAndFollowTheWifiSetting() {
        open("Word of the day");
        // Without the storage permission the download is not queued; the fragment asks for the
        // permission with request code 123.
        shadowWeb.getDownloadListener().onDownloadStart("http://example.com/list.pdf", "", "", "application/pdf", 10);
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowWeb.getDownloadListener().onDownloadStart("http://example.com/list.pdf", "", "", "application/pdf", 10);
        assertEquals("Downloading: list.pdf", ShadowToast.getTextOfLatestToast());
        // Set after the first download and before the link, so the two requests show the setting
        // read at different times.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_over_wifi_only", true).commit();
        tap("http://example.com/words.zip");
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest listener = shadowOf(downloads.getRequest(0));
        // Request 0 is the listener's file, queued while wifi-only was off, so both network types
        // are allowed.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, listener.getAllowedNetworkTypes());
        assertTrue(listener.getDestination().getPath().endsWith("/list.pdf"));
        ShadowDownloadManager.ShadowRequest link = shadowOf(downloads.getRequest(1));
        assertEquals(DownloadManager.Request.NETWORK_WIFI, link.getAllowedNetworkTypes());
        // No type is passed with the tapped link, so application/zip is taken from the .zip name.
        assertEquals("application/zip", link.getMimeType());
    }

    @Test
    public void scriptBridgeToastsAndGivesTheTheme() {
        open("Word of the day");
        // The page reaches this object under the name WellaRen.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowWeb.getJavascriptInterface("WellaRen");
        bridge.showToast("Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        // With fresh preferences the theme reported to pages is LIGHT.
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void chosenFileReachesThePagesCallback() {
        open("Word of the day");
        // An array holds the result because the anonymous callback can only capture an effectively
        // final variable.
        final Uri[][] chosen = new Uri[1][];
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        // Returning true means the fragment keeps the callback and answers it later; the chooser
        // parameters are null here.
        assertTrue(chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(app.getCacheDir(), "essay.txt");
        // The picked file comes back through the activity's result and reaches the page's callback
        // as a one-element array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), chosen[0][0]);
    }

    @Test
    public void titleProgressAndDisqusLoginReloadTheModule() {
        open("Dictionary");
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        chrome.onReceivedTitle(web, "serendipity - Wiktionary");
        assertEquals("serendipity - Wiktionary", main.getSupportActionBar().getTitle());
        View progress = main.findViewById(R.id.web_progress);
        // The bar shows below 100 and hides at 100.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Loading the success page first makes the last loaded URL differ, so the check below
        // proves the module URL was loaded again after sign-in.
        web.loadUrl("http://disqus.com/next/login-success/");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://disqus.com/next/login-success/");
        assertEquals(LINK, shadowWeb.getLastLoadedUrl());
        assertTrue(shadowWeb.wasClearHistoryCalled());
    }
}
