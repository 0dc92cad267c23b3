/*
 * Launches an installed app by component, checks whether a package is installed, and posts form
 * data through one shared asynchronous HTTP client. The form data is sent as a single JSON string
 * field named "Data", with optional file parts added alongside it.
 */
package com.vellarex.wpc.appupdate.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUtil {
	public static String RandomCode;

	/**
	 * Builds an explicit launcher-style MAIN intent for the given component. NEW_TASK lets it
	 * start from a non-Activity context such as a service, and any failure to start is only
	 * printed.
	 */
	public static void openApk(Context context, String packageName,
			String className) {
		try {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName(packageName, className);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the package manager finds the package. Null or empty names return
	 * false without a lookup, and a lookup miss is swallowed as false.
	 */
	public static boolean checkAPP(Context context, String packageName) {
		boolean legal = false;
		if (packageName != null && !"".equals(packageName)) {

			try {
				context.getPackageManager().getApplicationInfo(packageName,
						0);
				legal = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return legal;
	}

	static final String platform = "Android";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, Map<String, String> map,
			HashMap<String, File> fileMap,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Keys are copied into a TreeSet so the JSON is filled in sorted key order; for example,
		// keys c, a, b are put as a, b, c.
		TreeSet<String> treeSet = new TreeSet<String>();
		Set<String> key = map.keySet();
		Iterator<String> it = key.iterator();
		String sign = "";
		JSONObject json = new JSONObject();
		while (it.hasNext()) {
			String str = it.next();
			treeSet.add(str);
		}

		it = treeSet.iterator();
		while (it.hasNext()) {
			String entity = it.next();
			try {
				json.put(entity, map.get(entity));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			sign = URLDecoder.decode(sign, "UTF-8");
			json.put("Sign", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole JSON object travels as one string parameter, and each file is then added under
		// its own map key.
		params.put("Data", json.toString());
		if (fileMap != null) {
			Set<String> keyfile = fileMap.keySet();
			it = keyfile.iterator();
			while (it.hasNext()) {
				String str = it.next();
				try {
					params.put(str, fileMap.get(str));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		client.post(url, params, handler);
	}
}
