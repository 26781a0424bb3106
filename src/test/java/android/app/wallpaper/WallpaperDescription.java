package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper manager shadow names this Android 16 class in its methods, and
 * SDK 35 has none: without it the shadow fails to load, and with it WallpaperManager. Never used.
 */
public final class WallpaperDescription {
}
