/*
 * Shows the downloads of one video, chosen by the "video_id" extra, in a nested ListFragment, and
 * lets the user select and delete them or open an episode list. On each resume the fragment reads
 * the video's task ids from DownloadTable, queries DownloadManager for those ids and builds a new
 * DownLoadAdapter with the activity as its callbacks. The activity reaches the fragment by its
 * simple-class-name tag, and only while it is resumed, to forward the toggle, select-all and
 * delete actions. updateView then matches the bottom bar and labels to the adapter and finishes
 * the activity once no rows remain. The "more" button swaps in an episode fragment on the back
 * stack, and updateMore restores the button and toggle on back press or fragment resume.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.media.VideoEpisodeFragment3;
import com.jallemex.providers.DownloadManager;

import java.util.List;

public class DownLoadActivity extends BaseActivity implements View.OnClickListener,
		DownLoadAdapter.IGetDeleteCallback, DownLoadAdapter.IGetSelectStatus {
	private TextView tv_top_bar_left;
	private TextView tv_top_bar_middle;
	private ToggleButton tv_top_bar_right;
	private LinearLayout ll_recent_bottom;
	private Button btn_select_all;
	private Button btn_episode_more;
	private Button btn_delete_item;
	boolean isSelected = false;
	boolean isdown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_group_activity);
		tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
		tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
		tv_top_bar_right = (ToggleButton) findViewById(R.id.btn_delete);
		ll_recent_bottom = (LinearLayout) findViewById(R.id.ll_recent_bottom);
		btn_select_all = (Button) findViewById(R.id.btn_select_all);
		btn_delete_item = (Button) findViewById(R.id.btn_delete_item);
		btn_episode_more = (Button) findViewById(R.id.btn_episode_more);

		btn_select_all.setOnClickListener(this);
		btn_delete_item.setOnClickListener(this);
		btn_episode_more.setOnClickListener(this);
		tv_top_bar_left.setOnClickListener(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("video_name");
		tv_top_bar_middle.setText(title);

		tv_top_bar_right.setOnClickListener(this);
		// The callbacks are set before any adapter exists; the fragment stores them and attaches
		// them in onResume.
		DownloadGroupFragment fragment = new DownloadGroupFragment();
		fragment.setDeleteCallback(this);
		fragment.setSelectStatus(this);
		Bundle data = new Bundle();
		data.putString("video_id", intent.getStringExtra("video_id"));
		fragment.setArguments(data);
		// Every later lookup uses this tag; the literal in updateView equals the nested class's
		// simple name.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_download_fragment_container, fragment, DownloadGroupFragment.class.getSimpleName())
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_bar_left:
			onBackPressed();
			break;
		case R.id.btn_delete:
			// Stays false when the fragment is not resumed, so the bar can still open.
			boolean noData = false;
			Fragment downloadGroupFragment = getSupportFragmentManager().findFragmentByTag(
					DownloadGroupFragment.class.getSimpleName());
			if (downloadGroupFragment != null && downloadGroupFragment.isResumed()) {
				((DownloadGroupFragment) downloadGroupFragment).toggleSelectedMode();
				noData = ((DownloadGroupFragment) downloadGroupFragment).getCount() == 0;
			}
			// A visible bar is hidden; a hidden one is shown unless the fragment has no rows.
			// updateView then reconciles the bar with the adapter's real mode.
			ll_recent_bottom.setVisibility(ll_recent_bottom.getVisibility() == View.VISIBLE ? View.GONE
					: (noData ? View.GONE : View.VISIBLE));
			updateView();
			break;
		case R.id.btn_episode_more:
			btn_episode_more.setVisibility(View.GONE);
			// While the episode list is shown, the "more" button is hidden and the toggle is
			// disabled; updateMore undoes both.
			tv_top_bar_right.setClickable(false);
			// replace removes the download fragment's view; popping the back stack brings it back
			// and its onResume rebuilds the adapter.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom)
					.replace(R.id.fl_download_fragment_container,
							VideoEpisodeFragment3.newInstance((VideoInfo) getIntent().getSerializableExtra("video_info")))
					.addToBackStack("VideoEpisodeFragment3").commitAllowingStateLoss();
			break;
		case R.id.btn_select_all:
			isSelected = !isSelected;
			if (isSelected) {
				btn_select_all.setText("反选");
			} else {
				btn_select_all.setText("全选");
			}
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(DownloadGroupFragment.class.getSimpleName());
			// If the fragment is not resumed, only the label changes and no rows are selected.
			if (fragment != null && fragment.isResumed()) {
				((DownloadGroupFragment) fragment).selectAll(isSelected);
			}
			break;
		case R.id.btn_delete_item:
			Fragment f = getSupportFragmentManager().findFragmentByTag(DownloadGroupFragment.class.getSimpleName());
			if (f != null && f.isResumed()) {
				((DownloadGroupFragment) f).deleteDownload();
				btn_delete_item.setText("删除");
			}
			// Re-syncs 200 ms later; updateView reads the fragment's count again and finishes the
			// activity if it reached zero.
			ll_recent_bottom.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateView();
				}
			}, 200);
			break;
		default:
			break;
		}
	}

	private void updateView() {
		boolean noData = false;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("DownloadGroupFragment");
		boolean resumed = fragment != null && fragment.isResumed();
		if (resumed) {
			noData = ((DownloadGroupFragment) fragment).getCount() == 0;
			// With no rows left the mode is flipped, and the activity finishes at the end of this
			// method.
			if (noData) {
				((DownloadGroupFragment) fragment).toggleSelectedMode();
			}
		}
		// A fragment that is not resumed counts as out of selection mode; its next onResume builds
		// a new adapter anyway.
		boolean selectedMode = resumed && ((DownloadGroupFragment) fragment).isSelectedMode();
		// Outside selection mode, any ids left in the adapter's selection list are cleared, so a
		// later delete does not act on them.
		if (!selectedMode && resumed) {
			((DownloadGroupFragment) fragment).getSelectedIds().clear();
		}
		ll_recent_bottom.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
		if (ll_recent_bottom.isShown()) {
		} else {
			btn_delete_item.setText("删除");
			if (isSelected) {
				isSelected = false;
				btn_select_all.setText("全选");
			}
		}
		if (noData) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Restores the "more" button and toggle before the back stack is popped or the activity
		// closes.
		updateMore();
		super.onBackPressed();
	}

	/**
	 * Owns the DownloadManager cursor for the current video's tasks and exposes the adapter's
	 * selection state to the activity.
	 */
	public static class DownloadGroupFragment extends ListFragment {
		private DownloadManager mDownloadManager;
		private DownLoadAdapter mDownLoadAdapter;
		private DownLoadAdapter.IGetDeleteCallback mDeleteCallback = null;
		private DownLoadAdapter.IGetSelectStatus mSelectStatus = null;
		/**
		 * Replaced on every resume; the previous one is closed there and the last one in
		 * onDestroy.
		 */
		private Cursor mDateSortedCursor;

		public void setSelectStatus(DownLoadAdapter.IGetSelectStatus selectStatus) {
			this.mSelectStatus = selectStatus;
			if (mDownLoadAdapter != null)
				mDownLoadAdapter.setSelectStatus(selectStatus);
		}

		public void setDeleteCallback(DownLoadAdapter.IGetDeleteCallback deleteCallback) {
			this.mDeleteCallback = deleteCallback;
			if (mDownLoadAdapter != null)
				mDownLoadAdapter.setDeleteCallback(deleteCallback);

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Created once per fragment and used by query, markRowDeleted and remove.
			mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
			mDownloadManager.setAccessAllDownloads(true);

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			getListView().setDividerHeight(1);
		}

		@Override
		public void onResume() {
			super.onResume();
			Cursor cursor = getActivity().getContentResolver().query(DownloadTable.CONTENT_URI, null, "_VIDEO_ID = ? ",
					new String[] { getArguments().getString("video_id") }, "_VIDEO_DETAIL_ID ASC");
			// The array is sized to the row count and filled in cursor order, so three
			// DownloadTable rows give three task ids.
			long[] ids = new long[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				ids[i] = cursor.getLong(cursor.getColumnIndex("_TASK_ID"));
			}
			cursor.close();
			// Limits the manager query to this video's task ids and orders it by last modification
			// time.
			DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true)
					.orderBy("last_modified_timestamp", 1)
					.setFilterById(ids);
			// The cursor of the previous resume is replaced below, so it is closed here.
			if (mDateSortedCursor != null) {
				mDateSortedCursor.close();
			}
			try {
				mDateSortedCursor = mDownloadManager.query(baseQuery);
			} catch (Exception e) {
				// On failure only a toast is shown, and the adapter below is built with whatever
				// mDateSortedCursor then holds.
				Toast.makeText(getActivity(), "数据库异常", Toast.LENGTH_LONG).show();
			}
			// A new adapter is made on each resume, so state kept in the previous adapter is
			// dropped; the stored callbacks are attached again.
			mDownLoadAdapter = new DownLoadAdapter(getActivity(), mDateSortedCursor, true);
			if (mDeleteCallback != null) {
				mDownLoadAdapter.setDeleteCallback(mDeleteCallback);
			}
			if (mSelectStatus != null) {
				mDownLoadAdapter.setSelectStatus(mSelectStatus);
			}
			setListAdapter(mDownLoadAdapter);
			((DownLoadActivity) getActivity()).updateMore();
		}

		/**
		 * Delete the selected downloads
		 */
		public void deleteDownload() {
			// Before the first resume there is no adapter, and nothing happens.
			if (mDownLoadAdapter != null) {
				if (!mDownLoadAdapter.getSelectedIds().isEmpty()) {
					for (long id : mDownLoadAdapter.getSelectedIds()) {
						deleteDownload(id);
					}
					if (mDownLoadAdapter != null) {
						mDownLoadAdapter.getSelectedIds().clear();
					}
				} else {
					Toast.makeText(getActivity(), "请选择要删除的记录", Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Delete a single download.
		 */
		private void deleteDownload(long id) {
			// The app's own DownloadTable row goes first, whatever happens to the manager entry
			// below.
			getActivity().getContentResolver().delete(DownloadTable.CONTENT_URI, "_TASK_ID = ? ", new String[] { String.valueOf(id) });
			// A download found in the cursor that ended as successful or failed and has a local
			// file under external storage is only marked deleted; every other id, including ones
			// not in the cursor, goes to remove.
			if (moveToDownload(id)) {
				int status = mDateSortedCursor
						.getInt(mDateSortedCursor.getColumnIndexOrThrow("status"));
				boolean finished = (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);

				String uri = mDateSortedCursor.getString(mDateSortedCursor
						.getColumnIndexOrThrow("local_uri"));

				if (finished && uri != null) {
					String path = Uri.parse(uri).getPath();
					if (path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
						mDownloadManager.markRowDeleted(id);
						return;
					}
				}
			}
			mDownloadManager.remove(id);
		}

		/**
		 * Move to the download whose ID is the given download ID.
		 * 
		 * Returns false if no such download exists in the download manager.
		 * Moves after the last element if the download is not found.
		 * 
		 * @param id
		 *            the download ID for the download we want
		 * @return true if the download is found, false otherwise.
		 */
		private boolean moveToDownload(long id) {
			// Scans linearly from the first row, so deleting k of n downloads costs about k·n row
			// reads.
			mDateSortedCursor.moveToFirst();
			while (!mDateSortedCursor.isAfterLast()) {
				long downloadId = mDateSortedCursor.getLong(mDateSortedCursor
						.getColumnIndexOrThrow("_id"));
				if (downloadId == id) {
					return true;
				}
				mDateSortedCursor.moveToNext();
			}
			return false;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mDateSortedCursor != null) {
				mDateSortedCursor.close();
			}
			// The adapter's cursor is closed only if it is set and still open.
			if (mDownLoadAdapter != null && mDownLoadAdapter.mCursor != null && (!mDownLoadAdapter.mCursor.isClosed())) {
				mDownLoadAdapter.mCursor.close();
			}
		}

		/**
		 * These helpers need an adapter, which exists only after the first onResume; the activity
		 * calls them only while the fragment is resumed.
		 */
		public void toggleSelectedMode() {
			mDownLoadAdapter.setSelectedMode(!mDownLoadAdapter.isSelectedMode());
		}

		public void selectAll(boolean isSelected) {
			mDownLoadAdapter.selectAll(isSelected);
		}

		public int getCount() {
			return mDownLoadAdapter.getCount();
		}

		public boolean isSelectedMode() {
			return mDownLoadAdapter.isSelectedMode();
		}

		public List<Long> getSelectedIds() {
			return mDownLoadAdapter.getSelectedIds();
		}
	}

	@Override
	public void onGetNum(int num) {
		if (num == 0) {
			btn_delete_item.setText("删除");
		} else {
			btn_delete_item.setText("删除(" + num + ")");
		}

	}

	public void updateMore() {
		btn_episode_more.setVisibility(View.VISIBLE);
		// Re-enables the toggle that the episode-list switch disabled.
		tv_top_bar_right.setClickable(true);
	}

	@Override
	public void onGetStatus(boolean isDownload) {
		// The adapter reports a status, and true hides the "more" button.
		if (isDownload) {
			btn_episode_more.setVisibility(View.GONE);
		} else {
			btn_episode_more.setVisibility(View.VISIBLE);
		}

	}
}
