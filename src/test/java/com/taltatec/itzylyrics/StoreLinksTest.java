/*
 * Checks where the app's two store links lead, depending on which store installed the app and
 * whether any app resolves the store's own scheme. Each test runs a link's runIntent against a
 * freshly built launcher and reads the next started view intent. A last test checks how
 * IntentUtils turns Google Play link paths into Amazon Appstore ids.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The two store links, on Google Play and on the Amazon Appstore. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private Activity home;
    private ShadowPackageManager packages;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        packages = shadowOf(home.getPackageManager());
    }

    /** Only a browser is installed: store links must fall back to their web addresses. */
    private void onlyABrowser() {
        // Registers one activity for http and https view intents and turns activity checking on,
        // so a market or amzn link finds no handler and the tests expect the web address.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(home.getApplication()).checkActivities(true);
    }

    /**
     * Removes the next started intent, checks that it is a view intent, and returns its data.
     */
    private String opened() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void storeLinksOpenGooglePlay() {
        // Without the store redirect, Market306374 opens the app's listing and Market306376 opens
        // the developer page.
        assertFalse(IntentUtils.usesStoreRedirect());
        new Market306374().runIntent(home);
        assertEquals("market://details?id=com.taltatec.itzylyrics", opened());
        new Market306376().runIntent(home);
        assertEquals("market://developer?id=Taltatec", opened());
    }

    @Test
    public void withoutAStoreAppTheyOpenGooglePlaysWebsite() {
        onlyABrowser();
        new Market306374().runIntent(home);
        assertEquals("http://play.google.com/store/apps/details?id=com.taltatec.itzylyrics", opened());
        new Market306376().runIntent(home);
        assertEquals("http://play.google.com/store/apps/developer?id=Taltatec", opened());
    }

    @Test
    public void installedFromAmazonTheyOpenTheAmazonAppstore() {
        // Setting the installer to the Amazon Appstore package switches the links to Amazon; the
        // browser-only setup in between sends the developer link to Amazon's website.
        home.getPackageManager().setInstallerPackageName(home.getPackageName(), "com.amazon.venezia");
        new Market306374().runIntent(home);
        assertEquals("amzn://apps/android?p=com.taltatec.itzylyrics", opened());

        onlyABrowser();
        new Market306376().runIntent(home);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?s=Taltatec&showAll=1", opened());
    }

    @Test
    public void amazonIdsFollowTheGooglePlayLinkForm() {
        // A details id becomes a p parameter, a developer or dev id becomes an s parameter with
        // showAll, and an unrecognised form gives an empty id.
        assertEquals("android?p=com.example.app", IntentUtils.toAmazonId("details?id=com.example.app"));
        assertEquals("android?s=Maker&showAll=1", IntentUtils.toAmazonId("developer?id=Maker"));
        assertEquals("android?s=123&showAll=1", IntentUtils.toAmazonId("dev?id=123"));
        assertEquals("", IntentUtils.toAmazonId("collection/topselling_free"));
    }
}
