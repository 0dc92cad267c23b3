package com.rallero.library.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage locations: the platform's internal and primary external storage, and the app's video
 * directory on every mounted external volume.
 */
public class Environment {

    public static File getDataDirectory() {
        return android.os.Environment.getDataDirectory();
    }

    public static String getExternalStorageState() {
        return android.os.Environment.getExternalStorageState();
    }

    public static File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static File[] getExternalStorageList(Context context) {
        List<File> list = new ArrayList<File>();
        for (File dir : context.getExternalFilesDirs("video")) {
            if (dir != null && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState(dir))) {
                list.add(dir);
            }
        }
        return list.toArray(new File[list.size()]);
    }
}
