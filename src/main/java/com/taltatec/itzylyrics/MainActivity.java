/*
 * Builds the home list from string resources and routes each tap by its position. The first
 * SCREENS.length rows open screens through ActivityLauncher, and so go through the interstitial
 * helper; the two rows after them run the store link objects directly. TITLES and SCREENS share
 * indexes, so the two arrays must be edited together.
 */
package com.taltatec.itzylyrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen, the launcher: lists the archives, the gallery and the store links.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
    private static ParentChecker parentChecker = new ParentChecker();

    /** The screens of the list's first entries, in order; the two store links follow them. */
    private static final Class<?>[] SCREENS = {
            Html134859.class, Html134860.class, Html134861.class, Html134862.class, Gallery208977.class
    };
    /**
     * Seven titles cover the five screens plus the two store rows. A title added here without a
     * matching screen or store branch falls into the last else and opens the second store link.
     */
    private static final int[] TITLES = {
            R.string.Html134859_activity_title, R.string.Html134860_activity_title,
            R.string.Html134861_activity_title, R.string.Html134862_activity_title,
            R.string.Gallery208977_activity_title, R.string.Market306374_activity_title,
            R.string.Market306376_activity_title
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, position 4 opens Gallery208977, position 5 (equal to SCREENS.length) runs
        // Market306374, and position 6 runs Market306376.
        if (position < SCREENS.length) {
            ActivityLauncher.start(this, new Intent(this, SCREENS[position]));
        } else if (position == SCREENS.length) {
            // The store rows bypass ActivityLauncher, so no interstitial is offered before them.
            new Market306374().runIntent(this);
        } else {
            new Market306376().runIntent(this);
        }
    }

    @Override
    protected boolean isParentReachable() {
        // The home screen asks the checker too; if the last name in its class array is this class
        // or fails to load, no Up arrow appears.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
