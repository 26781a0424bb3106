/*
 * Shows one WebView screen that loads a bundled or configured HTML page and decides, link by link,
 * whether the page or another app opens it. onCreate sets up the WebView, attaches
 * PageWebViewClient and PageChromeClient, and picks the first page from the launching intent,
 * saved state or a string resource. PageWebViewClient keeps currentUrl and lastUrl up to date,
 * drives the refresh menu item as a loading indicator, sends tel, mailto, geo, market and
 * vnd.youtube links (and sms links while externalHandlers is false) out as intents, and offers a
 * retry dialog when the current page fails. PageChromeClient answers geolocation prompts, holding
 * the callback in pendingGeoCallback until onRequestPermissionsResult supplies the answer. The
 * lifecycle methods pause, resume and destroy the WebView and start or stop cookie syncing.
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

/**
 * Both inner clients read and write this activity's WebView and the flags declared below, so their
 * behaviour depends on the lifecycle methods further down.
 */
public class Html134859 extends AndromoActivity
{
    // ===================================================================================================================================
    // Private Classes
    // ===================================================================================================================================
    final private class PageWebViewClient extends WebViewClient
    {
        /**
         * Holds the most recent URL this client made a decision about, including links sent to
         * other apps; the about:blank branch of handleUrl replays it.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Called when the WebView render process crashes or is killed. Returning true keeps
            // the app's own process alive; the dead WebView is destroyed and released.
            if (webView != null)
            {
                // Setting the field to null makes the null checks in onKeyDown,
                // onOptionsItemSelected, onSaveInstanceState, onDestroy and invokeWebView skip the
                // released view.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Errors for subresources or older navigations carry a URL different from currentUrl and
         * are ignored. On a match the failed page is replaced by about:blank, which onPageStarted
         * does not store in currentUrl, so Retry and the refresh item still reload the original
         * address.
         */
        private void showRetryDialog(final WebView webView, final String failingUrl)
        {
            // Only display the retry dialog if the failed url matches the last
            // URL that the app requested.
            if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
                // Loading about:blank hides the WebView's own error page, and onPageFinished then
                // clears history so the blank page is not a back-stack entry.
                webView.loadUrl("about:blank");

                // only display the dialog if the app is currently "resumed".
                if (resumed && !isFinishing())
                {
                    // Show an error dialog box like normal
                    AlertDialog.Builder adb = new AlertDialog.Builder(Html134859.this);
                    adb.setTitle("No Internet connection");
                    adb.setMessage("Please check your connection and try again.");
                    adb.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // currentUrl is read when the button is clicked, not when the dialog
                            // was built, so a navigation started in between is the one that gets
                            // reloaded.
                            if (currentUrl != null) {
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                }
            }
        }

