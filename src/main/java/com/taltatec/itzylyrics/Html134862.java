package com.taltatec.itzylyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.webkit.WebSettings.PluginState;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltatec.itzylyrics.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * An activity that displays HTML content in a web view.
 */
public class Html134862 extends AndromoActivity {
	private static ParentChecker parentChecker = new ParentChecker();
	
	/** The view containing the webpage. */
	WebView webView;
	/** The refresh menu item, updated while a page is loading. */
	MenuItem refreshItem;
	/** The last non-blank url the web view started loading. */
	private String lastUrl;
	/** Whether this activity is currently resumed or not. */
	private boolean resumed;
	/** Theme resource id resolved when the activity is created. */
	int themeId = -1;
	private int unusedIndex = -1;
	/** Whether links are opened outside of the web view. */
	private boolean externalHandlingEnabled = false;
	/** Whether a page is currently loading. */
	private boolean pageLoading = false;
	/** Whether geolocation is enabled for pages. */
	private boolean geolocationEnabled = false;
	/** Enables the zoom controls. */
	private boolean zoomEnabled = true;
	/** The callback to run once we receive geolocation permission. */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	/** The origin to pass to the callback to run once we receive geolocation
	 *  permission. */
	private String pendingGeoOrigin = null;
	/** The location permissions requested for geolocation. */
	private static String[] locationPermissions =
		{ Manifest.permission.ACCESS_FINE_LOCATION,
		  Manifest.permission.ACCESS_COARSE_LOCATION };

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	/**
	* Returns an array of class names in the chain of parent classes.
	*/
	@Override public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Returns the activity type that will be stored with Google Analytics
	 * and other metrics tracking tools.
	 * @return the activity type
	 */
	@Override protected String getActivityTypeForAnalytics() { return "HTML Archive"; }

