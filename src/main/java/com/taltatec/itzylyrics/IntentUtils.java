/*
 * Holds the static helpers the screens call when a link leads out of the app or across it. Store
 * links are rewritten for the Amazon Appstore or a redirect, andromo links start a screen of this
 * app by name, and sms links become SENDTO intents with the body moved to an extra. Several
 * helpers read the static application context, so they work only after
 * AndromoApplication.onCreate.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Builds and starts the intents that lead out of the screens: links, store pages and text
 * messages.
 */
public class IntentUtils {
    /** The extra that names the page an HTML screen opens. */
    public static final String NAVIGATION_PAGE = "com.taltatec.itzylyrics.NAVIGATION_PAGE";

    private static final String AMAZON_APPSTORE = "com.amazon.venezia";

    /** Whether this app was installed from the Amazon Appstore. */
    public static boolean isAmazonStore() {
        Context context = AndromoApplication.getAppContext();
        // Comparing from the constant's side means a null installer, as for a sideloaded app, does
        // not throw; it simply counts as a different store.
        return AMAZON_APPSTORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * @param sublink a Google Play link after "store/apps/": details?id=P, developer?id=N or dev?id=N
     * @return the same target as an Amazon Appstore link after "apps/", or "" when there is none
     */
    public static String toAmazonId(String sublink) {
        // For example, details?id=a.b becomes android?p=a.b, and developer?id=X becomes
        // android?s=X&showAll=1.
        if (sublink.startsWith("details?id=")) {
            return "android?p=" + sublink.substring("details?id=".length());
        }
        if (sublink.startsWith("developer?id=")) {
            return "android?s=" + sublink.substring("developer?id=".length()) + "&showAll=1";
        }
        if (sublink.startsWith("dev?id=")) {
            return "android?s=" + sublink.substring("dev?id=".length()) + "&showAll=1";
        }
        return "";
    }

    /** Views the URL, or the fallback URL when no app takes the first. */
    public static void openWithFallback(Context context, String url, String fallbackUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
        }
    }

    /** Whether store links go through the redirect of the store_redirect_url setting. */
    public static boolean usesStoreRedirect() {
        return AndromoApplication.getAppContext().getString(R.string.store_redirect_url).length() > 0;
    }

    public static String getStoreRedirectUrl(Context context, String sublink) {
        return context.getString(R.string.store_redirect_url) + sublink;
    }

    /** Whether this device can't take, or may not be given, a wallpaper. */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getAppContext());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    /**
     * Opens andromo://Name/page.html: the app's screen Name, on that page.
     *
     * @return false when Name is no screen of this app
     */
    public static boolean openAndromoUri(Activity activity, Uri uri) {
        ComponentName screen = new ComponentName(activity, activity.getPackageName() + "." + uri.getHost());
        try {
            // Looks the component up in the manifest without starting it, so a host that names no
            // declared activity gives false instead of a crash in startActivity.
            activity.getPackageManager().getActivityInfo(screen, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent().setComponent(screen);
        // The path keeps its leading slash, for example /page.html.
        intent.putExtra(NAVIGATION_PAGE, uri.getPath());
        activity.startActivity(intent);
        return true;
    }

    /** @return a SENDTO intent for an sms: or smsto: link, its ?body= as the message */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        // The encoded part keeps ? and & as separators, so the split below finds the query even
        // though an opaque sms: URI has no parsed query.
        String recipient = uri.getEncodedSchemeSpecificPart();
        String body = null;
        int query = recipient.indexOf('?');
        if (query >= 0) {
            for (String parameter : recipient.substring(query + 1).split("&")) {
                if (parameter.startsWith("body=")) {
                    // Each value is URL-decoded, so Hi%20there gives Hi there; if body= appears
                    // twice, the last one wins.
                    body = Uri.decode(parameter.substring("body=".length()));
                }
            }
            // For example, sms:123?body=Hi gives recipient 123 and body Hi; the recipient is
            // rebuilt under the caller's scheme still encoded.
            recipient = recipient.substring(0, query);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + recipient));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }

    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
