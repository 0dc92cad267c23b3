/*
 * Resolves a TV stream address in the background through a chain of server requests. When the
 * server reply has ispost true, getLeTvDada fetches the page the reply names, using the reply's
 * headers, and keeps the page body in leTvDada. A Step above 1 makes getThirdUrl call itself with
 * Step minus one and that body. Once leTvDada holds text, it goes to parseZhiBoUrl, whose Url is
 * stored in path, and the task returns path, which is null if nothing set it.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.common.StringUtils;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取电视地址的类，电视解析需要分步进行，
 * 服务器返回的 Step 大于 1 时，把本步取得的数据传入下一步请求
 */
public class GetTVTask extends AsyncTask<String, Long, String> {

	private Context mContext;

	/**
	 * Holds the final address. It is set only by a parseZhiBoUrl reply with a non-blank Url.
	 */
	private String path;

	private String leTvDada;

	int reCount = 0;

	public GetTVTask(Context mContext) {
		this.mContext = mContext;
	}

	public Context getContext() {
		return mContext;
	}

	// 获取电视地址的方法
	private String getUrl(String... params) {
		// Needs at least two params, the id and then the note; fewer throws
		// ArrayIndexOutOfBoundsException. The first request sends an empty step and empty data.
		String id = params[0];
		String beizhu = params[1];
		getThirdUrl(id, beizhu, "", "");
		return path;
	}

	/*
	 * 第一步请求
	 */
	@Override
	protected String doInBackground(final String... params) {
		return getUrl(params);
	}

	private void getThirdUrl(final String id, final String beizhu,
			final String step, final String data) {
		BeibeiVideoAPI.getTVErrorRequest(mContext, id, beizhu, step, data,
				new BasicTextHttpResponseHandler() {

					@Override
					public void onSuccessPerfect(int statusCode,
							Header[] headers, JSONObject jsonObject)
							throws Exception {
						if (jsonObject.getBoolean("ispost")) {
							getLeTvDada(jsonObject);
							// Step "3" leads to a call with step "2", and a reply Step of "2"
							// leads to a call with "1". A blank Step or one of 1 ends the chain,
							// and a non-numeric Step throws NumberFormatException out of this
							// handler.
							if (!StringUtils.isBlank(jsonObject.optJSONObject(
									"data").optString("Step"))
									&& Integer
											.parseInt(jsonObject
													.optJSONObject("data")
													.optString("Step")) > 1) {
								getThirdUrl(
										id,
										beizhu,
										(Integer.parseInt(jsonObject
												.optJSONObject("data")
												.optString("Step")) - 1)
												+ "", leTvDada);

							}
						}
					}
				});

		// leTvDada is read right after the step request returns, so the parse request goes out
		// only if a body is stored by then, possibly one left by an earlier step.
		if (!TextUtils.isEmpty(leTvDada)) {

			BeibeiVideoAPI.parseZhiBoUrl(mContext, id, beizhu, leTvDada,
					new BasicTextHttpResponseHandler() {

						@Override
						public void onSuccessPerfect(int statusCode,
								Header[] headers, JSONObject jsonObject)
								throws Exception {
							if (jsonObject.getBoolean("ispost")) {
								String result = jsonObject.getJSONObject("data")
										.getString("Url");
								System.out.println("请求地址完毕");
								if (!StringUtils.isBlank(result)) {
									path = result;
								}
							}
						}
					});
		}
	}

	private void getLeTvDada(JSONObject jsonObject) throws JsonSyntaxException,
			JSONException {
		Map<String, String> headersMap = new Gson()
				.fromJson(jsonObject.getJSONObject("data")
						.getJSONObject("Header").toString(),
						new TypeToken<Map<String, String>>() {
						}.getType());
		// SyncHttpClient runs the GET on the calling thread with a 60000 ms timeout, and a failed
		// fetch leaves leTvDada unchanged.
		SyncHttpClient syncHttpClient = new SyncHttpClient();
		syncHttpClient.setURLEncodingEnabled(false);
		syncHttpClient.setTimeout(60000);
		for (Map.Entry<String, String> entry : headersMap.entrySet()) {
			syncHttpClient.addHeader(entry.getKey(), entry.getValue());
		}
		syncHttpClient.setURLEncodingEnabled(false);
		syncHttpClient.get(mContext, jsonObject.getJSONObject("data")
				.getString("Url"), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				leTvDada = responseString;

			}
		});
	}

}
