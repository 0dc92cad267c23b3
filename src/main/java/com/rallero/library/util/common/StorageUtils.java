/*
 * Chooses the directory where the app keeps its cache files.
 */
package com.rallero.library.util.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** The app's external cache directory when external storage is mounted, else its internal one. */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // is the fallback in that case too.
        return dir != null ? dir : context.getCacheDir();
    }
}
