/*
 * Runs the same Robolectric checks against each archive screen, each of which shows packaged HTML
 * in a WebView. Every test builds the screen from an optional intent and takes the WebView and the
 * WebViewClient the screen installed. It then drives the client's callbacks by hand and reads the
 * results from the shadows: the last loaded URL, the started intents, toasts and dialogs.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collection;

/** Each of the four separately written archive screens, through the same checks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlArchiveTest {
    /**
     * Each row holds the asset folder, the activity class and the expected title, in the
     * constructor's order; the {0} pattern names each run after the folder, so a failure report
     * shows which screen broke.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { "Html134859", Html134859.class, "Lyrics I" },
                { "Html134860", Html134860.class, "Lyrics II" },
                { "Html134861", Html134861.class, "Lyrics III" },
                { "Html134862", Html134862.class, "Lyrics IV" },
        });
    }

    private final String name;
    private final Class<? extends Activity> screen;
    private final String title;

    public HtmlArchiveTest(String name, Class<? extends Activity> screen, String title) {
        this.name = name;
        this.screen = screen;
        this.title = title;
    }

    /**
     * This is the URL a screen loads when no page is asked for; many tests compare the last loaded
     * URL against it.
     */
    private String startPage() {
        return "file:///android_asset/" + name + "/index.html";
    }

    /**
     * setup() runs create through resume and makes the window visible, so the first page is
     * already requested; a null intent carries no extras.
     */
    private ActivityController<? extends Activity> start(Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /**
     * Each call removes the oldest recorded start and returns null once none remain, so tests
     * drain one intent per link to keep later checks aligned.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsOnItsStartPageUnderItsTitle() throws Exception {
        Activity activity = start(null).get();
        assertEquals(startPage(), shadowOf(webView(activity)).getLastLoadedUrl());
        // Opening and closing the asset throws if the start page is not packaged, so the expected
        // URL also points at a real file.
        activity.getAssets().open(name + "/index.html").close();
        assertEquals(title, activity.getTitle().toString());
    }

    @Test
    public void navigationPageExtraOpensThatPage() {
        // The extra is appended to the folder path as given, leading slash included, so this
        // yields the folder's second.html.
        Intent intent = new Intent().putExtra("com.taltatec.itzylyrics.NAVIGATION_PAGE", "/second.html");
        Activity activity = start(intent).get();
        assertEquals("file:///android_asset/" + name + "/second.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheirApps() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        WebViewClient client = client(activity);

        // A tel link is dialled, not called, with spaces and dashes dropped: 555-12 34 becomes
        // 5551234.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:555-12 34"));
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // The query is removed from the smsto data, and its percent-encoded body is decoded into
        // the sms_body extra, so %20 becomes a space.
        assertTrue(client.shouldOverrideUrlLoading(view, "smsto:5551234?body=Hello%20there"));
        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));

        // These schemes go out unchanged as plain view intents; the url doubles as the failure
        // message, so a broken scheme is named.
        for (String url : new String[] { "mailto:fan@example.com", "geo:37.5,127.0", "market://details?id=x", "vnd.youtube:abc" }) {
            assertTrue(url, client.shouldOverrideUrlLoading(view, url));
            Intent viewIntent = nextStarted(activity);
            assertEquals(url, Intent.ACTION_VIEW, viewIntent.getAction());
            assertEquals(url, viewIntent.getDataString());
        }

        // A web link returns false so the WebView loads it itself and nothing is started; null and
        // empty links are consumed without starting anything.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/page"));
        assertNull(nextStarted(activity));
        assertTrue(client.shouldOverrideUrlLoading(view, (String) null));
        assertTrue(client.shouldOverrideUrlLoading(view, ""));
        assertNull(nextStarted(activity));
    }

    @Test
    public void andromoLinksOpenTheAppsOwnScreens() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        WebViewClient client = client(activity);

        // The andromo host picks the archive class and the path becomes its page extra; an unknown
        // host starts nothing and reports the whole link in a toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo://Html134860/index.html"));
        Intent archive = nextStarted(activity);
        assertEquals(Html134860.class.getName(), archive.getComponent().getClassName());
        assertEquals("/index.html", archive.getStringExtra("com.taltatec.itzylyrics.NAVIGATION_PAGE"));

        assertTrue(client.shouldOverrideUrlLoading(view, "andromo://NoSuchScreen/index.html"));
        assertNull(nextStarted(activity));
        assertEquals("Failed to open andromo://NoSuchScreen/index.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankReplaysTheLastLink() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        WebViewClient client = client(activity);

        client.shouldOverrideUrlLoading(view, "tel:5551234");
        // This drains the dial intent so the next read sees only the replay; about:blank then
        // restarts the last app link, and after a web link it reloads that page in the view
        // instead.
        nextStarted(activity);
        assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
        assertEquals("tel:5551234", nextStarted(activity).getDataString());

        client.shouldOverrideUrlLoading(view, "https://example.com/page");
        assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
        assertEquals("https://example.com/page", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aLinkNoAppTakesShowsItsMessage() {
        Activity activity = start(null).get();
        // With activity checking on and no handlers registered, every start fails, so each link
        // reaches its failure message; sms and vnd.youtube both get the general one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = webView(activity);
        WebViewClient client = client(activity);
        String[][] messages = {
                { "tel:5551234", "No phone dialer is available." },
                { "sms:5551234", "No app was found to open this link." },
                { "mailto:fan@example.com", "No email app is set up." },
                { "geo:37.5,127.0", "No app was found to open this map location." },
                { "market://details?id=x", "No app was found to open this store link." },
                { "vnd.youtube:abc", "No app was found to open this link." },
        };
        for (String[] message : messages) {
            assertTrue(message[0], client.shouldOverrideUrlLoading(view, message[0]));
            assertEquals(message[0], message[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshSpinsWhileAPageLoadsAndReloadsTheLastPage() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        // The refresh item lives in the menu of the Toolbar in the appcompat action bar slot; its
        // action view stays expanded while a page loads.
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        assertNotNull(refresh);

        client(activity).onPageStarted(view, startPage(), null);
        assertTrue(refresh.isActionViewExpanded());
        client(activity).onPageFinished(view, startPage());
        assertFalse(refresh.isActionViewExpanded());

        // Loading about:blank first means the refresh must go back to the start page rather than
        // reload whatever the view last showed.
        view.loadUrl("about:blank");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(startPage(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageOffersRetry() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        WebViewClient client = client(activity);
        client.onPageStarted(view, startPage(), null);

        // An error for a URL other than the page that started is ignored: the view keeps its page
        // and no dialog appears.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/script.js");
        assertEquals(startPage(), shadowOf(view).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page itself blanks the view and shows a dialog whose positive button
        // loads the page again.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", startPage());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(startPage(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aPausedScreenBlanksAFailedPageWithoutADialog() {
        // pause() leaves the screen out of the foreground; the failed page is still blanked, but
        // no dialog is shown.
        ActivityController<? extends Activity> controller = start(null).pause();
        WebView view = webView(controller.get());
        WebViewClient client = client(controller.get());
        client.onPageStarted(view, startPage(), null);

        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", startPage());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void geolocationIsRefusedAndDownloadsGoToAViewer() {
        Activity activity = start(null).get();
        WebView view = webView(activity);
        // A lambda can only write into an effectively final variable, so the callback's three
        // arguments are caught in an array.
        final Object[] answer = new Object[3];
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> {
            answer[0] = origin;
            answer[1] = allow;
            answer[2] = retain;
        });
        assertEquals("https://example.com", answer[0]);
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);

        // A download goes to a viewer with its URL as data and its MIME type as the intent type.
        shadowOf(view).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "agent", "", "application/pdf", 10);
        Intent download = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/a.pdf", download.getDataString());
        assertEquals("application/pdf", download.getType());
    }

    @Test
    public void historySurvivesRecreationAndBackWalksIt() {
        ActivityController<? extends Activity> controller = start(null);
        // The WebView engine records the pages it has shown.
        ShadowWebView engine = shadowOf(webView(controller.get()));
        engine.pushEntryToHistory(startPage());
        engine.pushEntryToHistory("file:///android_asset/" + name + "/second.html");

        // recreate() destroys the activity and builds a new one from its saved state, so the
        // WebView is looked up again; its URL and back history must come through.
        controller.recreate();
        WebView restored = webView(controller.get());
        assertEquals("file:///android_asset/" + name + "/second.html", restored.getUrl());
        assertTrue(restored.canGoBack());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A back press with history is consumed by going back exactly once in the WebView rather
        // than closing the screen.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(restored).getGoBackInvocations());
        assertEquals(startPage(), restored.getUrl());
    }

    @Test
    public void backAfterTheRendererDiesGoesToTheActivity() {
        Activity activity = start(null).get();
        // Returning true reports the dead renderer as handled, even with a null detail, and the
        // later back press then goes to the activity instead of the WebView.
        assertTrue(client(activity).onRenderProcessGone(webView(activity), null));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The activity's own back handling starts tracking the key, so its release closes the screen.
        assertTrue((back.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);
    }
}
