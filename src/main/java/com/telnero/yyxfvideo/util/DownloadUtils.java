/*
 * Decides whether an episode is offline. It takes the download-task ids stored in DownloadTable
 * for the episode, then checks the download manager's rows for those ids. The answer is the path
 * of the first task that succeeded and whose file still exists, or "". isOffline is simply a
 * non-empty path.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jallemex.providers.DownloadManager;
import com.telnero.yyxfvideo.db.DownloadTable;

import java.io.File;

/**
 * 离线缓存: an episode is offline when its download in the download table has finished and its file is on disk.
 */
public class DownloadUtils {

	/**
	 * @return the local file of the episode, or "" when it is not downloaded
	 */
	public static String getOfflinePath(Context context, String videoId, String videoDetailId) {
		// Matches on both the video id and the episode id.
		return getOfflinePath(context, DownloadTable.VIDEO_ID + " = ? AND " + DownloadTable.VIDEO_DETAIL_ID + " = ? ",
				new String[] { videoId, videoDetailId });
	}

	/** By the episode id alone, as the address lookups have it. */
	static String getOfflinePath(Context context, String videoDetailId) {
		// Matches on the episode id alone, so any video's task for that episode counts.
		return getOfflinePath(context, DownloadTable.VIDEO_DETAIL_ID + " = ? ", new String[] { videoDetailId });
	}

	public static boolean isOffline(Context context, String videoId, String videoDetailId) {
		// True only when a finished task's file is actually present.
		return getOfflinePath(context, videoId, videoDetailId).length() > 0;
	}

	/**
	 * Reads the matching TASK_ID values into an array first, then queries the download manager
	 * filtered to those ids.
	 */
	private static String getOfflinePath(Context context, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI,
				new String[] { DownloadTable.TASK_ID }, selection, args, null);
		long[] ids = new long[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getLong(0);
		}
		cursor.close();
		// With no recorded tasks it returns "" without building a download manager.
		if (ids.length == 0) {
			return "";
		}
		// A new manager is created for this package on every call.
		DownloadManager downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
		downloadManager.setAccessAllDownloads(true);
		cursor = downloadManager.query(new DownloadManager.Query().setFilterById(ids));
		String path = "";
		// Tries rows in cursor order and stops at the first match. If of two tasks the first
		// failed and the second succeeded with its file present, the second's path is returned. A
		// successful task whose file was deleted is skipped.
		while (cursor.moveToNext()) {
			String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
			if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
					&& localUri != null && new File(Uri.parse(localUri).getPath()).exists()) {
				path = Uri.parse(localUri).getPath();
				break;
			}
		}
		cursor.close();
		return path;
	}
}
