/*
 * Fixes the order of creation for every screen: the subclass sets its layout, then the action bar
 * is hidden when the toolbar is off and given an Up arrow when a parent is reachable. Tapping Up
 * restarts the nearest parent class, and the nested ParentChecker is how subclasses answer
 * isParentReachable.
 */
package com.taltatec.itzylyrics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base class of every screen: sets the layout, shows or hides the action bar, and navigates Up to
 * the last class of the screen's chain of parents.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /** Whether Up leads to a parent screen. */
    protected abstract boolean isParentReachable();

    /** The class names of the screen's parents, from the home screen down. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and then neither hiding the bar nor the
        // Up arrow applies.
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            String[] parents = getParentClassNamesArray();
            Intent intent = new Intent();
            // The last entry is the nearest parent, since the array runs from the home screen
            // down. An empty array would throw here, so isParentReachable must rule it out first;
            // ParentChecker does this by answering false.
            intent.setClassName(this, parents[parents.length - 1]);
            // CLEAR_TOP closes the screens above an existing instance of the parent, this one
            // included, instead of stacking a new parent on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Called when ads that were held back may load; nothing holds them back. */
    public void onDelayedAdLoad() {
    }

    /**
     * Tells whether the last class of an activity's parents is a screen other than its own.
     */
    public static class ParentChecker {
        /**
         * @param style the navigation style, "material" for every screen
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            String[] parents = activity.getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return false;
            }
            String parent = parents[parents.length - 1];
            try {
                // This only checks that the name loads as a class, not that it is an activity.
                Class.forName(parent);
            } catch (ClassNotFoundException e) {
                return false;
            }
            return !parent.equals(activity.getClass().getName());
        }
    }
}
