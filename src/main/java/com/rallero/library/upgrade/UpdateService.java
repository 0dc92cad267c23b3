/*
 * Downloads a file through the system DownloadManager and opens the package installer when the
 * download finishes. onHandleIntent builds and enqueues the request from the extras, keeps the
 * returned id in mDownLoadId, and registers the receiver for completion broadcasts. The receiver
 * reacts only to that id, unregisters itself and calls queryDownloadStatus. That method reads the
 * row's final status and then either launches the installer or removes a failed download.
 */
package com.rallero.library.upgrade;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

@SuppressLint("NewApi")
public class UpdateService extends IntentService {

    /**
     * Every completion broadcast reaches this receiver. A broadcast without the id extra reads as
     * 0, and any id other than mDownLoadId is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == mDownLoadId) {
                // Unregistering before the query means the receiver handles only one completion.
                context.unregisterReceiver(this);
                queryDownloadStatus(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            }
        }

    };

    public UpdateService() {
        super(UpdateService.class.getSimpleName());
    }

    /**
     * Written by onHandleIntent and read by the receiver; a later intent overwrites it, so only
     * the latest download is matched.
     */
    private long mDownLoadId;

    @Override
    protected void onHandleIntent(Intent intent) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getStringExtra("download_url")));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the extension at the end of the download URL; an extension the
        // map does not know yields null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(intent.getStringExtra("download_url")));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // 设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, intent.getStringExtra("file_name"));
        // 设置通知
        request.setTitle(intent.getStringExtra("notification_title"));
        request.setDescription(intent.getStringExtra("notification_description"));
        // 将下载请求加入下载队列
        mDownLoadId = downloadManager.enqueue(request);

        // the service stops once this returns, so the receiver lives on the application until the download ends
        getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void queryDownloadStatus(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // A missing row leaves the cursor empty, so nothing happens.
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending fall through to the running case, log each status on the way,
                // and take no action.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("DownloadManager", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("DownloadManager", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    // 正在下载，不做任何事情
                    Log.v("DownloadManager", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 完成
                    // 安装APK
                    String type = "application/vnd.android.package-archive";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // started from a service context, so the activity needs its own task
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The installer gets the local file URI from the download row together with
                    // the APK MIME type.
                    Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    intent.setDataAndType(uri, type);
                    context.startActivity(intent);
                    Log.v("DownloadManager", "STATUS_SUCCESSFUL");
                    break;
                case DownloadManager.STATUS_FAILED:
                    // 清除已下载的内容
                    Log.v("DownloadManager", "STATUS_FAILED");
                    // Removing the failed entry deletes its row and any partial file.
                    downloadManager.remove(downloadId);
                    break;
            }
        }
    }

}
