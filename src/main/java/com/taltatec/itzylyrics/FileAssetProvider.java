/*
 * Serves files bundled in the app's assets through content URIs and reports every file as a JPEG
 * image. The URI path minus its leading slash is used as the asset path, so
 * ".../Gallery208977/gallery_2/a.jpg" opens asset "Gallery208977/gallery_2/a.jpg". Both open
 * methods return the AssetManager's file descriptor for that path. Query builds a one-row cursor
 * with the name, MIME type and, when it can be measured, the size. The write operations do
 * nothing, and the asset manager is only set in onCreate, which must run before any other call.
 */
package com.taltatec.itzylyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate from the provider's context and null until then.
     */
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets this type, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Returns null; reads are served by the openAssetFile override below, not by this method.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading "/" of the URI path to get a path relative to the assets root.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }

        try {
            // Any IOException here, such as a missing asset, falls through to the
            // FileNotFoundException below.
            return assetManager.openFd(path);
        } catch (IOException ignored) {
        }

        throw new FileNotFoundException(getErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored; the lookup is the same as in openAssetFile.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }

        try {
            return assetManager.openFd(path);
        } catch (IOException ignored) {
        }

        throw new FileNotFoundException(getErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset cannot be opened, and a 0 size drops the SIZE column from the
        // cursor.
        long size = 0L;

        final String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    // The descriptor is opened only to read its length and is closed right away.
                    size = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
                size = 0L;
            }
        }

        // Two column layouts: with SIZE when the length is known and without it when size is 0.
        // The row values below must follow the same order as the chosen columns.
        String[] columns = size == 0L ? new String[] {
                OpenableColumns.DISPLAY_NAME, android.provider.MediaStore.MediaColumns.MIME_TYPE, android.provider.MediaStore.MediaColumns.DATA
        } :         new String[] {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, android.provider.MediaStore.MediaColumns.MIME_TYPE, android.provider.MediaStore.MediaColumns.DATA
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        if (size == 0L) {
            // DATA carries the last path segment, a bare file name rather than a filesystem path;
            // for ".../gallery_2/a.jpg" both the name and DATA are "a.jpg".
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }


        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String getErrorMessage(Uri uri) {
        // Formats the "unable to open file" string with the URI, using the application-wide
        // context because the method is static.
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }
}
