/*
 * Lists the watch history rows from WatchHistoryTable in a list, newest update first, and lets the
 * user pick rows and delete them. A CursorLoader feeds the list: its callbacks swap each new
 * cursor into WatchHistoryAdapter and show or hide the empty view. The top-bar toggle flips the
 * adapter's selection mode, and the bottom bar offers select-all and delete. Each click ends with
 * a posted updateView that matches the bottom bar, button labels and toggle to the adapter's mode.
 * The adapter reports the selected count through onGetNum, which writes it into the delete label.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.recent.DownloadAdapter2;
import com.telnero.yyxfvideo.ui.recent.WatchHistoryAdapter;
import com.rallero.library.widget.MyListView;

import java.util.List;

public class WatchHistoryActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DownloadAdapter2.IGetDeleteCallback {
	private WatchHistoryAdapter mAdapter;
	private MyListView list;
	private View empty;
	private DownloadAdapter2.IGetDeleteCallback mDeleteCallback = null;
	private TextView tv_top_bar_left;
	private TextView tv_top_bar_middle;
	private ToggleButton btn_delete;
	private LinearLayout ll_recent_bottom;
	private Button btn_select_all;
	private Button btn_delete_item;
	boolean isSelected = false;

	/**
	 * Stores the callback and passes it to the adapter if one exists; when called before the
	 * adapter is built, as in onCreate, onCreate passes the stored value on right after creating
	 * it.
	 */
	public void setDeleteCallback(DownloadAdapter2.IGetDeleteCallback deleteCallback) {
		this.mDeleteCallback = deleteCallback;
		if (mAdapter != null) {
			mAdapter.setDeleteCallback(deleteCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_history_fragment);
		bindingID();
		setListener();
		list.setDividerHeight(1);
		// Registers this activity so the adapter's count reports reach onGetNum.
		setDeleteCallback(this);
		// The adapter and loader are set up only while the list has no adapter yet.
		if (list.getAdapter() == null) {
			mAdapter = new WatchHistoryAdapter(this, null, true);
			if (mDeleteCallback != null) {
				mAdapter.setDeleteCallback(mDeleteCallback);
			}
			list.setAdapter(mAdapter);
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	private void setListener() {
		tv_top_bar_left.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_select_all.setOnClickListener(this);
		btn_delete_item.setOnClickListener(this);

	}

	private void bindingID() {
		tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left1);
		tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle1);
		tv_top_bar_middle.setText("观看记录");
		ll_recent_bottom = (LinearLayout) findViewById(R.id.ll_recent_bottom1);
		btn_select_all = (Button) findViewById(R.id.btn_select_all1);
		btn_delete_item = (Button) findViewById(R.id.btn_delete_item1);
		btn_delete = (ToggleButton) findViewById(R.id.iv_top_bar_right1);
		empty = findViewById(android.R.id.empty);
		list = (MyListView) findViewById(android.R.id.list);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// All columns and all rows, newest _UPDATE_TIME first.
		return new CursorLoader(this, WatchHistoryTable.CONTENT_URI, null, null, null,
				"_UPDATE_TIME DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it; the loader owns its cursors and
		// closes them itself.
		mAdapter.swapCursor(data);
		if (mAdapter.getCount() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the empty view's layout space.
			empty.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Issues one delete per selected id, then clears the selection; the loader reloads the list.
	 * An empty selection only shows a toast.
	 */
	public void deleteWatchHistory() {
		List<Long> ids = mAdapter.getSelectedIds();
		if (!ids.isEmpty()) {
			for (int i = 0; i < ids.size(); i++) {
				// One delete per id with a single bound argument; ids [3, 7] give two calls, with
				// "3" and then "7".
				getContentResolver().delete(
						WatchHistoryTable.CONTENT_URI,
						"_id = ? ",
						new String[] { String.valueOf(ids.get(i)) });
			}
			ids.clear();
		} else {
			Toast.makeText(this, "请选择要删除的记录", Toast.LENGTH_LONG).show();
		}

	}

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

	/**
	 * With zero rows, selection mode is forced off before it is read, so the bottom bar ends up
	 * hidden and the empty view shown.
	 */
	private void updateView() {

		boolean noData = getCount() == 0;
		if (noData) {
			setSelectedMode(false);
			ll_recent_bottom.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		boolean selectedMode = isSelectedMode();
		ll_recent_bottom.setVisibility(selectedMode ? View.VISIBLE
				: View.GONE);
		// When the bar is not shown, the delete label loses its count and select-all goes back to
		// unselected, so the bar always reopens in its initial state.
		if (ll_recent_bottom.isShown()) {
		} else {
			btn_delete_item.setText("删除");
			if (isSelected) {
				isSelected = false;
				btn_select_all.setText("全选");
			}
		}
		// Keeps the toggle's checked state equal to the adapter's mode, including after it was
		// forced off above.
		btn_delete.setChecked(selectedMode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_all1:
			// isSelected true means every row is selected, and the label then offers the reverse
			// action.
			isSelected = !isSelected;
			if (isSelected) {
				btn_select_all.setText("反选");
			} else {
				btn_select_all.setText("全选");
			}
			selectAll(isSelected);
			// Invalidating makes the list redraw its rows so the new check states appear.
			mAdapter.notifyDataSetInvalidated();
			break;
		case R.id.btn_delete_item1:
			deleteWatchHistory();
			btn_delete_item.setText("删除");
			break;
		case R.id.tv_top_bar_left1:
			finish();
			break;
		case R.id.iv_top_bar_right1:
			setSelectedMode(!isSelectedMode());
			updateView();
			break;
		default:
			break;
		}
		// Runs on the UI thread after this handler returns, so bar, labels and toggle are matched
		// to the adapter after every click, the default case included.
		ll_recent_bottom.post(new Runnable() {

			@Override
			public void run() {
				updateView();
			}
		});
	}

	@Override
	public void onGetNum(int num) {
		if (num == 0) {
			btn_delete_item.setText("删除");
		} else {
			// For example, num 3 shows the count in parentheses after the label.
			btn_delete_item.setText("删除(" + num + ")");
		}
	}

}
