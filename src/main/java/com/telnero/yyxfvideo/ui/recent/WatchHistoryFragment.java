/*
 * Shows the watch-history table in a list, newest update first, through a CursorLoader whose
 * cursors are swapped into a WatchHistoryAdapter. It toggles an empty view that opens a video list
 * when tapped. The delete callback is held until the adapter exists, and selection-mode,
 * select-all and count calls are forwarded to the adapter. Selected rows are then deleted through
 * the content resolver.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.common.MVideosActivity;

import java.util.List;

public class WatchHistoryFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private ListView list;

	private WatchHistoryAdapter mAdapter;
	private View empty;

	/**
	 * 设置接口获取选中数量
	 * 
	 * @param deleteCallback
	 */
	public void setDeleteCallback(DownloadAdapter2.IGetDeleteCallback deleteCallback) {
		// Also stored here so that onViewCreated can hand the callback to an adapter created after
		// this call.
		this.mDeleteCallback = deleteCallback;
		if (mAdapter != null) {
			mAdapter.setDeleteCallback(deleteCallback);
		}
	}

	private DownloadAdapter2.IGetDeleteCallback mDeleteCallback = null;

	@Override
	public int getContentResource() {
		return R.layout.watch_history_fragment;
	}

	/**
	 * Left empty; view setup happens in onViewCreated.
	 */
	@Override
	public void onCreateView(View contentView, Bundle savedInstanceState) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		empty = view.findViewById(android.R.id.empty);
		empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						MVideosActivity.class);
				intent.putExtra("home_type", "4");
				intent.putExtra("title", "内部福利");
				v.getContext().startActivity(intent);
			}
		});
		list = (ListView) view.findViewById(android.R.id.list);
		list.setDividerHeight(1);
		// The adapter and loader 0 are set up only when the list has no adapter yet; the adapter
		// starts without a cursor until the loader delivers one.
		if (list.getAdapter() == null) {
			mAdapter = new WatchHistoryAdapter(getActivity(), null, true);
			if (mDeleteCallback != null) {
				mAdapter.setDeleteCallback(mDeleteCallback);
			}
			list.setAdapter(mAdapter);
			getLoaderManager().initLoader(0, null, this);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection and selection load every column and row, and sorting by _UPDATE_TIME
		// DESC puts the most recent entry first.
		return new CursorLoader(getActivity(), WatchHistoryTable.CONTENT_URI,
				null, null, null, "_UPDATE_TIME DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it, leaving that to the loader.
		mAdapter.swapCursor(data);
		if (mAdapter.getCount() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Delete the watch history according to the selected ids
	 */
	public void deleteWatchHistory() {
		List<Long> selectedIds = mAdapter.getSelectedIds();
		if (!selectedIds.isEmpty()) {
			// Makes one delete call per selected id, each matching a single _id.
			for (int i = 0; i < selectedIds.size(); i++) {
				getActivity()
						.getContentResolver()
						.delete(WatchHistoryTable.CONTENT_URI,
								"_id = ? ",
								new String[] { String.valueOf(selectedIds.get(i)) });
			}

		} else {
			Toast.makeText(getActivity(), "请选择要删除的记录", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * These forwarders use mAdapter, which exists only after onViewCreated has run.
	 */
	public boolean isSelectedMode() {
		return mAdapter.isSelectedMode();
	}

	public void setSelectedMode(boolean selectedMode) {
		mAdapter.setSelectedMode(selectedMode);
	}

	public void selectAll(boolean isSelected) {
		mAdapter.selectAll(isSelected);
	}

	public int getCount() {
		return mAdapter.getCount();
	}
}