        /**
         * Every page start except about:blank becomes currentUrl. pageLoading lets
         * onCreateOptionsMenu expand the indicator again if the menu is built while a load is
         * running.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Collapsing the refresh action view ends the loading indicator that
            // showLoadingIndicator expanded.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            // Writes cookies from memory to storage after each finished page; syncing itself is
            // started and stopped in onResume and onPause.
            CookieSyncManager.getInstance().sync();

            // With history cleared, canGoBack is false, so onKeyDown lets the back key leave the
            // screen instead of stepping onto the blank placeholder.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * This callback reports only the failing URL string; like the request-based overload, it
         * hands the check to showRetryDialog.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            showRetryDialog(view, failingUrl);
        }

        /**
         * This overload also fires for failed subresources, and showRetryDialog filters them out
         * by comparing with currentUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Returning the base result leaves every request to the WebView's normal loading.
         */
        @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * A null or empty URL is consumed: returning true stops the WebView from loading it, and
         * lastUrl records it as given.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Receives an already parsed Uri, so it skips the empty-string check that the String
         * overload does before calling handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Stores the target in lastUrl before launching, so a later about:blank navigation can
         * dispatch it again. Any exception, such as no activity for the action, shows
         * errorMessageId unless it is 0 and returns false. The callers in handleUrl ignore that
         * result.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Follows the same pattern as launchIntent, but the Intent comes from
         * IntentUtils.createSmsIntent with the original scheme, and every failure shows the
         * generic no-app message.
         */
        private boolean launchExternalIntent(Uri uri, String scheme)
        {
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

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // UrlUtils.isAndromoUri is tested before any scheme branch. If opening fails there is
            // only a toast, and the link still counts as handled.
            if (UrlUtils.isAndromoUri(uri)) {
                // Any unknown URL scheme, try to handle in alternative ways.
                if (IntentUtils.openAndromoUri(Html134859.this, uri)) {
                    // No operation
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Uri dialerUri = UriIntentBuilder.buildUri(UrlUtils.toDialUri(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, dialerUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalHandlers && (("sms".equals(scheme) || "smsto".equals(scheme)))) {
                Uri smsUri = UriIntentBuilder.buildUri(uri, 5432);
                launchExternalIntent(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                Uri mailtoUri = UriIntentBuilder.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                Uri geoUri = UriIntentBuilder.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                Uri marketUri = UriIntentBuilder.buildUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = UriIntentBuilder.buildUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }
            // Check this preference last.
            else if (externalHandlers) {
                Uri fallbackUri = null;
                String fallbackUrl = null;
                try {
                    if (UrlUtils.isWebUri(uri)) {
                        // If this is a blocked URI, just continue loading in WebView.
                        lastUrl = urlString;
                        return false;
                    }
                    fallbackUri = UriIntentBuilder.toBrowsableUri(uri);
                    fallbackUrl = fallbackUri.toString();

                    try {
                        // A missing browser only produces a toast; the link is still handled and
                        // recorded as lastUrl.
                        IntentUtils.openInBrowser(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fallbackUrl;
                    return true;
                }
                catch (Exception e) {
                    // Ignore and report the failure below.
                }

                // Reached only if an exception escaped the block above. fallbackUri is non-null
                // only when toBrowsableUri succeeded before the failure.
                if (UrlUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.sanitizeForDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = urlString;
                }
                else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUrl;
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = urlString;
                }
                return true;
            }

            // The WebView's internal asset page loads normally and does not change lastUrl.
            if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            // Navigating to "about:blank" replays the last requested URL instead.
            if ("about:blank".equalsIgnoreCase(urlString)) {
                // Schemes in this list go through handleUrl again so their app reopens, and
                // anything else is reloaded in the WebView. For example, with lastUrl tel:123 the
                // blank navigation opens the dialer again.
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    boolean handled = "andromo".equals(lastScheme) || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    if (handled) {
                        handleUrl(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                }
                else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Ordinary URLs are recorded and left for the WebView to load.
            lastUrl = urlString;
            return false;
        }

        @Override public void onLoadResource(WebView view, String url)
        {
        }
    }

    /**
     * Answers the WebView's requests for more storage and for the device location.
     */
    final private class PageChromeClient extends WebChromeClient
    {
        @Override public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Every quota request is granted at twice the page's estimate, so an estimate of 5 MB
            // grants 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Settles the prompt in one of three ways: refuse at once when geolocation is off, allow
         * when both location permissions are held, or store the callback and ask the user. The
         * last case is answered later by the rationale dialog or onRequestPermissionsResult.
         * remember is always false, so the page is asked again next time.
         */
        @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // Geolocation is disabled for this Html screen.
            if (!geolocationEnabled) {
                callback.invoke(origin, false /* allow */, false /* remember */);
                return;
            }

            // Fine and coarse location must both be granted; if either is missing, the request
            // path runs.
            if ((ContextCompat.checkSelfPermission(Html134859.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(Html134859.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            {
                callback.invoke(origin, true /* allow */, false /* remember */);
            }
            else {
                // Kept in fields so the later answer can reach the WebView; a newer prompt
                // arriving before that answer replaces them.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                if (ActivityCompat.shouldShowRequestPermissionRationale(Html134859.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html134859.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    String message = getString(R.string.location_permission_request);
                    // OK asks the system again with request code 1, which
                    // onRequestPermissionsResult matches; Cancel refuses the pending origin at
                    // once.
                    final DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request Permission.
                                    ActivityCompat.requestPermissions(Html134859.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Request to be ignored.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false /* allow */, false /* remember */);
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog with back or an outside touch also refuses, so the
                    // page's request does not stay open.
                    DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog)
                        {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false /* allow */, false /* remember */);
                        }
                    };
                    AlertDialog.Builder adb = new AlertDialog.Builder(Html134859.this);
                    adb.setMessage(message);
                    adb.setPositiveButton(android.R.string.ok, dialogCallback);
                    adb.setNegativeButton(android.R.string.cancel, dialogCallback);
                    adb.setOnCancelListener(cancelCallback);
                    AlertDialog alert = adb.create();
                    alert.show();
                }
                else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(Html134859.this, locationPermissions, 1);
                }
            }
        }
    }

    // ===================================================================================================================================
    // Static properties
    // ===================================================================================================================================
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static ParentChecker parentChecker = new ParentChecker();

    // ===================================================================================================================================
    // Properties
    // ===================================================================================================================================
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs; its expanded action view serves as the
     * page-loading indicator.
     */
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate asks ThemeResolver only while it is still -1.
     */
    int themeId = -1;
    /**
     * True from onResume until onPause; showRetryDialog shows its dialog only while it is set.
     */
    private boolean resumed;
    private int pendingCode = -1;
    /**
     * When true, handleUrl sends links without a branch of their own to the browser and stops
     * routing sms through launchExternalIntent.
     */
    private boolean externalHandlers = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu created during a load can show the
     * indicator.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and how PageChromeClient answers
     * prompts.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag sets built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the callback from a geolocation prompt until onRequestPermissionsResult answers it and
     * clears it together with pendingGeoOrigin.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * about:blank is never stored here, so the real page survives the retry flow.
     */
    private String currentUrl;   // The url currently loading/loaded.


    // ===================================================================================================================================
    // Layout and Theme Methods
    // ===================================================================================================================================
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    // ===================================================================================================================================
    // Protected Overrides
    // ===================================================================================================================================
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html134859_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }


    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    // ===================================================================================================================================
    // Public Overrides
    // ===================================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html134859_activity_title);
        // CookieSyncManager must exist before the getInstance calls in onPageFinished, onPause and
        // onResume, because getInstance fails without an instance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases go under the app's private databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and the third-party cookie setting exist only from Lollipop onward,
        // so they are behind the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //  Let the system know that we want to allow third party cookies in WebView
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // When zoom is on, pinch zoom works but the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // The WebView saves no downloads itself; each one is handed off as an intent.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // A viewer for the download's MIME type is tried first. If none exists, the URL is
                // handed to IntentUtils.openInBrowser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });
        String htmlPageOverride = "";
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            htmlPageOverride = startingIntent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
        }

        if (savedInstanceState == null && htmlPageOverride != null && !htmlPageOverride.equals("")) {
            String url = "file:///android_asset/Html134859" + htmlPageOverride;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Html134859_webview_content));
        }
        // The banner loads here and loads again from onDelayedAdLoad.
        LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, bannerContainer, AdPlacement.NONE);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the WebView's back/forward list into the same bundle that onCreate restores
            // from.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1 is the request code PageChromeClient uses. Other codes, and results that arrive
        // with no pending prompt, go to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // If request is cancelled, the result arrays are empty.
            boolean allow = false;
            // allow ends true only if every result is granted, because the first denial resets it
            // and stops the loop. An empty array, as for a cancelled request, leaves it false. For
            // example, [GRANTED, DENIED] gives false and [GRANTED, GRANTED] gives true.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        allow = true;
                    }
                }
            }
            // The prompt is answered once and the pending pair is cleared, so a later result with
            // code 1 goes to the superclass instead.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow /* allow */, false /* remember */);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing until the menu exists, which is why onCreateOptionsMenu checks pageLoading
     * again after finding the item.
     */
    protected final void showLoadingIndicator()
    {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // This allows the back button to work with the webkit browser if applicable.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Refresh reloads currentUrl and not the WebView's current entry, so after the
                    // retry dialog has swapped in about:blank it fetches the failed page again.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // WebView.onPause is called by reflection, so a platform without the method is skipped
        // without error.
        invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Cleared so that a load error while paused does not try to show the retry dialog.
        resumed = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check covers a render-process crash, after which onRenderProcessGone has
        // already destroyed the view and cleared the field.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        invokeWebView("onResume");
        CookieSyncManager.getInstance().startSync();
        // Set after the WebView resumes, so later load errors may show the retry dialog again.
        resumed = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the banner load from onCreate when the base class reports a delayed ad load.
        super.onDelayedAdLoad();
        LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, bannerContainer, AdPlacement.NONE);
    }

    // ===================================================================================================================================
    // Utility Methods
    // ===================================================================================================================================
    // Calls a WebView lifecycle method by reflection, ignoring any failure.
    private void invokeWebView(final String methodName)
    {
        // A null webView, as after a render-process crash, skips the call.
        if (webView != null) {
            try
            {
                // getMethod finds only a public method that takes no arguments, which fits onPause
                // and onResume, and every reflection failure below is swallowed.
                final Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (final NoSuchMethodException e) {
                // No such method on this android version
            }
            catch (final IllegalAccessException e) {
                // Reflection error
            }
            catch (final InvocationTargetException e) {
                // Reflection error
            }
        }
    }
}
