/*
 * Robolectric tests drive the real gallery screens through their views, menus and started intents,
 * and check images by sampling decoded pixels. Each test first resets the ImageLoader singleton
 * and the texture limits; both are static and would otherwise carry cache entries and limits from
 * one test into the next. Image tests wait by polling the main looper, because decoding runs on
 * the loader's own thread. Media store and wallpaper behaviour come from a small test content
 * provider and Robolectric's shadows.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The photo gallery, its detail screen and the wallpaper and share actions. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The asset folder of the three gallery photos, photo_1.jpg to photo_3.jpg; it is the same
     * path Gallery208977_Content builds.
     */
    private static final String PHOTOS = "Gallery208977/gallery_2/";

    private Application app;

    @Before
    public void freshLoader() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The loader and the limits are static: each test starts as a new process would.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        // instance is private, so reflection is the way to drop it; setting it to null makes the
        // next getInstance build a loader with an empty cache.
        instance.setAccessible(true);
        instance.set(null, null);
        // Zero means the limits have not been recorded, so decodes stay full size unless a test
        // sets limits itself.
        TextureLimits.maxWidth = 0;
        TextureLimits.maxHeight = 0;
    }

    /** Runs the main looper until the views have drawables, as the loader's thread hands them over. */
    private static void awaitImages(ImageView... views) throws InterruptedException {
        // One ten-second deadline covers all the views together, not each view separately.
        long deadline = System.currentTimeMillis() + 10000;
        for (ImageView view : views) {
            while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
                // The sleep gives the loader's thread time to work; idle then runs any
                // onImageLoaded calls it has posted, and those only run on the main looper.
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Fails with this message when the deadline passes first, for example when an asset
            // could not be decoded.
            assertNotNull("no image arrived", view.getDrawable());
        }
    }

    private byte[] asset(String path) throws Exception {
        // Reads an asset's raw bytes so copies and provider streams can be compared with it byte
        // for byte.
        return ProvidersTest.readAll(app.getAssets().open(path));
    }

    /** The photos' colours: red, green and blue, each in a white square. */
    private static final int[] COLOURS = { 0xD32F2F, 0x388E3C, 0x1976D2 };

    /** Asserts that the image shows the photo: its centre is the photo's colour, give or take the JPEG's loss. */
    private static void assertShowsPhoto(int photo, ImageView view) {
        assertShowsPhoto(photo, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static void assertShowsPhoto(int photo, android.graphics.Bitmap bitmap) {
        // Sampling the centre keeps the check valid after scaling, since the middle of the photo
        // stays in the middle at any size.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts of 0, 8 and 16 pick blue, green and red in turn; the alpha in the top byte is
        // never compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each channel may be off by at most 15; for example, a red of 0xC8 against 0xD3
            // differs by 11 and passes.
            int difference = ((pixel >> shift) & 0xFF) - ((COLOURS[photo] >> shift) & 0xFF);
            assertTrue("photo " + photo + " shows " + Integer.toHexString(pixel), Math.abs(difference) < 16);
        }
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        // Only positions that have been laid out have a view holder; any other position gives null
        // and a NullPointerException here.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static ContextMenuBuilder longPress(Activity activity, RecyclerView recycler, int position) {
        // Filling the builder through createContextMenu gives the same items a long press would,
        // without any touch event.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    @Test
    public void gridShowsEveryPhotoAsASquareOfTheColumnWidth() throws Exception {
        // setup() takes the activity through creation to a resumed, visible state before the views
        // are read.
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // The recycler must sit inside MaxTextureSizeLinearLayout, the view that records
        // TextureLimits.
        assertTrue(recycler.getParent() instanceof MaxTextureSizeLinearLayout);
        assertEquals(3, recycler.getAdapter().getItemCount());

        int span = ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
        // The expected thumbnail side is the display width divided by the span count, using
        // integer division; for example, 480 px over 3 columns is 160 px.
        int column = gallery.getWindowManager().getDefaultDisplay().getWidth() / span;
        ImageView[] thumbnails = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            thumbnails[i] = thumbnail(recycler, i);
            assertEquals(column, thumbnails[i].getLayoutParams().width);
            assertEquals(column, thumbnails[i].getLayoutParams().height);
        }
        // All three decodes are awaited before any pixel is checked, because they finish one after
        // another on the loader's thread.
        awaitImages(thumbnails);
        for (int i = 0; i < 3; i++) {
            // Position i must show photo i, in the order of the photo file array.
            assertShowsPhoto(i, thumbnails[i]);
        }
    }

    @Test
    public void aRecycledViewKeepsTheImageItWasBoundToLast() {
        ImageView view = new ImageView(app);
        // The view has been rebound to photo_2 before photo_1's late result arrives.
        view.setTag(PHOTOS + "photo_2.jpg");
        new ImageTarget(view, PHOTOS + "photo_1.jpg").onImageLoaded(new BitmapDrawable(app.getResources(),
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        // The stale image is dropped, and the newer tag stays in place for photo_2's own load.
        assertNull(view.getDrawable());
        assertEquals(PHOTOS + "photo_2.jpg", view.getTag());
    }

    @Test
    public void aTapOpensThePhotoFullSizeAndUpReturnsToTheGallery() throws Exception {
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // A tap on the item at position 1 must start the detail screen with that same index.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery208977_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index_position", -1));

        // The detail screen is built from the intent the gallery started, so the extra arrives
        // exactly as it would on a device.
        Gallery208977_Content content = Robolectric.buildActivity(Gallery208977_Content.class, detail).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitImages(photo);
        assertShowsPhoto(1, photo);

        // clickMenuItem with the home id goes through onOptionsItemSelected; true confirms that
        // the Up branch handled it.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        // Up leads to the gallery, the last class in the detail screen's class array, and clears
        // the screens above it.
        assertEquals(Gallery208977.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareHandsTheAssetToOtherAppsThroughTheProvider() throws Exception {
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Position 2 is photo_3.jpg, the file the share URI must name.
        ContextMenuBuilder menu = longPress(gallery, recycler, 2);
        // The menu must have two items, wallpaper first and share second, because the getItem(0)
        // and getItem(1) calls in these tests rely on that order.
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals("Share", menu.getItem(1).getTitle().toString());

        assertTrue(gallery.onContextItemSelected(menu.getItem(1)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the unchanged asset path.
        assertEquals("content://com.taltatec.itzylyrics.provider.FileAssetProvider/" + PHOTOS + "photo_3.jpg", stream.toString());
        // Reading the URI back through the content resolver must give the asset's exact bytes, so
        // the provider serves the asset itself.
        assertArrayEquals(asset(PHOTOS + "photo_3.jpg"), ProvidersTest.readAll(app.getContentResolver().openInputStream(stream)));
    }

    /** The system's media store, as far as the gallery uses it: rows of file paths. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row i of this list gets id i + 1, so the first inserted path has id 1 and the second has
         * id 2.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
            for (int i = 0; i < paths.size(); i++) {
                // Only selectionArgs[0] is compared, as an exact path; the projection, selection
                // text and sort order are ignored.
                if (paths.get(i).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[] { i + 1 });
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Ids start at 1 and follow insertion order, matching the ids that query returns.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void wallpaperAsksForStorageThenHandsACopyToTheSetAsChooser() throws Exception {
        // Registers the fake provider under the media store's authority, so the gallery's inserts
        // and queries reach it.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        // Item 0 is the wallpaper action; since storage permission has not been granted yet, the
        // gallery must ask for it with request code 2.
        assertTrue(gallery.onContextItemSelected(longPress(gallery, recycler, 0).getItem(0)));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Removes whatever intent the permission request left in the started queue, so the next
        // intent read is the chooser.
        shadowOf(gallery).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made in the shadow first and the result callback is then called by hand,
        // because Robolectric shows no permission dialog.
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The copy is written to the public Pictures folder, inside the app's own folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ITZY Lyrics");
        File copy = new File(folder, "wallpaper.jpg");
        // Position 0 is photo_1.jpg, and the copy must match its bytes exactly.
        assertArrayEquals(asset(PHOTOS + "photo_1.jpg"), ProvidersTest.readAll(new java.io.FileInputStream(copy)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser wraps an ATTACH_DATA intent whose data is the copy's media store row; the
        // fake provider gave it id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));

        // Held now, so a second choice sets it at once, from a second copy.
        assertTrue(gallery.onContextItemSelected(longPress(gallery, recycler, 0).getItem(0)));
        // wallpaper.jpg already exists, so the second copy gets a number appended and becomes
        // wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        // The second insert gets id 2, and the second chooser's intent must carry that id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                ((Intent) shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void wallpaperExplainsWhyItAsksWhenTheSystemSaysTo() {
        // With the rationale flag set, the gallery shows a dialog first and requests nothing until
        // the dialog's positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        gallery.onContextItemSelected(longPress(gallery, recycler, 0).getItem(0));
        // Null shows that no request was made before the dialog.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button posted to the main looper before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndReportedOnce() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // chooser fails as it would on a device with no handler.
        shadowOf(app).checkActivities(true);
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        gallery.onContextItemSelected(longPress(gallery, recycler, 1).getItem(0));
        // With no handler and no picker, the photo goes straight to the wallpaper manager; the
        // test reads it back from the system slot.
        android.graphics.Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(app))
                .getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        assertShowsPhoto(1, wallpaper);
        // Two broadcasts are sent but only one toast is expected, so only the first change is
        // reported.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcasts are delivered on the main looper, so it is idled before the toasts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForTheChooserTheSystemPickerIsTheFallback() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper";
        picker.activityInfo.name = "Picker";
        // A resolver entry for ACTION_SET_WALLPAPER makes hasFallback true, which sends this test
        // down the picker path.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Gallery208977 gallery = Robolectric.buildActivity(Gallery208977.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        gallery.onContextItemSelected(longPress(gallery, recycler, 1).getItem(0));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        // No bitmap was written, so the picker is used instead of setting the wallpaper directly,
        // not after it.
        assertNull(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void loaderScalesPhotosDownToTheTextureLimits() throws Exception {
        // The limits are set before the first load, because decode reads them only when it runs.
        TextureLimits.maxWidth = 100;
        TextureLimits.maxHeight = 100;
        ImageView view = new ImageView(app);
        String path = PHOTOS + "photo_3.jpg";
        view.setTag(path);
        // The first load on a fresh loader always misses the cache, so it returns null.
        assertNull(ImageLoader.getInstance(app).load(path, new ImageTarget(view, path)));
        awaitImages(view);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Scaling keeps the aspect ratio, so the test asserts only that both sides are within the
        // limit, not exact sizes.
        assertTrue(bitmap.getWidth() <= 100 && bitmap.getHeight() <= 100);
        assertShowsPhoto(2, view);
        // A second load hits the cache and returns the very drawable the target received.
        assertSame(view.getDrawable(), ImageLoader.getInstance(app).load(path, new ImageTarget(view, path)));
    }

    @Test
    public void wallpaperIsOfferedOnlyWhereTheDeviceTakesAndAllowsOne() {
        // The shadow's defaults support and allow wallpapers, so the first check is false.
        org.robolectric.shadows.ShadowWallpaperManager wallpapers = shadowOf(android.app.WallpaperManager.getInstance(app));
        assertFalse(IntentUtils.isWallpaperDisabled());
        // Each condition is turned off on its own, to show that either one alone disables the
        // action.
        wallpapers.setIsSetWallpaperAllowed(false);
        assertTrue(IntentUtils.isWallpaperDisabled());
        wallpapers.setIsSetWallpaperAllowed(true);
        wallpapers.setIsWallpaperSupported(false);
        assertTrue(IntentUtils.isWallpaperDisabled());
    }
}
