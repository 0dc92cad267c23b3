/*
 * Returns this app's own versionCode from the package manager, or 0 if its package info cannot be
 * found.
 */
package com.rallero.library.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils2 {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
