/*
 * Downloads like DownFiles, reporting progress the same way. After the download, it opens the
 * installer for any non-empty result when the package named by apkType is not installed. The file
 * extension is not checked.
 */
package com.telnero.yyxfvideo.util.downutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.vellarex.wpc.appupdate.service.DownLoadFileService;

import java.io.File;

public class DownLoadApks extends AsyncTask<String, Integer, String> implements
		DownLoadFile.FileProgressListener {

	Context context;
	IProgress progress;
	private static final String TAG = "DownLoadApks";
	String apkType ;

	public DownLoadApks(Context context, IProgress progress,String apkType) {
		this.context = context;
		this.progress = progress;
		this.apkType = apkType;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.i(TAG, "下载进度:" + values[0]);
		if (progress != null) {
			progress.getProgress(values[0]);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		DownLoadFile dl = new DownLoadFile();
		String fileName = "";
		String[] urls = url.split("/");
		if (urls.length > 0) {
			fileName = FileUtils.getRootPath(context) + File.separator
					+ urls[urls.length - 1];
		} else {
			fileName = FileUtils.getRootPath(context) + File.separator
					+ System.currentTimeMillis() + ".apk";
		}
		System.out.println("APK名称:" + fileName);
		try {
			File f = dl.downLoadFile(this, fileName, url, context);
			return f.getPath();
		} catch (Exception e) {
			// The exception is not rethrown; it is recorded only in this shared static field, and
			// the empty result then suppresses the installer.
			DownLoadFileService.lastProgress = -1;
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// 下载成功且应用未安装时，跳转到安装界面
		if (!StringUtils.isNullOrEmpty(result) && !ApkUtil.checkAPP(context, apkType)) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(new File(result)),
					"application/vnd.android.package-archive");
			context.startActivity(it);
		}
	};

	@Override
	public void update(int value) {
		publishProgress(value);
	}

	public static interface IProgress {
		public void getProgress(int progress);
	}

}
