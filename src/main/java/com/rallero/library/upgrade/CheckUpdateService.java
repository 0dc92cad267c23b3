/*
 * Checks for a newer build on a worker thread and routes the result. A subclass's getVersion
 * receives the installed version code and returns a Version or null. The Version's type decides
 * between asking the user through UpdateActivity, downloading at once through UpdateService, or
 * doing nothing. Both paths pass the same four extras that those classes read back.
 */
package com.rallero.library.upgrade;

import android.app.IntentService;
import android.content.Intent;

import com.rallero.library.util.common.PackageUtils2;

public abstract class CheckUpdateService extends IntentService {

    public CheckUpdateService() {
        super(CheckUpdateService.class.getSimpleName());
    }

    /**
     * These are the values expected from Version.getType; UPDATE_NONE and any unknown value fall
     * to the default case and start nothing.
     */
    public static final int UPDATE_NONE = -1;
    public static final int UPDATE_COMPULSION_NOT = 0;
    public static final int UPDATE_COMPULSION = 1;

    @Override
    protected void onHandleIntent(Intent intent) {
        Version version = getVersion(PackageUtils2.getVersionCode(this));
        if (version != null) {
            switch (version.getType()) {
                case UPDATE_COMPULSION_NOT:
                    Intent intentUpdate = new Intent(this, UpdateActivity.class);
                    // started from a service, so the activity needs its own task
                    intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentUpdate.putExtra("download_url", version.getDownloadUrl());
                    intentUpdate.putExtra("file_name", version.getFileName());
                    intentUpdate.putExtra("notification_title", version.getTitle());
                    intentUpdate.putExtra("notification_description", version.getDescription());
                    startActivity(intentUpdate);
                    break;
                case UPDATE_COMPULSION:
                    intentUpdate = new Intent(this, UpdateService.class);
                    intentUpdate.putExtra("download_url", version.getDownloadUrl());
                    intentUpdate.putExtra("file_name", version.getFileName());
                    intentUpdate.putExtra("notification_title", version.getTitle());
                    intentUpdate.putExtra("notification_description", version.getDescription());
                    startService(intentUpdate);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, so it may block; returning null skips the update.
     */
    public abstract Version getVersion(int currentVer);
}
