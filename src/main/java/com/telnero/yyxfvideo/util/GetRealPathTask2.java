/*
 * Looks up an address by episode id alone. resolve gets an empty address and only two params, so
 * the stepwise lookup never runs, and a miss yields "".
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;

/**
 * 按剧集 id 重新获取播放地址（other/getrealurl，由服务器选该剧集的有效来源），结果为 {播放地址, User-Agent}；
 * 取不到时地址为 ""。参数：剧集 id。
 */
public class GetRealPathTask2 extends GetRealPathTask {

	public GetRealPathTask2(Context mContext) {
		super(mContext);
	}

	@Override
	protected String[] doInBackground(String... params) {
		String[] result = resolve("", params[0]);
		if (result[0] == null) {
			result[0] = "";
		}
		return result;
	}
}
