/*
 * Takes a download URL from its start intent, runs DownLoadApks, and mirrors the reported
 * percentage into a notification. Progress callbacks arrive on the main thread and are turned into
 * Handler messages. Message 0 updates the percent text, while message 1 marks completion, clears
 * notifications and stops the service. The static lastProgress is shared with DownLoadApks, which
 * resets it to -1 after a failed download.
 */
package com.vellarex.wpc.appupdate.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.vellarex.wpc.appupdate.R;
import com.vellarex.wpc.appupdate.download.DownLoadApks;

public class DownLoadFileService extends Service {

	private NotificationManager manager;
	private Notification notif;
	private String downloadUrl = "";
	/**
	 * The last percentage shown. A value of -1 means nothing has been shown yet, so the first
	 * report always produces an update.
	 */
	public static int lastProgress = -1;
	private String apkType;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloadUrl = intent.getExtras().getString("downloadurl", "");
		apkType = "";
		new DownLoadApks(this, new DownLoadApks.IProgress() {

			@Override
			public void getProgress(int progress) {
				// A report of 100 skips the percentage path and ends the service through message
				// 1.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				} else {
					// The notification and the start toast are created lazily on the first report
					// below 100.
					if (manager == null || notif == null) {
						Toast.makeText(DownLoadFileService.this, "插件开始下载·······",
								Toast.LENGTH_SHORT).show();
						manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notif = new Notification();
						notif.tickerText = "正在更新中";
						notif.contentView = new RemoteViews(getPackageName(),
								R.layout.notify_item);
					}
					Message m = handler.obtainMessage();
					// Repeated values are common because every 1024-byte chunk reports. They are
					// dropped so the notification is not re-posted for the same percent.
					if (lastProgress != progress) {
						m.what = 0;
						m.arg1 = progress;
						handler.sendMessage(m);
					}
					lastProgress = progress;
				}
			}
		}, apkType).execute(downloadUrl);
		// With START_NOT_STICKY the system does not recreate the service after killing it, so an
		// interrupted download is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * service.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notif.contentView.setTextViewText(R.id.content_view_per,
						msg.arg1 + "%");
				manager.notify(0, notif);
				break;
			case 1:
				notif.contentView.setTextViewText(R.id.content_view_per,
						"下载完成");
				manager.notify(0, notif);
				lastProgress = 100;
				manager.cancelAll();
				stopSelf();
				break;
			default:
				break;
			}
		}
	};
}
