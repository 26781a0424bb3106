/*
 * Exposes the support library's FileProvider under this app's own class name.
 */
package com.taltatec.itzylyrics;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
    public FileProviderWrapper() {

    }
}
