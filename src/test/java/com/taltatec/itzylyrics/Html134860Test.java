/*
 * Checks that a page extra which climbs out of this archive's asset folder is not followed, and
 * that the screen loads its own start page instead.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one archive that checks the page it is asked to open. */
@RunWith(RobolectricTestRunner.class)
public class Html134860Test {
    @Test
    public void aPageOutsideTheArchiveFallsBackToTheStartPage() {
        // The leading slash and the dot-dot segment would step from this archive's folder into the
        // neighbouring archive's folder.
        Intent intent = new Intent().putExtra("com.taltatec.itzylyrics.NAVIGATION_PAGE", "/../Html134859/index.html");
        Html134860 activity = Robolectric.buildActivity(Html134860.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Html134860/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
