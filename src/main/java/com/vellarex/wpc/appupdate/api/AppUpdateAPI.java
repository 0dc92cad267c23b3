/*
 * Sends form requests through two shared loopj clients, one asynchronous and one synchronous. The
 * signed GET and POST paths both add the package name, version code and a timestamp, then pass the
 * map through validateParams, which appends an MD5 "Sign" and "Platform". The update call is a
 * signed asynchronous POST. The last two commonGet overloads send requests without these added
 * fields.
 */
package com.vellarex.wpc.appupdate.api;

import android.content.Context;
import android.util.Log;

import com.rallero.library.util.security.MD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.vellarex.wpc.appupdate.util.PackageUtils2;
import com.vellarex.wpc.appupdate.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppUpdateAPI {

    public static final boolean isDebug = false;    //是否开启测试模式

    public static String ERROR_NOTICE = "";

    private static final String TAG = "SuperAd";

    /**
     * The update endpoint is BASE_URL plus "update".
     */
    public static String BASE_URL = APPUpdateConstant.HOST + "other/";

    /**
     * Created and configured once in the static block, then shared by every call in the process.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private static SyncHttpClient syncHttpClient = new SyncHttpClient();

    static {
        // 60 * 1000 ms gives a 60-second timeout.
        asyncHttpClient.setTimeout(60 * 1000);
        syncHttpClient.setTimeout(60 * 1000);

        asyncHttpClient.setURLEncodingEnabled(false);
        syncHttpClient.setURLEncodingEnabled(false);
    }

    public static void getAppUpdateInfo(Context context, String uid,
                                        String platforms, String key, String version,
                                        ResponseHandlerInterface responseHandler) {
        // The LinkedHashMap keeps insertion order; it is then extended with package, version,
        // timestamp and signature fields.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("device", uid);
        params.put("platform", "Android");
        params.put("key", key);
        params.put("system", "1");
        params.put("device  ", uid);
        params.put("versioncode", version);
        commonPost(context, BASE_URL + "update", params, responseHandler);
    }

    /**
     * Builds the signature string from the package name, then uid (or device when uid is empty),
     * then the "system" value, then the timestamp, then a fixed suffix; getMD532 hashes it into
     * "Sign". For example, package "a.b", device "X", system "1" and timestamp 1000 give
     * "a.bX11000" followed by the suffix. The same map is changed and returned.
     */
    public static LinkedHashMap<String, String> validateParams(LinkedHashMap<String, String> params, long timestamp, String packagename) {
        // Map keys are case-sensitive, so "System" and "Platform" are added next to any lowercase
        // "system" or "platform" entries rather than replacing them.
        params.put("System", "1");
        StringBuilder sb = new StringBuilder();

        sb.append(packagename)
                .append(StringUtils.isEmpty(params.get("uid")) ? params.get("device") : params.get("uid"))
                .append(params.get("system"))
                .append(timestamp)
                .append("SIGN_SALT_PLACEHOLDER");
        params.put("Sign", MD5Utils.getMD532(sb.toString()));
        params.put("Platform", "Android");
        return params;
    }

    private static void commonGet(Context context, String urlString, LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        commonGet(context, urlString, params, responseHandler, true);
    }

    /**
     * The GET path stores the package name under "package", while the POST path uses
     * "packagename".
     */
    public static void commonGet(Context context, String urlString, LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler, boolean async) {
        params.put("package", context.getPackageName());
        int version = PackageUtils2.getVersionCode(context);
        params.put("version", version + "");

        // One timestamp is used for both the request field and the signature, so the server can
        // rebuild the same string.
        long timestamp = System.currentTimeMillis();
        params.put("timestamp", timestamp + "");
        params = validateParams(params, timestamp, context.getPackageName());
        RequestParams requestParams = new RequestParams(params);
        Log.i(TAG, "get url: " + urlString + "?" + requestParams.toString());
        if (async)
            asyncHttpClient.get(context, urlString, requestParams, responseHandler);
        else
            syncHttpClient.get(context, urlString, requestParams, responseHandler);
    }

    /**
     * Defaults to no files and an asynchronous send.
     */
    private static void commonPost(Context context, String urlString,
                                   LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        commonPost(context, urlString, params, null, responseHandler);
    }

    private static void commonPost(Context context, String urlString,
                                   LinkedHashMap<String, String> params, HashMap<String, File> files, ResponseHandlerInterface responseHandler) {
        commonPost(context, urlString, params, files, responseHandler, true);
    }

    private static void commonPost(Context context, String urlString,
                                   LinkedHashMap<String, String> params, HashMap<String, File> files, ResponseHandlerInterface responseHandler, boolean async) {
        params.put("packagename", context.getPackageName());
        int version = PackageUtils2.getVersionCode(context);
        params.put("version", version + "");

        long timestamp = System.currentTimeMillis();
        params.put("timestamp", timestamp + "");
        params = validateParams(params, timestamp, context.getPackageName());
        RequestParams requestParams = new RequestParams(params);
        Log.i(TAG, "post url: " + urlString + "?" + requestParams.toString());
        // Files are attached after logging, so the log shows only text fields; a file that cannot
        // be found is printed and skipped, and the request is sent without it.
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                try {
                    requestParams.put(entry.getKey(), entry.getValue());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Async returns at once and reports to the handler later; the sync client blocks the
        // calling thread.
        if (async)
            asyncHttpClient.post(context, urlString, requestParams, responseHandler);
        else
            syncHttpClient.post(context, urlString, requestParams, responseHandler);
    }

    /**
     * Sends caller-built parameters as they are, with no package, version, timestamp or signature
     * added.
     */
    public static void commonGet(Context context, String urlString, RequestParams requestParams, ResponseHandlerInterface responseHandler, boolean async) {
        if (async)
            asyncHttpClient.get(context, urlString, requestParams, responseHandler);
        else
            syncHttpClient.get(context, urlString, requestParams, responseHandler);
    }

    public static void commonGet(Context context, String urlString, ResponseHandlerInterface responseHandler, boolean async) {
        if (async)
            asyncHttpClient.get(context, urlString, responseHandler);
        else
            syncHttpClient.get(context, urlString, responseHandler);
    }
}
