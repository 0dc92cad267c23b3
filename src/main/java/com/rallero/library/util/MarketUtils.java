/*
 * Lists the installed apps that can open an app's market detail URI, and starts that URI,
 * optionally in one chosen market. Both methods build their intent with detailIntent, so the
 * listed markets are exactly the ones the launched intent can reach.
 */
package com.rallero.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed app markets and opens an app's detail page in one of them.
 */
public class MarketUtils {

    private static Intent detailIntent(String appPkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
    }

    /** The markets that can show the detail page of appPkg, one entry per package. */
    public static List<ApplicationInfo> filterInstalledPkgs(Context context, String appPkg) {
        List<ApplicationInfo> markets = new ArrayList<ApplicationInfo>();
        List<String> pkgs = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(detailIntent(appPkg), 0)) {
            // pkgs tracks package names, so a market with several matching activities appears
            // once, with the first match's ApplicationInfo.
            if (!pkgs.contains(info.activityInfo.packageName)) {
                pkgs.add(info.activityInfo.packageName);
                markets.add(info.activityInfo.applicationInfo);
            }
        }
        return markets;
    }

    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = detailIntent(appPkg);
        if (marketPkg != null) {
            intent.setPackage(marketPkg);
        }
        // Needed when context is not an Activity, because starting an activity from such a context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
