/*
 * Lists download tasks from a download-provider query, lets the user select and delete them, and
 * opens the video detail screen for a tapped task. onCreate builds the manager, a cursor limited
 * to downloads visible in the downloads UI and ordered by last-modified time, and the adapter over
 * that cursor. onViewCreated attaches the adapter to the list, and onDestroy closes the cursor.
 * Deletion walks the adapter's selected ids and reads each task's status and file location from
 * the same shared cursor.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.jallemex.providers.DownloadManager;

public class MOfflineCacheFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private DownloadManager mDownloadManager;
	private DownLoadAdapter mDownLoadAdapter;
	private ListView lv_teleplay;
	/**
	 * Shared by the adapter and by moveToDownload, so a deletion moves the cursor the list is
	 * drawn from; it lives from onCreate to onDestroy.
	 */
	private Cursor mDateSortedCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = new DownloadManager(getActivity()
				.getContentResolver(), getActivity().getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true)
				.orderBy("last_modified_timestamp", 2);

		mDateSortedCursor = mDownloadManager.query(baseQuery);
		mDownLoadAdapter = new DownLoadAdapter(getActivity(),
				mDateSortedCursor, true);
	}

	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {
	}

	@Override
	public int getContentResource() {
		return R.layout.offine_cache_group_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must already exist here, which holds because onCreate runs before
		// onViewCreated.
		lv_teleplay = (ListView) view.findViewById(R.id.group_list);
		lv_teleplay.setAdapter(mDownLoadAdapter);
	}

	public void deleteDownload() {
		if (mDownLoadAdapter != null) {
			if (!mDownLoadAdapter.getSelectedIds().isEmpty()) {
				// Each selected id serves both as the _TASK_ID key in DownloadTable and as the
				// download manager's own id.
				for (Long id : mDownLoadAdapter.getSelectedIds()) {
					deleteDownload(id);
				}
			} else {
				Toast.makeText(getActivity(), "请选择要删除的记录",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void deleteDownload(long id) {
		// The linked DownloadTable rows go first on every path, whether the download is later
		// marked or removed.
		getActivity().getContentResolver().delete(
				DownloadTable.CONTENT_URI, "_TASK_ID = ? ",
				new String[] { String.valueOf(id) });
		// 已结束（状态 8 或 16）且位于外部存储的下载只标记为已删除
		if (moveToDownload(id)) {
			int status = mDateSortedCursor.getInt(mDateSortedCursor
					.getColumnIndexOrThrow("status"));
			boolean isComplete = (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
			String fileName = mDateSortedCursor
					.getString(mDateSortedCursor
							.getColumnIndexOrThrow("local_uri"));
			if (isComplete && fileName != null) {
				String path = Uri.parse(fileName).getPath();
				if (path.startsWith(Environment.getExternalStorageDirectory()
						.getPath())) {
					mDownloadManager.markRowDeleted(id);
					return;
				}
			}
		}

		// Reached for unfinished tasks, a null local_uri, a file outside external storage, or an
		// id the cursor does not hold.
		mDownloadManager.remove(id);
	}

	/**
	 * 游标移动到指定下载任务
	 * 
	 * @param id
	 * @return 是否找到
	 */
	private boolean moveToDownload(long id) {
		// Linear scan from the first row, so deleting k selected tasks costs k passes; an empty
		// cursor reports isAfterLast at once and returns false.
		mDateSortedCursor.moveToFirst();
		while (!mDateSortedCursor.isAfterLast()) {
			if (mDateSortedCursor.getLong(mDateSortedCursor
					.getColumnIndexOrThrow("_id")) == id) {
				return true;
			} else {
				mDateSortedCursor.moveToNext();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDateSortedCursor != null) {
			mDateSortedCursor.close();
		}
	}

	public void toggleSelectedMode() {
		mDownLoadAdapter.setSelectedMode(!mDownLoadAdapter.isSelectedMode());
	}

	public void selectAll(boolean selected) {
		mDownLoadAdapter.selectAll(selected);
	}

	public int getCount() {
		return mDownLoadAdapter.getCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list item is cast to a Cursor on the tapped row, whose _id is the task id used to
		// find its DownloadTable record.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		long taskId = c.getLong(c.getColumnIndexOrThrow("_id"));
		Cursor cursor = view.getContext().getContentResolver()
				.query(DownloadTable.CONTENT_URI, null, "_TASK_ID = ? ", new String[] { String.valueOf(taskId)}, null);
		
		// Only the first matching record is read; with none, nothing opens.
		if(cursor.moveToFirst()) {
			String videoId = cursor.getString(cursor
					.getColumnIndexOrThrow("_VIDEO_ID"));
			String videoDetailId = cursor.getString(cursor
					.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
			// A video missing from the adapter's map opens no screen.
			VideoInfo videoInfo = mDownLoadAdapter.getVideoInfos().get(videoId);
			if (videoInfo != null) {
				// Stays 0 when no episode id matches; for episode ids [a, b, c] and detail id b
				// the result is 1.
				int playingPosition = 0;
				for (int i = 0; i < videoInfo.getVideoDetailList().size(); i++) {
					VideoDetailInfo videoDetailInfo = videoInfo
							.getVideoDetailList().get(i);
					if (videoDetailInfo.getId().equals(videoDetailId)) {
						playingPosition = i;
						break;
					}
				}
				Intent intent = new Intent(view.getContext(), VideoDetailActivity.class);
				intent.putExtra("video_info", videoInfo);
				intent.putExtra("playing_position", playingPosition);
				view.getContext().startActivity(intent);
			}
		}
        // Runs on both branches, so the query cursor is closed whether or not a screen was opened.
        cursor.close();
		
	}
}
