/*
 * Downloads one file on a background thread into the root path from FileUtils and relays
 * percentages to an IProgress on the main thread. On success it opens the system package installer
 * for the saved file. DownLoadFile calls update, which publishes progress, and onPostExecute
 * receives either the saved path or an empty string on failure.
 */
package com.vellarex.wpc.appupdate.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.vellarex.wpc.appupdate.service.DownLoadFileService;

import java.io.File;

public class DownLoadApks extends AsyncTask<String, Integer, String>
		implements DownLoadFile.FileProgressListener {

	private static final String TAG = "DownLoadApks";
	Context context;
	IProgress progress;
	String apkType;

	public DownLoadApks(Context context, IProgress progress, String apkType) {
		this.context = context;
		this.progress = progress;
		this.apkType = apkType;
	}

	/**
	 * Runs on the main thread for each publishProgress call, so the IProgress callback can touch
	 * UI state directly.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.i(TAG, "我的下载进度:" + values[0]);
		if (progress != null) {
			progress.getProgress(values[0]);
		}

	}

	public interface IProgress {
		public void getProgress(int progress);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		DownLoadFile dl = new DownLoadFile();
		String[] segments = url.split("/");
		String filePath = "";
		if (segments.length > 0) {
			filePath = FileUtils.getRootPath(context) + File.separator
					+ segments[segments.length - 1];
		} else {
			filePath = FileUtils.getRootPath(context) + File.separator
					+ System.currentTimeMillis() + ".apk";
		}
		System.out.println("APK名称:" + filePath);
		String path = "";
		Log.i(TAG, "我的下载进度:" + filePath);
		try {
			File f = dl.downLoadFile(this, filePath, url, context);
			path = f.getPath();

		} catch (Exception e) {
			// Resetting the shared progress makes the service treat the next report as new. The
			// empty path tells onPostExecute not to install.
			DownLoadFileService.lastProgress = -1;
			path = "";
		}
		return path;
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		// The installer opens only when a file was saved and the package named by apkType is not
		// already installed.
		if (!path.equals("") && !ApkUtil.checkAPP(context, apkType)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(path)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	@Override
	public void update(int value) {
		publishProgress(value);
	}

}
