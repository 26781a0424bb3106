/*
 * Shows a grid of photo thumbnails from the app's assets and lets the user open a photo, set it as
 * wallpaper or share it. Thumbnails come from one string array, and the wallpaper and share
 * actions from another. Both arrays are indexed by the adapter position, which the long-press
 * context menu carries as the menu item id. Setting a wallpaper first needs write access to
 * external storage, so the position waits in selectedPosition until the permission result arrives.
 * The asset is then copied to the public Pictures folder, registered with the media store and
 * offered through a "set as" chooser, or streamed straight to the WallpaperManager as a fallback.
 * A broadcast receiver registered in onCreate and removed in onDestroy shows a success toast only
 * while wallpaperPending is set.
 */
package com.taltatec.itzylyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltatec.itzylyrics.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery208977 extends AndromoActivity implements ItemClickListener {
    /**
     * Computed once when the class loads and shared by every instance and view holder, so a later
     * change in IntentUtils is not picked up.
     */
    private static boolean wallpaperEnabled = !IntentUtils.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;

    private int lastIndex = -1;

    /**
     * Adapter position waiting for a wallpaper action. It has to outlive the asynchronous
     * permission request so that onRequestPermissionsResult can act on it.
     */
    private int selectedPosition;

    /**
     * True between starting a direct wallpaper write and the resulting wallpaper-changed
     * broadcast, so wallpaper changes made elsewhere do not trigger the toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Request code used when the rationale dialog retries the permission request.
     */
    int permissionRequestCode;

    private int columnWidth = 0;
    private int spanCount = 0;
    private int layoutMode = 1; //0: list, 1: grid

    /**
     * A receiver used to detect when the wallpaper is changed.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reports only wallpaper changes started by this activity, then clears the flag so
            // that one change yields one toast.
            if (Gallery208977.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery208977.this.wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208977_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the wallpaper receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the two calls must stay in these matching
        // lifecycle callbacks.
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Gallery208977_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Column width starts at a third of the shorter screen side, then the span count is
            // rounded up so the columns fill the width. On a 1000 x 1920 screen this gives 333,
            // 1000 / 333 = 3, and 3 < 3.003, so the span becomes 4 and the width 1000 / 4 = 250; a
            // 1080 x 1920 screen gives exactly 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;

            if (spanCount < ((double) display.getWidth() / columnWidth)) {
                spanCount++;
            }
            // Recomputed from the final span so the columns share the whole screen width, less
            // integer rounding.
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is both the adapter's click listener and the handler of onItemClick.
            adapter = new PhotoAdapter(this, columnWidth, this);
            // Spacing is added only in grid mode.
            if (layoutMode == 1) recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);

        }

        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the banner load from onCreate when the delayed ad callback fires.
        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister our receiver.
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public void onStart() {
        super.onStart();

     }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a context menu option is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Item ids are adapter positions set in PhotoViewHolder.onCreateContextMenu. -1 is
        // RecyclerView's NO_POSITION, returned when the holder was not bound, so such items go to
        // the superclass.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        // The group id picks the action: 1 is wallpaper and 3 is share, while group 2 is consumed
        // with no action.
        switch (item.getGroupId()) {
            case WALLPAPER_GROUP:
                if (wallpaperEnabled) {
                    // permissionRequestCode equals PERMISSION_REQUEST_WALLPAPER here, so the
                    // dialog's later request lands in the same branch of
                    // onRequestPermissionsResult.
                    permissionRequestCode = PERMISSION_REQUEST_WALLPAPER;
                    selectedPosition = id;

                    // Request the permission.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale dialog appears only when the system reports that an
                        // explanation should be shown, which happens after an earlier refusal.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String title = getString(R.string.file_save_permission_request);

                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons share this listener, but only the positive
                                    // button requests the permission; cancel leaves the wallpaper
                                    // unset.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery208977.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(title).setPositiveButton(android.R.string.ok, positiveButtonListener).setNegativeButton(android.R.string.cancel, positiveButtonListener).create().show();

                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_WALLPAPER);

                            // PERMISSION_REQUEST_WALLPAPER is an app-defined int constant. The callback method gets the
                            // result of the request.
                        }
                    } else {
                        // The permission is already held, so the wallpaper is set at once without
                        // a callback.
                        setWallpaper(selectedPosition);
                    }
                }
                return true;
            case 2:
                return true;
            case SHARE_GROUP:
                if (shareEnabled) {
                    // openShareIntent returns null when sharing is off or the position has no
                    // photo file, and then nothing starts.
                    Intent share = openShareIntent(id);
                    if (share != null) {
                        startActivity(share);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WALLPAPER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position stored before the request, because the callback carries
                    // only the request code.
                    setWallpaper(selectedPosition);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Constructs the asset path of the photo at the specified position.
     */
    private String getPhotoPath(int position) {
        final Resources resources = this.getResources();
        // Looked up on every call. The position must be a valid index of this array, and its
        // entries must line up by index with the thumbnail array used by PhotoAdapter.
        final String[] photoFiles = resources.getStringArray(R.array.Gallery208977_photo_files);
        if (!photoFiles[position].equals("")) {
            return "Gallery208977/gallery_2/" + photoFiles[position];
        }
        // An empty string marks a position with no photo; callers test for it before using the
        // path.
        return "";
    }

    /**
     * Sets the specified photo as the wallpaper.
     *
     * @param position the position in the adapter.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // On API 9 and later the chooser is always used, so the direct WallpaperManager branch
            // below runs only on older versions when WallpaperHelper.useChooser() is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                openSetAsChooser(position);
            } else {
                try {
                    String path = getPhotoPath(position);

                    if (path != "") {
                        // Set before writing so the wallpaper-changed broadcast finds it, and
                        // reset in the catch block when the write fails.
                        wallpaperPending = true;
                        final InputStream wallpaper = getResources().getAssets().open(path);
                        try {
                            // The stream is closed in finally even if setStream throws.
                            WallpaperManager.getInstance(this).setStream(wallpaper);
                        } finally {
                            wallpaper.close();
                        }
                    }

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery208977.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sets the specified photo as the wallpaper through a "set as" chooser.
     *
     * @param position the position in the adapter.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(position);
            if (path != "") {
                // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" base
                // name.
                final Uri filePath = savePhotoToGallery(position, wallpaperEnabled);
                // The "set as" handlers receive a media store content URI for the saved copy
                // rather than its file path.
                Uri photoContentUri = findOrInsertMediaUri(this, new File(filePath.getPath()));

                if (photoContentUri != null) {
                    // ACTION_ATTACH_DATA with an image type is the standard "set as" action. The
                    // type is also put in a "mimeType" extra, and both read and write access to
                    // the URI are granted to the chosen handler.
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(photoContentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the chooser, a WallpaperHelper fallback takes
                        // precedence. Otherwise the asset is written straight to the wallpaper, as
                        // in the branch of setWallpaper that skips the chooser.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }
                        try {
                            if (path != "") {
                                wallpaperPending = true;
                                final InputStream wallpaper = getResources().getAssets().open(path);
                                try {
                                    WallpaperManager.getInstance(this).setStream(wallpaper);
                                } finally {
                                    wallpaper.close();
                                }
                            }
                        } catch (IOException ex) {
                            wallpaperPending = false;
                            Toast.makeText(Gallery208977.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException ex) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for the media store image row whose DATA column equals the file's absolute path and
     * returns its content URI. If there is no such row but the file exists, it inserts a row
     * holding just that path. It returns null when neither holds, and the cursor is closed in
     * finally on every path, including the early returns.
     */
    private static Uri findOrInsertMediaUri(Context context, File mediaFile) {
        String filePath = mediaFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));

            } else if (mediaFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves the photo on the specified position in the Pictures directory in the external storage.
     *
     * @param position the position in the adapter.
     * @param forWallpaper whether or not the saved photo is going to be used as a wallpaper.
     * @return the uri of the saved photo.
     */
    private Uri savePhotoToGallery(int position, boolean forWallpaper) {
        String path = getPhotoPath(position);
        if (path != "") {
            final Uri uri = Uri.parse(path);

            if (null != uri) {
                Uri filePath = null;
                // The file name is the last segment of the asset path, so
                // "Gallery208977/gallery_2/a.jpg" gives "a.jpg", and the extension keeps its dot,
                // ".jpg".
                String fileName = uri.getLastPathSegment();

                String extension;
                extension = fileName.substring(fileName.lastIndexOf("."));

                String baseName = "image";

                // For a wallpaper the copy is named "wallpaper" plus the asset's extension, so
                // repeated saves become wallpaper.jpg, wallpaper1.jpg and so on. Otherwise the
                // whole file name becomes the base name.
                if (forWallpaper) {
                    baseName = "wallpaper";

                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }

                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    } else {
                        extension = ".jpg";
                    }

                }

                File destinationDir = null;

                // From API 8 on, the public Pictures directory comes from the platform; earlier
                // versions build the same layout under the external storage root. In both cases an
                // app folder inside it holds the copies, and mkdirs creates any missing parents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ITZY Lyrics");
                } else {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ITZY Lyrics");
                }
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }

                String destinationDirPath = destinationDir.getAbsolutePath();
                String destinationPath = null;

                if (destinationDirPath != null) {
                    destinationPath = buildUniqueFilePath(destinationDirPath, baseName, extension);
                }

                File destinationFile = null;

                if (destinationPath != null) {
                    filePath = Uri.parse(destinationPath);
                    if (filePath != null) {
                        destinationFile = new File(filePath.getPath());
                    }
                }

                try {
                    if (destinationFile != null) {
                        // Copies the asset's bytes through its file descriptor into the new file.
                        copyAssetToFile(this.getResources().getAssets().openFd(path), destinationFile);

                        // Tell the media scanner about the file.
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePath);

                        // Asks the media scanner to index the copy so it shows up in the media
                        // store; findOrInsertMediaUri still inserts a row itself when its query
                        // finds none.
                        sendBroadcast(intent);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed, so the caller finds no file at the returned URI.
                    destinationFile.delete();
                }
                // Returns the destination URI even when the copy failed; null is returned only for
                // an empty asset path.
                return filePath;
            }
        }
        return null;
    }

    /**
     * If the specified path doesn't exists, returns the same path.
     * If such path already exists, changes the path to allows multiple files to be added with same name/extension.
     */
    private static String buildUniqueFilePath(String dir, String baseName, String extension) {
        // Tries baseName plus extension first, then appends 1, 2 and so on until a name is free.
        // With wallpaper.jpg and wallpaper1.jpg present, the result ends in wallpaper2.jpg.
        String fileName = baseName + extension;
        File file = new File(dir, fileName);
        int index = 0;

        while (file.exists()) {
            index++;
            fileName = baseName + index + extension;
            file = new File(dir, fileName);
        }

        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies assets from a AssetFileDescriptor to File
     * @param afd AssetFileDescriptor
     * @param dst File
     * @throws IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks through buffered streams. An IOException during reading or
            // writing is printed and rethrown after the finally block closes the streams.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Creates an intent to perform the share action.
     *
     * @param id the id of the context menu item that has been selected.
     * @return the intent to share a photo.
     */
    private Intent openShareIntent(int id) {
        if (shareEnabled) {
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            String filePath = getPhotoPath(id);
            Intent chooserIntent = null;
            if (filePath != "") {
                // The URI path, minus its leading slash, is the asset path, which matches how
                // FileAssetProvider.openAssetFile resolves files.
                Uri uri = Uri.parse("content://com.taltatec.itzylyrics.provider.FileAssetProvider/".concat(filePath));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                chooserIntent = Intent.createChooser(share, getString(R.string.share_using));
            }
            // Null when the position maps to an empty file entry.
            return chooserIntent;
        }
        return null;
    }

    // ==============================================================================================================
    // RECYCLER VIEW
    // ==============================================================================================================
    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Lets onRequestPermissionsResult tell this request apart from those handled by the
     * superclass.
     */
    private static final int PERMISSION_REQUEST_WALLPAPER = 2;
    /**
     * Context menu group ids; the item id within each group carries the adapter position.
     */
    private static final int WALLPAPER_GROUP = 1;
    private static final int SHARE_GROUP = 3;

    @Override
    public void onItemClick(int position) {
        try {
            // The detail activity is looked up by name. If the class is absent, the exception is
            // swallowed and the click does nothing.
            Class<?> classObj = Class.forName("com.taltatec.itzylyrics.Gallery208977_Content");
            Intent intent = new Intent(Gallery208977.this, classObj);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen gets the tapped position under "index_position". CLEAR_TOP reuses
            // an instance already in the task and closes the activities above it.
            intent.putExtra("index_position", position);
            ActivityLauncher.start(Gallery208977.this, intent);
        } catch (ClassNotFoundException e) {}
    }

    /**
     * Binds one square thumbnail per entry of the photo index array, loading images through the
     * shared ImageLoader. The item count equals that array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        // ================================================================================
        // ADAPTER
        // ================================================================================
        private final LayoutInflater inflater;

        private ItemClickListener clickListener;
        private ImageLoader imageLoader = null;
        /**
         * Thumbnail file names; each entry must correspond by index to the full-size photo array
         * that getPhotoPath reads.
         */
        int photoArrayRes = R.array.Gallery208977_photo_index_files;
        private int thumbnailSize;
        Resources resources;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(convertView, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;

            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    // Uses the same asset folder as getPhotoPath.
                    String image = "Gallery208977/gallery_2/" + photoFiles[i];
                    final ImageTarget target = new ImageTarget(photoViewHolder.thumbnail, image);
                    // The path is stored as the view's tag before loading. When the loader returns
                    // a drawable at once, it is shown and the tag is cleared; otherwise the tag
                    // still holds the requested path.
                    photoViewHolder.thumbnail.setTag(image);

                    BitmapDrawable thumbnail = imageLoader.load(image, target);

                    if (thumbnail != null) {
                        photoViewHolder.thumbnail.setImageDrawable(thumbnail);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of thumbnailSize pixels, which is the column width computed
                    // in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // May be -1 (NO_POSITION) while the holder is being rebound, and that value is
                    // passed on as is.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, which onContextItemSelected reads
                // back.
                final int id = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(WALLPAPER_GROUP, id, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(SHARE_GROUP, id, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
