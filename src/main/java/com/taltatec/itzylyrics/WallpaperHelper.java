/*
 * Static answers for the gallery's wallpaper action. The chooser is always tried first, and
 * hasFallback asks the package manager whether the system picker exists before showFallback starts
 * it.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;
import android.content.Intent;

/**
 * Chooses how a photo becomes the wallpaper: through a "set as" chooser, or the system wallpaper
 * picker when no app takes the chooser.
 */
public class WallpaperHelper {
    public static boolean useChooser() {
        return true;
    }

    /** Whether the system wallpaper picker is there. */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getAppContext().getPackageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        // Throws ActivityNotFoundException when no picker exists, so call hasFallback first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
