/*
 * Resolves a playable address on the AsyncTask worker thread and returns it with a User-Agent.
 * doInBackground checks for a cached file first, then calls resolve, which may run the stepwise
 * page lookup and then the direct lookup. Both lookups report through ResultHandler into the
 * shared path and userAgent fields, and pageData carries each fetched page into the next request.
 * Each step reads these fields right after its call returns, so it sees only what the handlers
 * stored by then.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.rallero.library.util.common.StringUtils;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取剧集的播放地址，结果为 {播放地址, User-Agent}。
 * 已缓存的剧集播放本地文件；需要二次连接服务器的地址分步解析（other/getthirdvideorequest 取页面，
 * other/parsevideo 解析页面），其余由 other/getrealurl 直接取得；都取不到时播放原地址。
 * 参数：地址、剧集 id，可选 getNeedSecondConnectServerUrl 的结果。
 */
public class GetRealPathTask extends AsyncTask<String, Long, String[]> {

	private Context mContext;

	/**
	 * Stays null until a ResultHandler sees a reply with a non-blank Url; resolve treats null as
	 * nothing found.
	 */
	private String path;

	private String userAgent = "";

	/** Page fetched by the last step, posted as data to the next step and to parsevideo. */
	private String pageData = "";

	public GetRealPathTask(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * extraData is the detail's "extra" array; the Url of its first item is the address prefix of the
	 * sources that need the step-by-step lookup. "" when there is none.
	 */
	public static String getNeedSecondConnectServerUrl(String extraData) {
		try {
			// Any failure, such as bad JSON, an empty array or a first item that is not an object,
			// yields ""; a missing Url also gives "" through optString. Example: [{"Url":"p"}]
			// gives "p".
			return new JSONArray(extraData).getJSONObject(0).optString("Url");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected String[] doInBackground(String... params) {
		String offlinePath = DownloadUtils.getOfflinePath(mContext, params[1]);
		if (offlinePath.length() > 0) {
			return new String[] { Uri.fromFile(new File(offlinePath)).toString(), "" };
		}
		String[] result = resolve(params);
		if (result[0] == null) {
			result[0] = params[0];
		}
		return result;
	}

	/** Asks the server for the address; {null, ""} when it has none. */
	String[] resolve(String... params) {
		String url = params[0];
		String id = params[1];
		// The stepwise lookup runs only when a non-empty prefix was passed and the address starts
		// with it; with two params it is skipped.
		if (params.length > 2 && !TextUtils.isEmpty(params[2]) && url.startsWith(params[2])) {
			getThirdVideo(url, id);
		}
		// The direct lookup runs only if nothing was found yet, so ResultHandler never replaces an
		// address that is already set.
		if (path == null) {
			BeibeiVideoAPI.getRealUrl(mContext, id, url, new ResultHandler());
		}
		return new String[] { path, userAgent };
	}

	private void getThirdVideo(String url, String id) {
		String step = "";
		// The server's Step counts the steps left: Step n > 1 asks for step n - 1 with the page just fetched.
		while (step != null) {
			// Only the reply handler sets next[0]. If ispost is false, Step is 1 or less, or the
			// handler throws before the assignment, step becomes null and the loop ends. Example:
			// Step 3 leads to a request for "2", Step 2 leads to "1", and Step 1 ends the loop
			// after its page is fetched.
			final String[] next = { null };
			BeibeiVideoAPI.getThirdVideoRequest(mContext, id, url, step, pageData, new BasicTextHttpResponseHandler() {

				@Override
				public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject)
						throws Exception {
					if (jsonObject.getBoolean("ispost")) {
						JSONObject data = jsonObject.getJSONObject("data");
						getPageData(data);
						if (data.optInt("Step") > 1) {
							next[0] = String.valueOf(data.optInt("Step") - 1);
						}
					}
				}
			});
			step = next[0];
		}
		// parsevideo is asked only if some step fetched a page; otherwise path stays null for the
		// direct lookup.
		if (!TextUtils.isEmpty(pageData)) {
			BeibeiVideoAPI.parseVideoUrl(mContext, url, id, pageData, new ResultHandler());
		}
	}

	/** GETs data.Url with data.Header as request headers, on this thread. */
	private void getPageData(JSONObject data) throws JSONException {
		SyncHttpClient syncHttpClient = new SyncHttpClient();
		syncHttpClient.setURLEncodingEnabled(false);
		syncHttpClient.setTimeout(60000);
		JSONObject header = data.optJSONObject("Header");
		if (header != null) {
			for (Iterator<String> keys = header.keys(); keys.hasNext();) {
				String key = keys.next();
				syncHttpClient.addHeader(key, header.getString(key));
			}
		}
		// The sync client completes the request before get returns, so pageData holds the new page
		// by then; a failed request leaves the previous page in place.
		syncHttpClient.get(mContext, data.getString("Url"), new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				pageData = responseString;
			}
		});
	}

	/** Keeps data.Url and data.UserAgent of a reply that has a Url. */
	private class ResultHandler extends BasicTextHttpResponseHandler {

		@Override
		public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
			if (jsonObject.getBoolean("ispost")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (!StringUtils.isBlank(data.optString("Url"))) {
					path = data.getString("Url");
					userAgent = data.optString("UserAgent");
				}
			}
		}
	}
}
