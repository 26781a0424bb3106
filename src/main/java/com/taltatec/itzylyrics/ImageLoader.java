/*
 * Turns asset paths into drawables. load answers from an LRU memory cache on a hit; otherwise it
 * queues a decode on one background thread and posts the result to the main thread for the
 * ImageTarget. Photos shrink only once TextureLimits has been recorded, because the decode reads
 * those static limits each time it runs.
 */
package com.taltatec.itzylyrics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the assets off the main thread, scaled down to the texture limits, and keeps
 * them in a memory cache.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The cache may hold an eighth of the most heap the runtime allows, counted in bytes because
     * sizeOf gives each bitmap's byte count; for example, a 256 MB limit allows 32 MB of
     * drawables.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads asking at once get the same instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * @return the cached drawable of the asset, or null while it is loaded for the target
     */
    public BitmapDrawable load(final String assetPath, final ImageTarget target) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two calls for the same uncached path queue two decodes. The second put replaces the
        // first cache entry, and each target still gets its own drawable.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(assetPath);
                if (bitmap == null) {
                    // A missing or undecodable asset ends here: the target is never called, and
                    // the view keeps its tag and whatever it showed.
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                cache.put(assetPath, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onImageLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    /** Decodes the asset, scaled down to fit the texture limits when they are known. */
    private Bitmap decode(String assetPath) {
        Bitmap bitmap;
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        if (bitmap != null && TextureLimits.maxWidth > 0 && TextureLimits.maxHeight > 0) {
            // The smaller ratio fits both sides and keeps the aspect ratio. For example, a 400x200
            // photo within 100x100 limits gets min(0.25, 0.5) = 0.25 and becomes 100x50.
            float scale = Math.min((float) TextureLimits.maxWidth / bitmap.getWidth(),
                    (float) TextureLimits.maxHeight / bitmap.getHeight());
            if (scale < 1) {
                // Math.max keeps a very thin side at 1 pixel or more after truncation, since
                // createScaledBitmap rejects a size of 0.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
        }
        return bitmap;
    }
}
