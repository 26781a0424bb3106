/*
 * The tag comparison runs on the main thread after ImageLoader decodes, and it is the only guard
 * against a late image landing in a reused view.
 */
package com.taltatec.itzylyrics;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Where a loaded image goes: its view, as long as the view's tag still names the image's path. A
 * recycled view tagged with another path keeps what it shows.
 */
public class ImageTarget {
    private final ImageView view;
    private final String path;

    public ImageTarget(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // A cleared tag matches no path, so a repeated delivery for this path is ignored.
            view.setTag(null);
        }
    }
}
