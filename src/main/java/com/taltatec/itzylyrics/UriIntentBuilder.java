package com.taltatec.itzylyrics;

import android.net.Uri;

/**
 * Prepares the URIs that the HTML screens hand to other apps.
 */
public class UriIntentBuilder {
    /**
     * @param code the caller's code for the link; it doesn't change the URI
     * @return the URI with its scheme normalised
     */
    public static Uri buildUri(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /** @return the URI with its scheme normalised, to open in a browser */
    public static Uri toBrowsableUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
