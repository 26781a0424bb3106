/*
 * Static tests on a URI's scheme plus small string rewrites; none of them opens anything.
 */
package com.taltatec.itzylyrics;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells the kinds of link apart and formats them for messages.
 */
public class UrlUtils {
    /** Whether the link leads to another screen of this app: andromo://Name/page.html. */
    public static boolean isAndromoUri(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /** @return the URI as text, decoded */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** @return the tel: URI with the number's separators stripped */
    public static Uri toDialUri(Uri tel) {
        // For example, tel:(555) 123-4567 becomes tel:5551234567.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(tel.getSchemeSpecificPart()), null);
    }

    /** @return the URL without its query and fragment */
    public static String sanitizeForDisplay(String url) {
        // The earlier of ? and # ends the result, so both a/b?x=1#top and a/b#top?x give a/b.
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
