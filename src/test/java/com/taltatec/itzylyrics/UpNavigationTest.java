/*
 * Checks, under Robolectric, that each listed activity shows the Up arrow in its action bar and
 * that pressing it starts MainActivity with the clear-top flag set. The parameterized runner calls
 * screens() once, builds one test instance per class, and runs upLeadsToTheHomeScreen against
 * each.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

/** Every screen under the home screen leads Up to it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UpNavigationTest {
    /**
     * The "{0}" pattern names each run after its activity class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Html134859.class }, { Html134860.class }, { Html134861.class }, { Html134862.class }, { Gallery208977.class },
        });
    }

    private final Class<? extends AppCompatActivity> screen;

    public UpNavigationTest(Class<? extends AppCompatActivity> screen) {
        this.screen = screen;
    }

    @Test
    public void upLeadsToTheHomeScreen() {
        // setup() takes the activity through create, start and resume, so its action bar exists
        // before it is inspected.
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // This returns null if the click started nothing, and the next line would then fail with a
        // NullPointerException.
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Clear-top returns to an existing MainActivity instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
