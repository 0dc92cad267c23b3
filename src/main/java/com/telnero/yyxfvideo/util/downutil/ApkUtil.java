/*
 * Launches another app's entry activity, checks whether a package is installed, and posts form
 * requests through one shared asynchronous HTTP client. post() copies the text map into a JSON
 * object with keys added in ascending order, adds a Sign entry, and sends the JSON text as the
 * single field data. Any files go alongside it as extra fields. The caller's handler receives the
 * response later.
 */
package com.telnero.yyxfvideo.util.downutil;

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

	/**
	 * Builds a launcher-style intent aimed at packageName/className; any failure, such as no
	 * matching activity, is printed and swallowed, so callers get no signal.
	 */
	public static void openApk(Context mContext, String packageName,
			String className) {
		try {
			Intent intent = new Intent();

			ComponentName cmp = new ComponentName(packageName, className);

			intent.setAction(Intent.ACTION_MAIN);

			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 如果任务已存在，不会开启新的任务，而是将已有的任务显示到前台
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setComponent(cmp);

			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty packageName returns false without asking the package manager; otherwise
	 * false means the lookup threw NameNotFoundException.
	 */
	public static boolean checkAPP(Context context, String packageName) {
		boolean isInstalled = false;
		if(packageName!=null && !"".equals(packageName)){
			try {
				context.getPackageManager().getApplicationInfo(packageName, 0);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {			
				isInstalled = false;
			}
		}
		return isInstalled;
	}




	/**
	 * One client is shared by every post() call from any caller.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
    public static String RandomCode;
    
	final static String platform = "Android";     

    

	/**
	 * The map must not be null, since its key set is read unconditionally; fileMap may be null.
	 */
	public static void post(String url, Map<String, String> map,
			HashMap<String, File> fileMap,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		// 对参数进行排序的，
		TreeSet<String> treeSet = new TreeSet<String>();
		String sign = "";
		Set<String> keys = map.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			treeSet.add(key);
		}
		JSONObject jsonObject = new JSONObject();
		String value = "";
		for (Iterator iterator = treeSet.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			value = map.get(key);
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			String urlDecode = URLDecoder.decode(sign, "UTF-8");
			jsonObject.put("Sign", urlDecode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("data", jsonObject.toString());
		// 文件参数
		if (fileMap != null) {
			// A file that cannot be found is printed and skipped, and the request is still sent
			// without it.
			Set<String> keys2 = fileMap.keySet();
			for (Iterator iterator = keys2.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				try {
					params.put(key, fileMap.get(key));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		client.post(url, params, jsonHttpResponseHandler);
	}

}
