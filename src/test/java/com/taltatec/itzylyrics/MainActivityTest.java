/*
 * Starts the launcher and checks that its list shows every screen in order with no Up button, then
 * taps rows and inspects the intents that are started.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListView;

/** The launcher: the start of the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeListsEveryScreenAndStartsTheOneTapped() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        // Adapter positions follow this order, so the clicks below at 1 and 5 hit the second
        // archive and the rating entry.
        String[] titles = { "Lyrics I", "Lyrics II", "Lyrics III", "Lyrics IV", "Photos", "Rate this app", "More apps" };
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
        }
        // Masking the display options with the home-as-up bit gives zero when Up is off.
        assertEquals("the home screen has no Up", 0,
                home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ShadowListView shadowList = shadowOf(list);
        // populateItems lays out the rows, which performItemClick needs before it can click one.
        shadowList.populateItems();
        shadowList.performItemClick(1);
        Intent archive = shadowOf(home).getNextStartedActivity();
        assertEquals(Html134860.class.getName(), archive.getComponent().getClassName());
        // A second read returns null, so the tap started the archive exactly once.
        assertNull("started once, behind the stand-in interstitial", shadowOf(home).getNextStartedActivity());

        shadowList.performItemClick(5);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.taltatec.itzylyrics", store.getDataString());
    }
}
