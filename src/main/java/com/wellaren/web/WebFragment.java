/*
 * Hosts one module's web content in a WebView. onCreate looks up the module and its Web record
 * from the "ModuleId" argument, and onViewCreated configures the WebView and loads the record's
 * data either as a URL (type "Link") or as inline HTML under baseUrl. AppWebViewClient routes each
 * navigation, sending special schemes, media, downloads and many http links to other activities or
 * apps. AppWebChromeClient feeds the progress bar, the action bar title and the file-chooser
 * callbacks. The fields atStart, navigated and lastUrl are shared by both clients and onResume,
 * and they drive which toolbar items onPrepareOptionsMenu shows; file picks come back through
 * onActivityResult under request code 1, which must match the code the chooser methods start with.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.helper.ThemeType;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHeaders;
import com.wellaren.util.FilePathResolver;
import com.wellaren.util.MimeTypes;
import com.english.learn.english_vocabulary.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public final class WebFragment extends Fragment {
    private ApplicationContext appContext;
    /**
     * Module looked up by moduleId; only its GUID is used here, for tracking in onViewCreated.
     */
    private com.wellaren.data.Module module;
    private Long moduleId;
    private WebView webView;

    /**
     * Content record for the module: getType() "Link" means getData() is a URL to load, and any
     * other type means getData() is an HTML string loaded under baseUrl. It is read again by
     * refresh, loadContent and onPrepareOptionsMenu.
     */
    private Web web;

    /**
     * Pending file-chooser callbacks: the legacy one takes a single Uri, the Lollipop one an
     * array. AppWebChromeClient sets them, and onActivityResult answers and clears them.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageLollipop;
    private ProgressBar progressBar;

    /**
     * Last URL passed through shouldOverrideUrlLoading's routing, used to swallow an immediate
     * repeat of the same request. onResume clears it, and so does onPageStarted for a different
     * URL.
     */
    private String lastUrl;

    /**
     * Base URL for inline HTML content; shouldOverrideUrlLoading catches links carrying this
     * prefix and opens them in WebBrowserActivity, and onPageStarted stops early for this exact
     * URL.
     */
    private String baseUrl = "http://wellaren_base";

    /**
     * Cleared when a load starts or a URL is intercepted, and set again in onPageFinished only
     * when navigated is false, so it is true while the WebView sits on a finished page;
     * onPrepareOptionsMenu then shows refresh rather than cancel.
     */
    boolean atStart = true;

    /**
     * Set in shouldOverrideUrlLoading when a URL is intercepted while atStart is already false,
     * that is, a second navigation before the page finished. While true, any URL not caught by the
     * earlier scheme checks loads inside this WebView; onPageFinished clears it without setting
     * atStart, so one more finished page is needed to return the menu to idle.
     */
    boolean navigated = false;
    /**
     * Set by onReceivedError after it replaces the page with a generated error page; refresh then
     * loads the original content again instead of reloading that error page.
     */
    private boolean errorOccurred;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = ((ApplicationContext) getActivity().getApplicationContext());
        moduleId = getArguments().getLong("ModuleId");
        web = appContext.moduleRepository.getWebByModuleId(moduleId);
        module = appContext.moduleRepository.getModuleById(moduleId);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(com.firebase.ui.auth.R.string.app_name);

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // so the back, forward, cancel and refresh items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied; the
        // layout must contain the web_progress and web views that onViewCreated looks up.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        // All view setup sits in one try, so a failure is reported instead of crashing; a failure
        // partway leaves the WebView partly configured and skips the loading and tracking steps
        // after it.
        try {
            // get progressbar
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // Matches the 0 to 100 range of the values WebChromeClient.onProgressChanged delivers.
            progressBar.setMax(100);

            // get web
            this.webView = (WebView) view.findViewById(R.id.web);

            // set Html5 storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
                webView.getSettings().setDomStorageEnabled(true);

            // configure settings
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            // JavaScript is on so page script can reach the WellaRen bridge added below;
            // script-opened windows, multiple windows, plugins, geolocation and zoom are all
            // turned off around it.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);

            // hide zoom controls
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.getSettings().setDisplayZoomControls(false);

            // With wide viewport off, pages are laid out at the WebView's own width rather than a
            // width from a viewport meta tag.
            webView.getSettings().setUseWideViewPort(false);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The chrome client needs the hosting activity to be an AppCompatActivity; it only
            // takes the application context from it.
            webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new AppWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);

            // Requests focus for the WebView on touch down or up so the page can take key input
            // after a tap; returning false still lets the WebView handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // set listeners
            webView.setDownloadListener(new DownloadListener() {
                // Before Gingerbread there is no DownloadManager, so the URL goes to whatever app
                // handles ACTION_VIEW. Otherwise the file is enqueued only when storage write
                // permission is already held; without it, permission is requested with code 123
                // and this download is not queued, so the user has to start it again.
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent myIntent = new Intent(
                                android.content.Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    } else {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            // Runs before getFileUri so the destination folder exists; the file
                            // name is derived from the URL and the MIME type.
                            appContext.downloadHelper.prepareDownloadFolder();
                            DownloadManager dm = (DownloadManager) appContext
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request mDmRequest = new DownloadManager.Request(Uri.parse(url));
                            String filename = appContext.downloadHelper.getFileName(null, url, mimetype);
                            mDmRequest.setDestinationUri(appContext.downloadHelper.getFileUri(filename));
                            // API 11 added notification visibility; older versions only have the
                            // running-notification flag.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                mDmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            else
                                mDmRequest.setShowRunningNotification(true);

                            // Change to use wifi only or wifi or mobile
                            if (appContext.preferences.isDownloadOverWifiOnly())
                                mDmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                mDmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                            // Roaming is never allowed, whatever the Wi-Fi preference says.
                            mDmRequest.setAllowedOverRoaming(false);
                            mDmRequest.setTitle(filename);
                            mDmRequest.setDescription(url);
                            mDmRequest.setMimeType(mimetype);
                            // The id that enqueue returns is not kept, so this class does not
                            // follow the download after queuing it.
                            dm.enqueue(mDmRequest);
                            Toast.makeText(
                                    appContext,
                                    getString(R.string.downloading)
                                            + ": " + filename, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, perms);
                        }
                    }
                }
            });

            // Page script sees this object as "WellaRen", from API 17 on, where only methods
            // marked @JavascriptInterface can be called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");


            // accept third party cookies
            try {
                // CookieSyncManager must be created before its getInstance() can be used for sync.
                // On Lollipop and later third-party cookies are accepted per WebView. A failure
                // here is only reported, so loading continues.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.setAcceptThirdPartyCookies(webView, true);
                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

            // On recreation the back/forward list and current page saved by onSaveInstanceState
            // are restored instead of reloading. On a fresh start a Link gets an Accept-Language
            // header built from the app locale, and any other type is loaded as inline HTML under
            // baseUrl.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                errorOccurred = false;
            }


            // Tracking runs on every view creation, restores included, keyed by the module's GUID.
            appContext.moduleTracker.track(module.getGuid());

        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }


    }


    /**
     * Object exposed to page script as WellaRen. From API 17 only the two annotated methods are
     * callable, and WebView calls them on its own background thread, not the UI thread.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Returns the current theme's primary background colour string so page script can read
            // the app's theme colour.
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // webView stays null if view setup failed before it was assigned.
        if (webView == null) return;
        // From Honeycomb WebView.onPause is public; on older versions the same method is looked up
        // and invoked by reflection, and any failure there is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onPause();
        else {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        // Clearing lastUrl lets the first link tapped after returning be handled even if it is the
        // same link that opened another screen, which the repeat guard would otherwise swallow.
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // show back button on actionbar
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled item invalidates the menu so onPrepareOptionsMenu recomputes back,
            // forward and refresh visibility; super's result is returned for every item, handled
            // or not.
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error the WebView shows the generated error page, so reload() would
                // only redraw it; instead the original content is loaded again and the flag is
                // cleared. Without an error, a Link is reloaded in place and inline HTML is loaded
                // again from web.getData().
                if (errorOccurred) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    errorOccurred = false;
                } else {
                    if (web.getType().equals("Link"))
                        webView.reload();
                    else
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu must contain the four item ids that onPrepareOptionsMenu looks up.
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // update icon state
        if ((webView == null) || !webView.canGoBack())
            menu.findItem(R.id.menu_backward).setVisible(false);
        else
            menu.findItem(R.id.menu_backward).setVisible(true);

        // update icon state
        if ((webView == null) || !webView.canGoForward())
            menu.findItem(R.id.menu_forward).setVisible(false);
        else
            menu.findItem(R.id.menu_forward).setVisible(true);

        // update refresh state
        if (atStart && !navigated) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        // update icon color
        MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
        MenuItem stopMenu = menu.findItem(R.id.menu_cancel);
        MenuItem forwardMenu = menu.findItem(R.id.menu_forward);
        MenuItem backMenu = menu.findItem(R.id.menu_backward);

        // The DARK theme style gets the white and holo_dark drawables; every other style gets the
        // black and holo_light ones.
        if (appContext.themeManager.getThemeStyle() == ThemeType.Style.DARK) {
            refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            stopMenu.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_dark_navigation_forward);
            backMenu.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            stopMenu.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_light_navigation_forward);
            backMenu.setIcon(R.drawable.holo_light_navigation_back);
        }

        // hide refresh button for html strings
        if (web.getType().equals("Link"))
            refreshMenu.setVisible(true);
        else
            refreshMenu.setVisible(false);


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Assumes webView was set up; this saved state is what onViewCreated restores when
        // savedInstanceState is non-null.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, the code every chooser method in AppWebChromeClient uses, is
        // handled. A picked content Uri is turned into a file path by FilePathResolver and passed
        // back as a file Uri. A cancel or empty result sends null, which WebView needs in order to
        // end the pending chooser. Both callbacks are cleared afterwards, so the next chooser
        // starts clean.
        if (requestCode == 1) {
            if (uploadMessage != null) {
                // Example: RESULT_CANCELED with any intent, or RESULT_OK with a null intent, both
                // give null here.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = FilePathResolver.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(uri);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            }

            if (uploadMessageLollipop != null) {
                Uri result2 = ((intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData());
                if (result2 != null) {
                    String path = FilePathResolver.getPath(getActivity(), result2);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessageLollipop.onReceiveValue(new Uri[]{uri});
                } else {
                    uploadMessageLollipop.onReceiveValue(null);
                }
            }
            uploadMessage = null;
            uploadMessageLollipop = null;
        }
    }


    /**
     * Chrome client that routes file-chooser requests into the fragment's upload fields, drives
     * the progress bar and copies page titles into the action bar. Its own appContext field hides
     * the fragment's field of the same name, though both come from getApplicationContext().
     */
    final class AppWebChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        private android.support.v7.app.AppCompatActivity activity;
        /**
         * Created lazily by getVideoLoadingProgressView and then reused.
         */
        private ProgressBar progressView;
        private ApplicationContext appContext;

        public AppWebChromeClient(final AppCompatActivity activity) {
            this.activity = activity;
            appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        // file chooser variants called by older WebView versions
        public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Stores the single-Uri callback for onActivityResult and opens a chooser for any
            // openable file under request code 1.
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // Same as the one-argument form; acceptType is ignored, so any file type is offered,
            // and the raw ValueCallback is stored unchecked in the Uri-typed field.
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Same again; both acceptType and capture are ignored.
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

        }

        /**
         * Lollipop and later path. Storing the callback and returning true tells WebView the
         * fragment will answer it, which onActivityResult does with a one-element array or null.
         * fileChooserParams, including accepted types and multiple selection, is not consulted.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageLollipop = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            startActivityForResult(
                    Intent.createChooser(contentSelectionIntent, "File Chooser"),
                    1);
            return true;
        }

        @Override
        public final View getVideoLoadingProgressView() {
            // Built once with the application context and returned again for later videos.
            if (progressView == null) {
                progressView = new ProgressBar(appContext);
            }
            return progressView;
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            // Example: progress 40 shows the bar at 40; 100 hides it and resets it to 0 so the
            // next load starts from empty.
            if (progress < 100) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public final void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);

            // Empty titles are skipped so the current title stays; an error such as a missing
            // activity after detaching is reported rather than thrown.
            try {
                // set module title
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

        }

    }

    /**
     * Client that decides where each navigation goes, shows a generated error page on failure, and
     * keeps atStart, navigated and lastUrl current for the menu.
     */
    final class AppWebViewClient extends WebViewClient {
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error description as a toast, flags errorOccurred for the refresh item,
            // and replaces the page with a self-contained HTML error page built from the
            // page_not_found strings and loaded under baseUrl.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            errorOccurred = true;
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                            + getString(R.string.page_not_found)
                            + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
                            + getString(R.string.page_not_found) + "</h1> <br /> <p>"
                            + getString(R.string.page_not_found_desc)
                            + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Example: the first URL intercepted after a page finished only clears atStart; a
            // second one before the next page finishes finds atStart false and sets navigated.
            if (!atStart) navigated = true;
            atStart = false;

            // Returning true keeps the WebView on its current page and opens nothing for this URL.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed URLs go to whatever external app handles ACTION_VIEW for them.
            if (url.endsWith("/latest.rss")) {
                Intent myIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
                return true;
            }

            // comment and share links are opened outside the app
            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") ||
                    url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/") ||
                    url.startsWith("http://docs.disqus.com/kb")) {

                String externalUrl = url.startsWith("//") ? "http:" + url : url;
                Intent myIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(myIntent);
                return true;
            }

            if (url == null)
                return false;

            // ignore a repeated request for the same url
            if ((lastUrl != null) && lastUrl.equals(url))
                return true;

            // Recorded before any routing, so a second identical request is swallowed, even if the
            // first attempt failed, until onPageStarted sees a different URL or onResume clears
            // it.
            lastUrl = url;


            // Shared by the intent-scheme path and the final ACTION_VIEW fallback below.
            Intent intent;
            try {
                // The inner try catches failures in the scheme handling and falls through to a
                // plain ACTION_VIEW of the URL; the outer try catches a failure of that fallback
                // and leaves the URL to the WebView by returning false.
                try {
                    // market url
                    if (url != null && url.startsWith("market://")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    }

                    // wellaren.youtube url
                    try {
                        if (url.startsWith("wellaren.youtube:")) {
                            // An ID must follow the prefix. For example, "wellaren.youtube:abc"
                            // opens "vnd.youtube:abc". A bare "wellaren.youtube:" falls through to
                            // later checks.
                            if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                                String videoId = url.substring("wellaren.youtube:".length());
                                Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("vnd.youtube:" + videoId));
                                myIntent.putExtra("VIDEO_ID", videoId);
                                startActivity(myIntent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // wellaren.video url
                    try {
                        if (url.startsWith("wellaren.video:")) {
                            String videoUrl = url.replace("wellaren.video:", "");
                            try {
                                Intent intent2 = new Intent(appContext, ExoMediaPlayerActivity.class);
                                intent2.putExtra("URL", videoUrl);
                                startActivity(intent2);
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // wellaren.audio url
                    try {
                        if (url.startsWith("wellaren.audio:")) {
                            // The shared mediaManager gets the audio URL as both arguments and is
                            // marked non-video before MediaPlayerActivity starts; no URL extra is
                            // passed, so the source lives only in mediaManager.
                            String audioUrl = url.replace("wellaren.audio:", "");
                            try {
                                appContext.mediaManager.setSource(audioUrl, audioUrl);
                                appContext.mediaManager.setVideo(false);
                                Intent intent2 = new Intent(getActivity(), MediaPlayerActivity.class);
                                startActivity(intent2);
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }

                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // base url
                    try {
                        // internal browser
                        if (url.startsWith("http://wellaren_base")) {
                            Intent intent2 = new Intent(getActivity(),
                                    WebBrowserActivity.class);
                            intent2.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                            getActivity().startActivity(intent2);

                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }

                    // telephone number
                    try {
                        if (url.startsWith("wtai://wp/")) {
                            if (url.startsWith("wtai://wp/mc;")) {
                                // number
                                final String number = url.substring(13);
                                Intent dialIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                                startActivity(dialIntent2);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    // Telephone number which starts with tel:
                    try {
                        if (url.startsWith("tel:")) {
                            // ACTION_DIAL only fills in the dialer; the user still places the
                            // call.
                            final Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(dial);
                            return true;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    // about:blank
                    if (url.startsWith("about:")) {
                        // leave within webview
                        return false;
                    }

                    // Email
                    if (url.startsWith("mailto:")) {
                        // ACTION_SENDTO with the mailto URI hands the address to an email app.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse(url));
                        startActivity(mailIntent);
                        return true;
                    }

                    // Once navigated is set, any URL not caught above loads inside this WebView
                    // with the Accept-Language header. Returning true stops WebView's own load of
                    // the same URL, which would go out without that header.
                    if (navigated) {
                        // leave within webview
                        try {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
                            view.loadUrl(url, extraHeaders);

                            return true;
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                        }
                    }


                    // For http and https the MIME type is guessed from the URL alone. Video, audio
                    // and image types open WebActionActivity; application types other than XHTML
                    // are downloaded from Gingerbread on; everything else, including an unknown
                    // type, opens in WebBrowserActivity. Example: a type of application/pdf is
                    // downloaded, while text/html goes to the browser activity.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        final String mimeType = MimeTypes.getMimeType(url);
                        if (mimeType != null && (mimeType.contains("video")
                                || mimeType.contains("audio") || mimeType.contains("image"))) {

                            Intent i = new Intent(getActivity(), WebActionActivity.class);
                            i.putExtra("URL", url);
                            getActivity().startActivity(i);
                        } else {
                            if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml")
                                    && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // Same permission rule as onDownloadStart, except the download
                                // service comes from the activity rather than the application
                                // context.
                                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                    appContext.downloadHelper.prepareDownloadFolder();
                                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request mDmRequest = new DownloadManager.Request(Uri.parse(url));
                                    String filename = appContext.downloadHelper.getFileName(null, url, mimeType);
                                    mDmRequest.setDestinationUri(appContext.downloadHelper.getFileUri(filename));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        mDmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    else
                                        mDmRequest.setShowRunningNotification(true);

                                    // Change to use wifi only or wifi or mobile
                                    if (appContext.preferences.isDownloadOverWifiOnly())
                                        mDmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                    else
                                        mDmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                                    mDmRequest.setAllowedOverRoaming(false);
                                    mDmRequest.setTitle(filename);
                                    mDmRequest.setDescription(url);
                                    mDmRequest.setMimeType(mimeType);
                                    dm.enqueue(mDmRequest);
                                    Toast.makeText(
                                            appContext,
                                            getString(R.string.downloading)
                                                    + ": " + filename, Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    EasyPermissions.requestPermissions(getActivity(), 123, perms);
                                }
                            } else {
                                Intent i = new Intent(getActivity(), WebBrowserActivity.class);
                                i.putExtra("URL", url);
                                getActivity().startActivity(i);
                            }
                        }
                        // Every http and https URL that reaches this block returns true, so the
                        // WebView itself never loads it on this path.
                        return true;
                    }

                    try {
                        // Other schemes are parsed as intent URIs; the parser also accepts plain
                        // URIs, and one it cannot parse is left to the WebView.
                        intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": "
                                + ex.getMessage());
                        return false;
                    }

                    try {
                        // If no activity can handle the intent but it names a package, the store
                        // is searched for that package instead.
                        if (appContext.getPackageManager().resolveActivity(
                                intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://search?q=pname:"
                                                + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                        return false;
                    }

                    if (intent != null) {
                        // Forcing the browsable category and clearing any explicit component
                        // limits the launch to activities that accept links from a browser.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // a selector could redirect the intent to a non-browsable component
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                            intent.setSelector(null);
                    }

                    try {
                        // startActivityIfNeeded returns false when the current activity should
                        // handle the intent itself; nothing is started then, and the code falls
                        // through to the plain view intent.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                        // otherwise fall back to a plain view intent
                    } catch (ActivityNotFoundException ex) {
                        ErrorReporter.report(ex);
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                }

                // Fallback after failures above or a false from startActivityIfNeeded. It throws
                // ActivityNotFoundException if nothing handles the URL, and the outer catch then
                // returns false.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;

            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        /**
         * Loads the module's original content the same way onViewCreated does; errors are only
         * reported.
         */
        private void loadContent(final WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Any started load puts the menu into its loading state, with cancel shown.
            atStart = false;
            // Another page, such as the one gone back to, clears the duplicate guard.
            if (!url.equals(lastUrl)) lastUrl = null;

            // update option menu
            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();

            // A start at exactly the base URL needs none of the handling below.
            if (url.equals("http://wellaren_base")) return;

            if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            }

            // This part of the code around this line is for disqus compatbility, logging in/out for disqus.
            if (url.startsWith("http://disqus.com/_ax/google/complete/") ||
                    url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // Trace: a single navigation leaves navigated false, so atStart becomes true and the
            // menu is invalidated back to idle. With navigated set, atStart stays false and
            // navigated is cleared without an invalidate, so the next finished page is the one
            // that returns the menu to idle.
            if (!navigated) atStart = true;

            if ((!atStart) || navigated) {
                navigated = false;
            } else {
                // update option menu
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            }

            // After logout, the module content is loaded again and the history cleared, so back
            // cannot return to the comment-service pages.
            if (url.startsWith("http://disqus.com/logout")) {
                // clear all cookies on logout
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();
                return;
            }

            // Sign-in completion pages are handled like logout but keep their cookies, so the
            // comment-service session stays signed in.
            if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                loadContent(view);
                webView.clearHistory();
                return;
            }
        }
    }
}
