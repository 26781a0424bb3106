/*
 * Shows HTML pages in a WebView, starting from the app's packaged asset folder or from a URL held
 * in a string resource, with JavaScript, DOM storage, databases, cookies and zoom turned on.
 * onCreate sets up the view and picks the first page. Two nested clients then track the current
 * URL and load state, which drive the refresh menu item and its spinner, and send links with
 * non-web schemes to other apps through intents. A page's location request may park the WebView's
 * callback in fields until onRequestPermissionsResult answers it. Lifecycle methods pause and
 * resume the WebView and cookie syncing, and save its state so a recreated activity gets its
 * history back.
 */
package com.taltatec.itzylyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltatec.itzylyrics.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html134860 extends AndromoActivity {
    /**
     * A value of -1 means the theme has not been resolved yet, so onCreate resolves it only once.
     */
    int themeId = -1;
    MenuItem refreshItem;
    WebView webView;
    /**
     * Passed to requestPermissions with request code 1. onRequestPermissionsResult only reports a
     * grant when every entry in this array was granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static ParentChecker parentHelper = new ParentChecker();
    /**
     * Holds the last URL that started loading, other than about:blank. Refresh loads it again, and
     * a load error only opens a dialog when the failing URL matches it.
     */
    private String currentUrl;
    private int pendingState = -1;
    /**
     * While this is false, sms and smsto links go to startSchemeIntent, and the browser-forwarding
     * branch of handleUrlScheme is skipped.
     */
    private boolean useCustomIntentHandling = false;
    /**
     * Set in onResume and cleared in onPause. The connection error dialog is only built while this
     * is true.
     */
    private boolean isResumed;
    /**
     * Remembered so that onCreateOptionsMenu can start the spinner when a page began loading
     * before the menu existed.
     */
    private boolean isPageLoading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and every location prompt from a page is
     * denied without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the built-in zoom, zoom support, overview mode and wide viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * The WebView's geolocation callback, held while a permission request is open. It is used
     * together with pendingLocationOrigin, and both must be non-null for
     * onRequestPermissionsResult to answer it.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html134860_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html134860_activity_title);


        // The sync manager instance has to exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // The Chrome client handles database quota and location prompts, and the WebView client
        // handles page state, errors and link routing. Both read and write this activity's fields.
        webView.setWebChromeClient(new HtmlChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Points WebView database storage at the app's own private databases directory, built from
        // the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookie settings exist only from Lollipop on, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With built-in zoom on but display controls off, pinch zoom works without the on-screen
        // zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whichever app accepts this URL and MIME type. If no app
                // accepts it, the URL is opened in a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html134860.this.webView.getContext(), url);
                }
            }
        });

        // Starts as an empty string so that a missing intent falls through to the restore or
        // default-page branch. getStringExtra may return null, which the check below also handles.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
        }
        // The extra is appended straight after "Html134860" with no separator, so it has to begin
        // with "/" to name a file inside that folder. Saved state wins over a valid extra, and a
        // valid extra wins over the default page.
        if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")
                && isWithinAssetFolder("file:///android_asset/Html134860" + navigationPage)) {
            String url = "file:///android_asset/Html134860" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Used on a fresh start when there is no extra, or when the extra fails the
            // asset-folder check.
            webView.loadUrl(getString(R.string.Html134860_webview_content));
        }

        // Requests the content banner once during creation. onDelayedAdLoad repeats the same call
        // later.
        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    // Returns true if the decoded path of the given asset URL has no parent-directory segment.
    private static boolean isWithinAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        // Splits on both forward and back slashes, so a ".." written with either separator is
        // caught.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The saved WebView state is what onCreate restores when the activity is recreated.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches both requestPermissions calls in HtmlChromeClient. Any other
        // result, or a result that arrives with no parked callback, goes to the superclass.
        if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean granted = false;
        // An empty grantResults array, which happens when the request is interrupted, counts as
        // denied. Fine and coarse location must both be granted.
        if (grantResults.length > 0) {
            boolean anyDenied = false;
            // For example, the result [GRANTED, DENIED] sets anyDenied, so location is refused
            // even though one permission was granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    anyDenied = true;
                    break;
                }
            }
            granted = !anyDenied;
        }
        // Passing false as the last argument tells the WebView not to remember this decision, so
        // the next prompt from this origin goes through the same checks again.
        pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
        // Clearing both fields keeps a later result from answering the same callback a second
        // time.
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    /**
     * Expands the refresh item's action view to show the spinner. Before the menu is created
     * refreshItem is null and nothing happens.
     */
    protected final void startRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first. Only when there is no earlier page does
        // the activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so that page callbacks can expand and collapse this item's action view later.
        refreshItem = menu.findItem(R.id.refresh);
        if (isPageLoading) {
            startRefreshSpinner();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // Loading currentUrl again is used instead of reload because, after a load error,
                // the view holds about:blank and reload would only repeat the blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears isResumed, which stops error dialogs
        // from opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Frees the WebView's resources. The null check covers the case where
            // onRenderProcessGone has already destroyed it.
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    // Calls a no-argument WebView method by reflection, ignoring any failure.
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod only finds public methods. A missing method or a failing call is
                // ignored so that the lifecycle callback still finishes.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    final class HtmlChromeClient extends WebChromeClient {
        private HtmlChromeClient() {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota request is granted at twice the estimated size. For example, an estimate
            // of 5 MB is granted a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // When both location permissions are already held, the page is allowed at once without
            // a dialog.
            if (ContextCompat.checkSelfPermission(Html134860.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Html134860.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // The callback is parked before asking, because the answer arrives later in
            // onRequestPermissionsResult or in the dialog listeners.
            pendingLocationCallback = callback;
            pendingLocationOrigin = origin;

            // The rationale dialog is shown only when the system reports that an explanation is
            // due for either permission. Otherwise the request goes straight to the system prompt.
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html134860.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Html134860.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!shouldShowRationale) {
                ActivityCompat.requestPermissions(Html134860.this, locationPermissions, 1);
                return;
            }

            String message = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK sends the system permission request, and the answer then arrives in
                    // onRequestPermissionsResult. Cancel denies the page directly.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Html134860.this, locationPermissions, 1);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            break;
                    }
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the dialog with Back or a tap outside it counts as a denial.
                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(Html134860.this);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setNegativeButton(android.R.string.cancel, clickListener)
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show();
        }
    }

    final class HtmlWebViewClient extends WebViewClient {
        /**
         * Records the last URL this client routed. When a navigation to about:blank arrives, this
         * URL is replayed.
         */
        String lastUrl = "";

        HtmlWebViewClient() {
        }

        public void onLoadResource(WebView view, String url) {
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the WebView after its renderer dies. Returning true reports the
            // crash as handled, and later activity code skips the view through its null checks.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showConnectionErrorDialog(final WebView view, String failingUrl) {
            // Only a failure of the main page opens the dialog. Errors for sub-resources such as
            // images have other URLs and are ignored here.
            if (currentUrl == null || !currentUrl.equals(failingUrl)) {
                return;
            }

            // Replaces the error page with a blank page. onPageStarted leaves currentUrl on the
            // failing page, so Retry and Refresh can still reach it.
            view.loadUrl("about:blank");
            // The page is blanked even when the activity is paused or finishing, but the dialog is
            // only shown while it is in the foreground.
            if (!isResumed || isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Html134860.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so currentUrl keeps the page to retry after an error.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            isPageLoading = true;
            startRefreshSpinner();
        }

        public void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Writes the cookies collected during this page load to storage.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clears the history once the blank page finishes, so Back leaves the activity
                // instead of returning to the failed or blank page.
                view.clearHistory();
            }
        }

        /**
         * Older overload that reports only the failing URL. Both overloads pass the URL to the
         * same dialog check.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer overload also fires for failed sub-resources. The currentUrl comparison in
            // showConnectionErrorDialog filters those out.
            String failingUrl = request.getUrl().toString();
            showConnectionErrorDialog(view, failingUrl);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl is set to it.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlScheme(view, Uri.parse(url));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Returns true if an app accepted the intent. On failure it shows the given message unless
         * the resource ID is 0. The callers ignore the result and still report the link as
         * handled.
         */
        private boolean startActivityForUri(String action, Uri uri, int errorMessageResId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the sms or smsto intent with IntentUtils.createSmsIntent and shows a generic "no
         * app" message if the intent cannot start.
         */
        private boolean startSchemeIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link was handled here and the WebView must not load it, and false
         * to let the WebView load it. The checks run in order: app URIs, then tel, sms and smsto,
         * mailto, geo, market and vnd.youtube, then the optional browser forwarding, and last
         * ordinary URLs.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            if (UrlUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openAndromoUri(Html134860.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                // The link is consumed even when opening fails, so the WebView never tries to load
                // the app-specific URI.
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                Uri callUri = UriIntentBuilder.buildUri(UrlUtils.toDialUri(uri), 5432);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                startActivityForUri(Intent.ACTION_DIAL, callUri, R.string.dialer_not_available);
                return true;
            }

            if (!useCustomIntentHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startSchemeIntent(UriIntentBuilder.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, UriIntentBuilder.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, UriIntentBuilder.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, UriIntentBuilder.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, UriIntentBuilder.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (useCustomIntentHandling) {
                Uri openUri = null;
                String openUrlString = null;
                try {
                    // Web URIs are left for the WebView to load, even while browser forwarding is
                    // on.
                    if (UrlUtils.isWebUri(uri)) {
                        lastUrl = urlString;
                        return false;
                    }
                    // A non-web URI is converted to a browsable form and opened outside the
                    // WebView. A missing browser only produces a message.
                    openUri = UriIntentBuilder.toBrowsableUri(uri);
                    openUrlString = openUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), openUrlString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = openUrlString;
                    return true;
                } catch (Exception e) {
                    // The message names the best URL known at the point of failure. If
                    // toBrowsableUri threw, openUri is still null and the original URI is shown.
                    if (UrlUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.sanitizeForDisplay(UrlUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    } else if (openUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(openUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = openUrlString;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    }
                    return true;
                }
            }

            // This asset URL is left for the WebView to load, and lastUrl is not updated for it.
            if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            if (!"about:blank".equalsIgnoreCase(urlString)) {
                // Any other URL is recorded and loaded normally by the WebView.
                lastUrl = urlString;
                return false;
            } else {
                // On about:blank, re-dispatch the last special-scheme URL or reload the last page.
                boolean hasSpecialScheme = false;
                Uri lastUrlUri = Uri.parse(lastUrl);
                if (lastUrlUri != null) {
                    String lastScheme = lastUrlUri.getScheme();
                    // This scheme list repeats the special branches above, so a replayed link goes
                    // back to the same handler it used the first time.
                    hasSpecialScheme = "andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme);
                }

                if (hasSpecialScheme) {
                    // The replayed URI is not about:blank, so this call cannot reach this branch
                    // again.
                    handleUrlScheme(view, lastUrlUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
        }
    }
}
