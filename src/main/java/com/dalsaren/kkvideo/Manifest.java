/*
 * Declares permission names as string constants inside a nested permission class, so code can
 * refer to them by field. Three use an app-specific prefix and one names a platform permission.
 */
package com.dalsaren.kkvideo;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.kkvideo.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.kkvideo.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.kkvideo.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
        public static final String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
    }
}
