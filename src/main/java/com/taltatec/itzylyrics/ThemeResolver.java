/*
 * Reads, through the package manager, the theme that the manifest gives the running activity.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Looks up the theme that an activity is declared with.
 */
public class ThemeResolver {
    /**
     * @return the theme resource id from the activity's ActivityInfo, or 0 when it has none
     */
    public static int resolveThemeId(Activity activity) {
        try {
            // getThemeResource falls back to the application's theme when the activity sets none;
            // the catch covers a component the package manager cannot find.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
