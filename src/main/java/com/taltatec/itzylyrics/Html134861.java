/*
 * Shows HTML content in a WebView inside a toolbar activity, starting from a bundled asset page
 * named by a launch extra, from saved WebView state when the activity is recreated, or from a URL
 * string resource otherwise. ArchiveWebViewClient records the last started URL in lastUrl for
 * refresh and error retry, and expands the refresh action view while pages load. It sends tel,
 * sms, mailto, geo, market and similar links to other apps through intents, keeping
 * lastOverrideUrl so a later about:blank navigation can send that link again. ArchiveChromeClient
 * answers geolocation prompts, holding the WebView callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult or a dialog button completes it under request
 * code 1. Lifecycle methods pause, resume and destroy the WebView and start and stop cookie
 * syncing.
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
 * The small overrides below return fixed values and resource lookups for the base class's hooks,
 * while the WebView setup and its two client classes carry the behaviour.
 */
public class Html134861 extends AndromoActivity
{
    /**
     * Stays -1 until onCreate asks ThemeResolver for it; no other method in this class reads it.
     */
    int themeId = -1;
    private int unusedCode = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Most recent non-blank URL whose load started. Refresh reloads it, and handleLoadError reacts
     * only to failures whose URL equals it, so a failing resource with a different URL shows no
     * dialog.
     */
    private String lastUrl;
    /**
     * When true, web links still load in the WebView but other links are sent to a browser, and
     * sms links skip the dedicated SMS intent. It is only set here, at its declaration.
     */
    private boolean useExternalHandler = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can expand the
     * refresh item if the menu is built while a page is still loading.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
     * every geolocation prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a geolocation prompt while the system permission request is pending;
     * onRequestPermissionsResult answers it only while both this and pendingGeoOrigin are
     * non-null, then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, and the prompt is
     * allowed only if every returned result is granted.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker sharedHelper = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return sharedHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected String getActivityTypeForAnalytics() { return "HTML Archive"; }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html134861_activity_title);
    }

    @Override
    protected void setContentView()
    {
        // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up by id.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -1 means no theme id has been resolved; only then is it looked up.
        if (themeId == -1)
        {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html134861_activity_title);

        // CookieSyncManager.getInstance fails unless createInstance has run, so this call must
        // come before the getInstance calls in onPause, onResume and onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        // The chrome client raises database quotas and answers geolocation prompts; the WebView's
        // geolocation setting is turned on only when geolocationEnabled is true.
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        // Every navigation decision from now on goes through ArchiveWebViewClient.shouldHandleUrl.
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, for example "/data/data/com.taltatec.itzylyrics/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie control exist only from Lollipop on.
        // Compatibility mode lets some plain HTTP content load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            // Plugins are switched on only above ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom stays on while its on-screen buttons are hidden, so when zoomEnabled is
        // true pinch zoom works without visible controls.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are handed to any app that can view the URL with its MIME type; if no such
        // activity exists, the URL goes to IntentUtils.openInBrowser instead.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Starts as "" and may become null when the launch intent has no NAVIGATION_PAGE extra;
        // both null and "" fall through to the else branch below.
        String initialPage = "";
        Intent launchIntent = getIntent();
        if (launchIntent != null)
        {
            initialPage = launchIntent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
        }
        if (savedInstanceState == null && initialPage != null && !initialPage.equals(""))
        {
            String initialUrl = "file:///android_asset/Html134861" + initialPage;
            webView.loadUrl(initialUrl);
        }
        else
        {
            // Saved state takes priority over a page extra: a recreated activity keeps its launch
            // intent, but restores its history rather than reloading that asset page.
            if (savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                // A fresh launch with no page extra loads the URL held in the
                // Html134861_webview_content string resource.
                webView.loadUrl(getString(R.string.Html134861_webview_content));
            }
        }

        // onDelayedAdLoad repeats this same call for the same layout and placement.
        AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
            AdPlacement.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // webView can be null after onRenderProcessGone has destroyed it. saveState writes the
        // back and forward list that onCreate passes to restoreState.
        if (webView != null)
        {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Both requestPermissions calls in ArchiveChromeClient use request code 1; results for
        // other codes, or with nothing pending, go to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
        {
            // An empty result array counts as denied, as when the request is interrupted. For
            // example, {GRANTED, DENIED} stops at the second entry and gives false.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    break;
                }
            }
            // The false retain argument means WebView does not remember the decision, so the
            // page's next request prompts again. Clearing both fields afterwards sends later
            // results for code 1 to the superclass.
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing before onCreateOptionsMenu has stored the item; onCreateOptionsMenu then
     * expands it itself if loading is still true.
     */
    protected final void showRefreshItem()
    {
        if (this.refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through WebView history first; only when no earlier entry exists does the
        // activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
        {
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the web client can expand the item when a load starts and collapse it when the
        // load finishes.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        {
            showRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.refresh)
        {
            if (webView != null)
            {
                // lastUrl is preferred over reload() because after an error the view shows
                // about:blank, which lastUrl never records. reload() is used only when no page has
                // started yet.
                if (lastUrl != null)
                {
                    webView.loadUrl(lastUrl);
                }
                else
                {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing, and clears resumed so load
        // errors no longer open a dialog.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // webView is null here if onRenderProcessGone already destroyed it.
            webView.destroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Mirrors onPause in reverse order of effect: the WebView resumes, cookie syncing
        // restarts, and error dialogs are allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
            AdPlacement.NONE);
    }

    // Calls a no-argument WebView lifecycle method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                // getMethod finds only public methods, inherited ones included, and with no
                // parameter types the name must match a public no-argument method. All three
                // failures end the call the same way.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) { return; }
        }
    }

    /**
     * Tracks page loads for the refresh item and error handling, and decides which URLs the
     * WebView loads itself and which go to other apps.
     */
    final class ArchiveWebViewClient extends WebViewClient
    {
        /**
         * Last URL seen by shouldHandleUrl or its helpers, starting as ""; the about:blank branch
         * of shouldHandleUrl uses it to send that link again.
         */
        String lastOverrideUrl = "";

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail)
        {
            // Returning true tells WebView the crash was handled. The view is destroyed and the
            // field nulled, and the null checks in onKeyDown, the refresh handler,
            // invokeWebViewMethod, onSaveInstanceState and onDestroy then skip it.
            if (Html134861.this.webView != null)
            {
                Html134861.this.webView.destroy();
                Html134861.this.webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView view, String failingUrl)
        {
            // The page is replaced with about:blank. onPageStarted does not record the blank URL,
            // so Retry and refresh still target the failed page, and onPageFinished clears history
            // once the blank page finishes.
            if (lastUrl != null && lastUrl.equals(failingUrl))
            {
                view.loadUrl("about:blank");
                // The dialog is built only while the activity is in front and not finishing, so it
                // is never attached to a window that is going away.
                if (resumed && !Html134861.this.isFinishing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html134861.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton)
                        {
                            if (lastUrl != null)
                            {
                                // lastUrl is read when the button is pressed, so it may differ
                                // from failingUrl if another page started in the meantime.
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Skipping about:blank keeps lastUrl pointing at the real page after handleLoadError
            // blanks the view.
            if (!url.equals("about:blank"))
            {
                lastUrl = url;
            }
            // Set before showRefreshItem so a menu created later still expands the item.
            loading = true;
            showRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (Html134861.this.refreshItem != null)
            {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Pushes cookies to persistent storage after each page finishes.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
            {
                // clearHistory drops every back entry except the current blank page, so after a
                // load error the back key leaves the activity rather than returning to the failed
                // page.
                view.clearHistory();
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Both onReceivedError overloads feed handleLoadError, one passing failingUrl directly
            // and the other reading the URL from the request.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Null or empty URLs are consumed, so the WebView loads nothing, and are stored in
            // lastOverrideUrl as they are.
            if (url == null || url.equals(""))
            {
                lastOverrideUrl = url;
                return true;
            }
            return shouldHandleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // This overload passes the request's Uri straight on, so the null and empty check
            // above does not apply to it.
            return shouldHandleUrl(view, request.getUrl());
        }

        /**
         * Records the URI and starts the intent; on any exception it shows the given message
         * unless the id is 0. Every caller in shouldHandleUrl ignores the result and returns true
         * either way.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageResId)
        {
            lastOverrideUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                if (fallbackMessageResId != 0)
                {
                    Toast.makeText(getApplicationContext(), fallbackMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Works like launchIntentWithFallback, but builds the intent with
         * IntentUtils.createSmsIntent and always shows the no_app_found_to_open_url message on
         * failure.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme)
        {
            lastOverrideUrl = uri.toString();
            try
            {
                Intent intent = IntentUtils.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean shouldHandleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();

            // URIs accepted by this first UrlUtils check go to IntentUtils.openAndromoUri; on
            // failure a toast shows their display form, and they are consumed either way.
            if (UrlUtils.isAndromoUri(uri))
            {
                if (!IntentUtils.openAndromoUri(Html134861.this, uri))
                {
                    Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                        Toast.LENGTH_SHORT
                    ).show();
                }
                lastOverrideUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                launchIntentWithFallback(Intent.ACTION_DIAL,
                    UriIntentBuilder.buildUri(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With useExternalHandler true, sms and smsto links skip this branch and reach the
            // browser branch below.
            if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                Uri smsUri = UriIntentBuilder.buildUri(uri, 5432);
                launchSchemeIntent(smsUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme))
            {
                Uri mailUri = UriIntentBuilder.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme))
            {
                Uri geoUri = UriIntentBuilder.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme))
            {
                Uri marketUri = UriIntentBuilder.buildUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme))
            {
                Uri youtubeUri = UriIntentBuilder.buildUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs still load in the WebView; any other URI is converted by toBrowsableUri and
            // opened in a browser. A missing browser only shows a toast, while other exceptions
            // reach the outer catch, which words its message from whichever URI had been built by
            // then.
            if (useExternalHandler)
            {
                Uri browsableUri = null;
                String browsableUrl = null;
                try
                {
                    if (UrlUtils.isWebUri(uri))
                    {
                        lastOverrideUrl = urlStr;
                        return false;
                    }

                    browsableUri = UriIntentBuilder.toBrowsableUri(uri);
                    browsableUrl = browsableUri.toString();
                    try
                    {
                        IntentUtils.openInBrowser(view.getContext(), browsableUrl);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastOverrideUrl = browsableUrl;
                    return true;
                }
                catch (Exception e)
                {
                    if (UrlUtils.isWebUri(uri))
                    {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlUtils.sanitizeForDisplay(UrlUtils.getDisplayUrl(uri))),
                            Toast.LENGTH_SHORT
                        ).show();
                        lastOverrideUrl = urlStr;
                    }
                    else if (browsableUri != null)
                    {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(browsableUri)),
                            Toast.LENGTH_SHORT
                        ).show();
                        lastOverrideUrl = browsableUrl;
                    }
                    else
                    {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT
                        ).show();
                        lastOverrideUrl = urlStr;
                    }
                    return true;
                }
            }

            // This asset directory URL loads in the WebView without being recorded in
            // lastOverrideUrl.
            if ("file:///android_asset/webkit/".equals(urlStr))
            {
                return false;
            }

            if ("about:blank".equalsIgnoreCase(urlStr))
            {
                // Re-dispatch the previously overridden URL when the page was replaced by a blank one
                Uri savedUri = Uri.parse(lastOverrideUrl);
                boolean hasSpecialScheme = false;
                if (savedUri != null)
                {
                    String savedScheme = savedUri.getScheme();
                    // These are the eight schemes that are sent through shouldHandleUrl again
                    // rather than loaded.
                    if ("andromo".equals(savedScheme) || "tel".equals(savedScheme) ||
                        "mailto".equals(savedScheme) || "geo".equals(savedScheme) ||
                        "market".equals(savedScheme) || "vnd.youtube".equals(savedScheme) ||
                        "sms".equals(savedScheme) || "smsto".equals(savedScheme))
                    {
                        hasSpecialScheme = true;
                    }
                }
                if (hasSpecialScheme)
                {
                    shouldHandleUrl(view, savedUri);
                }
                else
                {
                    view.loadUrl(lastOverrideUrl);
                }
                return true;
            }

            // Any other URL is recorded and left to the WebView.
            lastOverrideUrl = urlStr;
            return false;
        }
    }

    /**
     * Answers database quota and geolocation requests from page content.
     */
    final class ArchiveChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each overflow grants twice the estimated size, so an estimate of 5 MB sets a 10 MB
            // quota.
            quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled)
            {
                int fineResult = ContextCompat.checkSelfPermission(Html134861.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseResult = ContextCompat.checkSelfPermission(Html134861.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Both permissions must already be granted to allow at once, matching
                // onRequestPermissionsResult, which requires every result to be granted.
                if (fineResult == PackageManager.PERMISSION_GRANTED && coarseResult == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // The explanation dialog appears when the system says a rationale should be
                    // shown. The negative button denies, the positive button asks the
                    // system, and cancelling the dialog denies.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html134861.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html134861.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denial is not retained, so the page's next request
                                        // prompts again.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The answer arrives in onRequestPermissionsResult, which
                                        // matches request code 1 and completes the held callback.
                                        ActivityCompat.requestPermissions(Html134861.this,
                                            locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html134861.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, dialogButtonListener)
                            .setNegativeButton(android.R.string.cancel, dialogButtonListener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                    }
                    else
                    {
                        // When no rationale is due, the system is asked directly; the outcome
                        // still arrives in onRequestPermissionsResult under code 1.
                        ActivityCompat.requestPermissions(Html134861.this,
                            locationPermissions, 1);
                    }
                }
            }
            else
            {
                // With geolocation turned off every prompt is denied, and the denial is not
                // retained.
                callback.invoke(origin, false, false);
            }
        }
    }
}