	/**
	 * Returns the activity title that will be stored with Google Analytics
	 * and other metrics tracking tools.
	 * @return the activity title
	 */
	@Override protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html134862_activity_title);
	}

	/** This activity does not handle a custom window color. */
	@Override protected boolean getHandleCustomWindowColor() {
		return false;
	}
	/** This activity shows a toolbar. */
	@Override protected boolean isToolbarEnabled() {
		return true;
	}
	/** This is not a detail activity. */
	@Override protected boolean isDetailActivity(){
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// themeId starts at -1, meaning unresolved, so the theme is looked up once per instance
		// and a value already set is kept.
		if (themeId == -1) themeId = ThemeResolver.resolveThemeId(this);
		setToolbarTitle(R.string.Html134862_activity_title);

		// CookieSyncManager.getInstance() throws IllegalStateException unless createInstance() ran
		// first, and onPause, onResume and onPageFinished all call getInstance().
		CookieSyncManager.createInstance(this);

		//Find the WebView, set its clients and load the url.
		webView = (WebView) findViewById(R.id.webView1);
		// The clients must be in place before any loadUrl or restoreState below, or the first page
		// would skip the URL routing and error handling.
		webView.setWebChromeClient(new ChromeClientImpl());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.setAcceptFileSchemeCookies(true);
		// setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, so older
		// devices keep the WebView defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(PluginState.ON);
		// The zoom and viewport settings all follow one flag; the on-screen zoom buttons stay
		// hidden, so only pinch zoom is offered.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to another app by URL and MIME type; if no activity takes that
		// pair, the plain URL is opened instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}                
			}});
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null)
			navigationPage = intent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
		if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")){
			String url = "file:///android_asset/Html134862" + navigationPage;
			webView.loadUrl(url);
		}else {
			// Saved WebView state wins over a requested navigation page, which a recreated
			// activity still carries in its intent.
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Html134862_webview_content));
		}

		AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView is null once the render process is gone, so its state is saved only while it
		// exists.
		if (webView != null) webView.saveState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 1 matches both requestPermissions calls in ChromeClientImpl.
		switch(requestCode) {
		case 1:
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				/* Location is granted only if every requested permission was granted. */
				boolean granted = grantResults.length > 0;
				// An empty result array means the request was interrupted; it counts as denied.
				for(int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				// The third argument false means the answer is not retained, so the page may
				// prompt again later.
				pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
				// Clearing the pending pair keeps a later result from answering the same prompt
				// twice.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
			//without a pending geolocation request, use the default handling
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** Updates the refresh item to show that a page is loading. */
	protected final void animateRefreshItem(){
		if(refreshItem != null){
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//if the key back is pressed and the webview can go back, go back.
		//otherwise, handle the back button as normal.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// onPageStarted can run before the menu exists; pageLoading lets the refresh item catch up
		// once it is created.
		refreshItem = menu.findItem(R.id.refresh);
		//if the page is already loading, update the refresh item.
		if (pageLoading)
			animateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// lastUrl never holds about:blank, so after an error page Refresh reloads the page
			// that failed.
			if (webView != null) {
				//Load the last known url if there is one, otherwise reload.
				if (lastUrl != null) 
					webView.loadUrl(lastUrl);
				else
					webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reflection keeps these calls from failing where the method is missing; every failure is
		// ignored, and nothing happens while webView is null.
		callWebViewMethod("onPause");
		// Cookie syncing runs only between onResume and onPause.
		CookieSyncManager.getInstance().stopSync();
		// resumed controls whether the offline dialog may be shown.
		resumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	/** Calls a no-argument WebView method by name, ignoring any failure. */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, and the name must take no arguments.
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	final class WebViewClientImpl extends WebViewClient {

		String lastRequestedUrl = "";

		/**
		 * Returning true keeps the app process alive after the renderer dies. The dead view is
		 * destroyed and dropped, so every later use of webView has to allow for null.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Both error overloads go through one helper, so behavior is the same whichever one
			// the platform calls.
			showOfflineRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showOfflineRetryDialog(view, request.getUrl().toString());
		}

		private void showOfflineRetryDialog(final WebView view, String failingUrl) {
			//note: this function can be called for secondary resources such as javascript
			//files too, so only show the alert for the original page the user requested
			if (lastUrl != null && lastUrl.equals(failingUrl)) {
				// about:blank is not recorded by onPageStarted, so lastUrl still holds the failing
				// page for Retry, and onPageFinished clears the history so Back cannot return to
				// the blank page. The page is blanked even when no dialog is shown.
				view.loadUrl("about:blank");

				// Make sure we should be showing messages
				if (!resumed || isFinishing())
					return;

				//display an alert and allow retry 
				AlertDialog.Builder builder = new AlertDialog.Builder(Html134862.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");

				//set proceed button
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							//load the last page again.
							if (lastUrl != null)
								view.loadUrl(lastUrl);
						}});

				//set cancel button
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {@Override public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});

				//actually show the alert
				builder.create().show();
			} 
		}

		/** Called when a page starts to load. */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never kept as lastUrl, so Refresh and Retry always aim at a real
			// page.
			if (!url.equals("about:blank"))
				lastUrl = url;
			pageLoading = true;
			animateRefreshItem();
		}

		/** Called when a page finishes loading. */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Loading stops here whether the page succeeded or not.
			pageLoading = false;
			//reset the refresh item.
			if(refreshItem != null)
				MenuItemCompat.collapseActionView(refreshItem);

			// Cookies are flushed after every finished page so they are not lost if the process
			// ends.
			CookieSyncManager.getInstance().sync();

			//clear history if the page that just finished is "about:blank".
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/** Intercepts new requests. */
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// A null or empty URL is swallowed: returning true stops the WebView from loading
			// anything.
			if (url == null || url.equals("")) {
				lastRequestedUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);

			return handleUrlScheme(view, uri);
		}

		/** Intercepts new requests. */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			Uri uri = request.getUrl();

			return handleUrlScheme(view, uri);
		}

		/**
		 * Starts an activity for the given action and uri, showing failMessage
		 * if none could be started.
		 * */
		private boolean startActivityForUri(String action, Uri target, int failMessage){
			// The target is recorded before launching so the about:blank branch can dispatch it
			// again later.
			lastRequestedUrl = target.toString();
			try {
				Intent intent = new Intent(action, target);
				Html134862.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (failMessage != 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							failMessage, Toast.LENGTH_SHORT);
					toast.show();
				}
				return false;
			}
		}

		/**
		 * Starts the intent built for the given uri and scheme.
		 * */
		private boolean launchIntentForUri(Uri smsUri, String scheme){
			lastRequestedUrl = smsUri.toString();
			try {
				Intent intent = IntentUtils.createSmsIntent(smsUri, scheme);
				Html134862.this.startActivity(intent);

				return true;
			} catch (Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
		}

		/**
		 * Returns true when the URI was dealt with here and the WebView must not load it; false
		 * lets the WebView load it. Order matters: internal links are checked first, then the
		 * fixed schemes. sms and smsto are caught here only when external handling is off;
		 * otherwise they reach the external branch.
		 */
		private boolean handleUrlScheme(final WebView view, final Uri uri){
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UrlUtils.isAndromoUri(uri)) {
				if (!IntentUtils.openAndromoUri(Html134862.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastRequestedUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// The result of the launch is ignored: the URL is always consumed, and a failure
				// is reported only by the toast.
				startActivityForUri(Intent.ACTION_DIAL,
						UriIntentBuilder.buildUri(UrlUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(UriIntentBuilder.buildUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)){
				startActivityForUri(Intent.ACTION_VIEW,
						UriIntentBuilder.buildUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW,
						UriIntentBuilder.buildUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW,
						UriIntentBuilder.buildUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW,
						UriIntentBuilder.buildUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			//If external URI Handling is enabled..
			else if (externalHandlingEnabled) {
				// Both are kept outside the try so the catch can tell whether a redirect had
				// already been computed.
				String redirectUrl = null;
				Uri redirectUri = null;
				try {
					if(UrlUtils.isWebUri(uri)){
						lastRequestedUrl = urlString;
						return false;
					}

					redirectUri = UriIntentBuilder.toBrowsableUri(uri);
					redirectUrl = redirectUri.toString();

					try {
						IntentUtils.openInBrowser(view.getContext(), redirectUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastRequestedUrl = redirectUrl;
					return true;
				}
				//If an error occurred, tell the user and remember the url that failed.
				catch (Exception e) {
					// The toast names the original URL if it is handled internally, the redirect
					// if one was computed, and the original otherwise. lastRequestedUrl follows
					// the same choice.
					if(UrlUtils.isWebUri(uri)){
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlUtils.sanitizeForDisplay(UrlUtils.getDisplayUrl(uri))),
								Toast.LENGTH_SHORT);
						toast.show();
						lastRequestedUrl = urlString;
					}else if(redirectUri != null){
						//use the redirect url.
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(redirectUri)),
								Toast.LENGTH_SHORT);
						toast.show();
						lastRequestedUrl = redirectUrl;
					}else{
						//If a url redirection wasn't attempted, use the original.
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
								Toast.LENGTH_SHORT);
						toast.show();
						lastRequestedUrl = urlString;
					}
				}
				// In external mode every URL not handled internally is consumed, even when opening
				// it failed.
				return true;
			}
			//let the web view load its own webkit asset page.
			else if ("file:///android_asset/webkit/".equals(urlString)) {
				// Only this exact string is let through; other asset paths take the later
				// branches.
				return false;
			}
			//load the last requested url if url changed to about:blank.
			else if ("about:blank".equalsIgnoreCase(urlString)){
				//urls with a scheme handled here are dispatched again instead of
				//being loaded in the web view.
				Uri lastUri = Uri.parse(lastRequestedUrl);
				// A URI sent back through handleUrlScheme always has one of the schemes listed
				// below, never about:blank, so the recursive call cannot come back to this branch.
				String lastScheme = null;
				boolean customHandling = false;
				if(lastUri != null){
					lastScheme = lastUri.getScheme();
					customHandling = "andromo".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme);
				}
				if(customHandling){
					handleUrlScheme(view, lastUri);
				}else{
					view.loadUrl(lastRequestedUrl);
				}
				return true;
			}
			else{
				lastRequestedUrl = urlString;
				//Let the web view load the url.
				return false;
			}
		}
	}

	final class ChromeClientImpl extends WebChromeClient {
		@SuppressWarnings("deprecation")
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				QuotaUpdater quotaUpdater) {
			// Each time the quota is exceeded, the new quota is twice the estimated size: an
			// estimate of 5 MB allows 10 MB.
			quotaUpdater.updateQuota(estimatedSize*2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// Both fine and coarse location must already be granted to answer at once; otherwise
			// the answer waits for the permission flow.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html134862.this, 
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Html134862.this, 
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}else{
					// Only one prompt is held at a time; a later prompt replaces this pair before
					// it is answered.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// The rationale dialog appears only when the system asks for a rationale for
					// either permission; otherwise the request goes straight to the system.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							Html134862.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
							!ActivityCompat.shouldShowRequestPermissionRationale(
									Html134862.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Html134862.this, locationPermissions, 1);
					}else {
						String rationale = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int button) {
								switch (button) {
								case DialogInterface.BUTTON_NEGATIVE:
									// Declining answers the page at once; accepting waits for
									// onRequestPermissionsResult.
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;/* no button */
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html134862.this, locationPermissions, 1);
									return;/* wait for callback */
								}
							}
						};

						OnCancelListener onCancel = new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog without a button counts as denial.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false); /* no */
							}
						};

						new AlertDialog.Builder(Html134862.this)
						.setMessage(rationale)
						.setPositiveButton(android.R.string.ok, buttonListener)
						.setNegativeButton(android.R.string.cancel, buttonListener)
						.setOnCancelListener(onCancel)
						.create()
						.show();
					}/* endif (geolocation permissions) */
				}/* end else (we don't have permission) */
			}else{
				//Geolocation is disabled, so deny access.
				callback.invoke(origin, false, false);
			}
		}/* end onGeolocationPermissionsShowPrompt */
	}
}
