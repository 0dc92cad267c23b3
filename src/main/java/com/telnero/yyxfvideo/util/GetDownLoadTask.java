/*
 * Resolves a download address through the inherited server lookup but skips the cached-file check,
 * and turns a missing address into an empty string instead of the original address.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;

/**
 * 获取剧集的下载地址，结果为 {下载地址, User-Agent}；取不到时地址为 ""。
 * 参数同 GetRealPathTask：地址、剧集 id、getNeedSecondConnectServerUrl 的结果。
 */
public class GetDownLoadTask extends GetRealPathTask {

	public GetDownLoadTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected String[] doInBackground(String... params) {
		String[] result = resolve(params);
		if (result[0] == null) {
			result[0] = "";
		}
		return result;
	}
}
