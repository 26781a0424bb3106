/*
 * Shows one gallery photo. onCreate reads the position extra, maps it through the photo file array
 * to an asset path, and asks the shared ImageLoader for that path. On a cache hit the photo is
 * drawn at once; otherwise the ImageTarget fills the view later on the main thread. Up goes to the
 * last class in the gallery's class array when ParentChecker accepts it.
 */
package com.taltatec.itzylyrics;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The gallery's detail screen: the photo at the extra "index_position", full size.
 */
public class Gallery208977_Content extends AndromoActivity {
    /**
     * One checker is shared by every instance; it keeps no state.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery208977_activity_title);
        // A missing extra gives 0, the first photo; a position past the end of the file array
        // throws in the lookup on the next line.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery208977/gallery_2/" + getResources().getStringArray(R.array.Gallery208977_photo_files)[position];
        ImageView photo = (ImageView) findViewById(R.id.photo);
        // As in the gallery's grid, the tag holds the path until the loader hands the photo over.
        photo.setTag(path);
        BitmapDrawable drawable = ImageLoader.getInstance(this).load(path, new ImageTarget(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag gives the same end state as ImageTarget.onImageLoaded, so the view
            // looks alike whichever way the photo arrived.
            photo.setTag(null);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.Gallery208977_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208977_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
