/*
 * Reaches the app's asset provider and the support FileProvider only through the ContentResolver,
 * as another app would. The asset test compares the provider's type, name and size with the
 * packaged file and checks how a missing path fails. The file test writes a picture to disk and
 * reads it back through a provider URI.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The two content providers, as other apps reach them through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * This is the asset provider's authority; the rest of a URI after it is taken as a path inside
     * the app's assets.
     */
    private static final String ASSETS = "content://com.taltatec.itzylyrics.provider.FileAssetProvider/";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes it in the finally
     * block even when a read throws.
     */
    static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void assetProviderDescribesAnAssetAndRefusesAMissingOne() throws Exception {
        Uri photo = Uri.parse(ASSETS + "Gallery208977/gallery_2/photo_1.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));
        Cursor cursor = resolver.query(photo, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The expected size is the packaged asset's real length, read straight from the
        // AssetManager.
        long size = readAll(context.getAssets().open("Gallery208977/gallery_2/photo_1.jpg")).length;
        assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();

        Uri missing = Uri.parse(ASSETS + "Gallery208977/gallery_2/missing.jpg");
        cursor = resolver.query(missing, null, null, null, null);
        // For a missing asset the cursor lacks a size column, so its index is -1, and opening
        // fails with the URI in the message.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        try {
            resolver.openInputStream(missing);
            fail("a missing asset opened");
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void fileProviderServesAPictureSavedInThePublicPicturesFolder() throws Exception {
        // The public Pictures folder as on a device; Robolectric puts getExternalStoragePublicDirectory elsewhere.
        File folder = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "ITZY Lyrics");
        folder.mkdirs();
        File picture = new File(folder, "wallpaper.jpg");
        byte[] bytes = { 1, 2, 3, 4 };
        FileOutputStream out = new FileOutputStream(picture);
        out.write(bytes);
        out.close();

        // The Pictures folder is exposed under the pictures root segment, and the space in the
        // folder name is percent-encoded in the URI.
        Uri uri = FileProvider.getUriForFile(context, "com.taltatec.itzylyrics.fileprovider", picture);
        assertEquals("content://com.taltatec.itzylyrics.fileprovider/pictures/ITZY%20Lyrics/wallpaper.jpg", uri.toString());
        // The bytes come back unchanged, which shows the URI maps to the written file.
        assertArrayEquals(bytes, readAll(resolver.openInputStream(uri)));
    }
}
