/*
 * Lists offline downloads grouped by video, with a storage-usage bar, a no-network banner and a
 * selection mode for batch deletion. A cursor loader backed by DownloadManager delivers the
 * download rows, and onLoadFinished turns each row into a DownloadEntity keyed by id. It then
 * joins those entities with DownloadTable rows to group task ids by video id into finalDatas, the
 * list that DownloadAdapter2 renders. The last loaded cursor is kept so that deletions can look up
 * each download's status and local URI. onCreate must run before onViewCreated builds the adapter,
 * and the connectivity receiver is registered in onResume and unregistered in onPause.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.SDCardEntity;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.recent.DownloadAdapter2.IGetDeleteCallback;
import com.telnero.yyxfvideo.ui.recent.DownloadAdapter2.IGetSelectStatus;
import com.telnero.yyxfvideo.util.SDCardUtil;
import com.rallero.library.content.ConnectivityChangeHelper;
import com.rallero.library.content.ConnectivityChangeHelper.OnConnectivityChangeListener;
import com.jallemex.providers.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 离线缓存列表界面分集下载
 */
@SuppressWarnings("deprecation")
public class OfflineCacheFragment2 extends BaseFragment implements LoaderCallbacks<Cursor>, IGetSelectStatus,
        OnClickListener {
    private ListView list;
    private DownloadAdapter2 mDownLoadAdapter;
    private DownloadManager mDownloadManager;
    /**
     * Last cursor delivered by the loader; deleteDownload repositions it to read a row's status
     * and local URI, and onDestroy closes it.
     */
    private Cursor mDateSortedCursor;
    private TextView tv_storage;
    private TextView tv_no_network;
    private TextView tv_go_video_local;
    private LinearLayout ll_storage;
    private ProgressBar pb_storage;
    private TextView tv_top_bar_middle;
    private TextView tv_top_bar_left;
    private ToggleButton btn_delete;
    private Button btn_select_all;
    private Button btn_delete_item;
    private LinearLayout ll_recent_bottom;
    private ConnectivityChangeHelper mChangeHelper;
    private View empty;
    private Toast mToast;
    /**
     * Callbacks given before the view exists are kept here and applied when onViewCreated creates
     * the adapter.
     */
    private IGetDeleteCallback mDeleteCallback = null;
    private IGetSelectStatus mSelectStatus = null;
    /**
     * One inner list per video id; the same list object is handed to the adapter, so it is cleared
     * and refilled in place, followed by notifyDataSetChanged, rather than replaced.
     */
    private List<List<DownloadEntity>> finalDatas;

    /**
     * Stores the callback and forwards it at once if the adapter already exists; otherwise
     * onViewCreated applies it when the adapter is built.
     */
    public void setDeleteCallback(IGetDeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
        if (mDownLoadAdapter != null) {
            mDownLoadAdapter.setDeleteCallback(deleteCallback);
        }
    }

    public void setSelectStatus(IGetSelectStatus selectStatus) {
        this.mSelectStatus = selectStatus;
        if (mDownLoadAdapter != null) {
            mDownLoadAdapter.setSelectStatus(selectStatus);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment; the loader and both delete paths share this instance.
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        // Created before onViewCreated so the adapter can be constructed around it.
        finalDatas = new ArrayList<List<DownloadEntity>>();

    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_top_bar_middle = (TextView) view.findViewById(R.id.tv_top_bar_middle);
        tv_top_bar_middle.setText("离线缓存");

        tv_top_bar_left = (TextView) view.findViewById(R.id.tv_top_bar_left);
        tv_top_bar_left.setText("返回");
        tv_top_bar_left.setOnClickListener(this);
        btn_delete = (ToggleButton) view.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(this);

        ll_recent_bottom = (LinearLayout) view.findViewById(R.id.ll_recent_bottom);
        btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
        btn_delete_item = (Button) view.findViewById(R.id.btn_delete_item);
        btn_select_all.setOnClickListener(this);
        btn_delete_item.setOnClickListener(this);
        tv_no_network = (TextView) view.findViewById(R.id.tv_no_network);
        tv_no_network.setOnClickListener(this);
        tv_go_video_local = (TextView) view.findViewById(R.id.tv_go_video_local);
        ll_storage = (LinearLayout) view.findViewById(R.id.ll_offline_storage);
        empty = view.findViewById(android.R.id.empty);

        tv_storage = (TextView) view.findViewById(R.id.tv_offline_storage);
        // Sizes are divided by 1024*1024 before formatting, so getSotrageSize receives megabytes;
        // for example, 8,589,934,592 bytes becomes 8192.
        SDCardEntity entity = SDCardUtil.getDownLoadEntity(getActivity());
        tv_storage.setText("存储总空间"
                + SDCardUtil.getSotrageSize(entity.getTotalSize() / (1024 * 1024)) + "/剩余"
                + SDCardUtil.getSotrageSize(entity.getAvailableSize() / (1024 * 1024)));
        pb_storage = (ProgressBar) view.findViewById(R.id.pb_storage);

        // Percentage of space used, computed in float because of 100f: total 1000 and available
        // 250 give 750*100/1000 = 75.
        int progress = (int) ((entity.getTotalSize() - entity.getAvailableSize()) * 100f / entity.getTotalSize());
        pb_storage.setProgress(progress);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setDividerHeight(1);
        // The adapter does not exist yet at this point, so this only stores the fragment in
        // mSelectStatus; the block below then passes it to the new adapter, routing onGetStatus
        // back here.
        setSelectStatus(this);
        // The adapter and loader are set up only when the list has none yet; initLoader with id 0
        // and this fragment as callbacks starts the download query.
        if (list.getAdapter() == null) {
            mDownLoadAdapter = new DownloadAdapter2(getActivity(), finalDatas);
            if (mDeleteCallback != null) {
                mDownLoadAdapter.setDeleteCallback(mDeleteCallback);
            }
            if (mSelectStatus != null) {
                mDownLoadAdapter.setSelectStatus(mSelectStatus);
            }
            list.setAdapter(mDownLoadAdapter);
            getLoaderManager().initLoader(0, null, this);
        }
        // When the network returns, the banner is hidden and the adapter resumes downloads; the
        // receiver is active only between onResume and onPause.
        mChangeHelper = new ConnectivityChangeHelper(getActivity(),
                new OnConnectivityChangeListener() {

                    @Override
                    public void onNetworkUnAvailable() {
                        tv_no_network.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onWiFiAvailable() {
                        tv_no_network.setVisibility(View.GONE);
                        mDownLoadAdapter.resumeDownload();

                    }

                    @Override
                    public void onMobileAvailable() {
                        tv_no_network.setVisibility(View.GONE);
                        mDownLoadAdapter.resumeDownload();
                    }
                });
    }

    /**
     * Intentionally empty; the layout comes from getContentResource.
     */
    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader queries download rows through the shared manager, and its results arrive in
        // onLoadFinished.
        return new DownloadCursorLoader(getActivity(), mDownloadManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        mChangeHelper.unregisterReceiver();
        // Ends the analytics page started in onResume, using the same page name.
        MobclickAgent.onPageEnd("缓存列表-单集");

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("缓存列表-单集"); // 统计页面
        // Resuming always resets the delete toggle and the select-all label to their initial
        // state.
        btn_delete.setChecked(false);
        btn_select_all.setText("全选");
        mChangeHelper.registerReceiver();
        // Reapplies the last status reported through onGetStatus, because the storage row's
        // visibility depends on it.
        if (mStatus == true) {
            ll_storage.setVisibility(View.GONE);
        } else {
            ll_storage.setVisibility(View.VISIBLE);
        }
        // Returning to the page always leaves selection mode, matching the unchecked delete toggle
        // above; updateView then hides the bottom bar and resets the select-all toggle.
        mDownLoadAdapter.setSelectedMode(false);
        updateView();
        // Storage figures are recomputed on every resume, using the same formula as onViewCreated.
        SDCardEntity entity = SDCardUtil.getDownLoadEntity(getActivity());
        tv_storage.setText("存储总空间"
                + SDCardUtil.getSotrageSize(entity.getTotalSize() / (1024 * 1024)) + "/剩余"
                + SDCardUtil.getSotrageSize(entity.getAvailableSize() / (1024 * 1024)));
        int progress = (int) ((entity.getTotalSize() - entity.getAvailableSize()) * 100f / entity.getTotalSize());
        pb_storage.setProgress(progress);
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // First pass builds a map from download id to DownloadEntity from every row of the loader
        // cursor; a closed cursor is skipped entirely.
        mDateSortedCursor = data;
        if (!mDateSortedCursor.isClosed()) {
            DownloadEntity entity;
            HashMap<Long, DownloadEntity> allDatas = new HashMap<Long, DownloadEntity>();
            if (mDateSortedCursor.moveToFirst()) {
                do {
                    entity = new DownloadEntity();
                    entity.setId(mDateSortedCursor.getLong(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
                    entity.setTitle(mDateSortedCursor.getString(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
                    entity.setDescription(mDateSortedCursor.getString(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION)));
                    entity.setCurrentBytes(mDateSortedCursor.getLong(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                    entity.setTotalBytes(mDateSortedCursor.getLong(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                    entity.setDate(mDateSortedCursor.getLong(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
                    entity.setStatus(mDateSortedCursor.getInt(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
                    entity.setReason(mDateSortedCursor.getInt(mDateSortedCursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)));
                    // 封装entity,封装至hashmap中，taskId,downloadEntity
                    allDatas.put(entity.getId(), entity);
                } while (mDateSortedCursor.moveToNext());
            }
            // Second pass reads DownloadTable, where each row links a task id to a video id, and
            // appends that task's entity to the list for its video; the first row for a video
            // creates the list.
            HashMap<String, List<DownloadEntity>> datas = new HashMap<String, List<DownloadEntity>>();
            HashMap<String, List<String>> videoIds = new HashMap<String, List<String>>();
            Cursor cursor = getActivity().getContentResolver().query(DownloadTable.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                Long taskId = cursor.getLong(cursor.getColumnIndexOrThrow("_TASK_ID"));
                String videoId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_ID"));
                if (videoIds.containsKey(videoId)) {
                    videoIds.get(videoId).add(
                            cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID")));
                    datas.get(videoId).add(allDatas.get(taskId));
                } else {
                    List<String> videoDetailIds = new ArrayList<String>();
                    videoDetailIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID")));
                    videoIds.put(videoId, videoDetailIds);
                    List<DownloadEntity> entities = new ArrayList<DownloadEntity>();
                    entities.add(allDatas.get(taskId));
                    datas.put(videoId, entities);
                }
            }
            // Groups are published only when both queries return the same number of rows; for
            // example, 5 downloads against 4 table rows leave finalDatas empty and the empty view
            // shown. Group order follows HashMap iteration.
            finalDatas.clear();
            if (mDateSortedCursor.getCount() == cursor.getCount()) {
                for (Map.Entry<String, List<DownloadEntity>> entry : datas.entrySet()) {
                    finalDatas.add(entry.getValue());
                }

            }
            cursor.close();
            // The adapter's count after this refresh decides whether the empty view is shown.
            mDownLoadAdapter.notifyDataSetChanged();
            if (mDownLoadAdapter.getCount() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the groups so the adapter stops rendering entities from the invalidated cursor.
        finalDatas.clear();
        mDownLoadAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every download whose id the adapter holds as selected, then clears that selection;
     * with nothing selected it only shows a toast.
     */
    public void deleteDownload() {
        if (mDownLoadAdapter != null) {
            if (!mDownLoadAdapter.getSelectedIds().isEmpty()) {
                for (Long downloadId : mDownLoadAdapter.getSelectedIds()) {
                    // 删除download数据库数据
                    deleteDownload(downloadId.longValue());
                }
                // 批量删除后清除选中
                mDownLoadAdapter.getSelectedIds().clear();
            } else {

                Toast.makeText(getActivity(), "请选择要删除的记录", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the DownloadTable link row first, then decides how to remove the download using the
     * last loaded cursor, so the result depends on the most recent load.
     */
    private void deleteDownload(long downloadId) {
        // 删除download表下taskid为downloadId的数据
        getActivity().getContentResolver().delete(DownloadTable.CONTENT_URI, "_TASK_ID = ? ",
                new String[] { String.valueOf(downloadId) });
        if (moveToDownload(downloadId)) {
            // 根据下载状态信息来判断该下载是否已结束
            boolean complete = false;
            // Both STATUS_SUCCESSFUL and STATUS_FAILED count as finished.
            int status = mDateSortedCursor.getInt(mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                complete = true;
            }
            // 已经结束的下载只标记删除该记录
            final String localPathString = mDateSortedCursor.getString(mDateSortedCursor
                    .getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            // A finished download with a local URI is only marked deleted in the manager; if
            // marking throws, it falls back to remove. Downloads that are unfinished or have no
            // local URI go straight to remove.
            if (complete && localPathString != null) {
                Uri localFileUri = Uri.parse(localPathString);
                String path = localFileUri.getPath();
                try {
                    mDownloadManager.markRowDeleted(downloadId);
                } catch (Exception e) {
                    mDownloadManager.remove(downloadId);
                }

            } else {
                mDownloadManager.remove(downloadId);
            }
        } else {
            // Not find in download manager data base, remove from unfinished
            mDownloadManager.remove(downloadId);
        }

    }

    /**
     * move cursor to download which's id is {@code downloadId}
     *
     * @return False if not found
     */
    private boolean moveToDownload(long downloadId) {
        // Linear scan that leaves the cursor on the matching row, so the caller's reads use that
        // row. On an empty cursor, or when no id matches, the cursor ends after the last row and
        // false is returned.
        mDateSortedCursor.moveToFirst();
        while (!mDateSortedCursor.isAfterLast()) {
            if (mDateSortedCursor.getLong(mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) == downloadId) {
                return true;
            }
            mDateSortedCursor.moveToNext();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader's last cursor is closed here because the fragment kept a reference to it.
        if (mDateSortedCursor != null) {
            mDateSortedCursor.close();
        }
    }

    /**
     * These delegates use the adapter, which exists only after onViewCreated has run.
     */
    public boolean isSelectedMode() {
        return mDownLoadAdapter.isSelectedMode();

    }

    public void setSelectedMode(boolean isSelectedMode) {
        mDownLoadAdapter.setSelectedMode(isSelectedMode);
    }

    public void selectAll(boolean isSelect) {
        mDownLoadAdapter.selectAll(isSelect);
    }

    public int getCount() {
        return mDownLoadAdapter.getCount();
    }

    /**
     * Set by the adapter through onGetStatus; true hides the storage row, and onResume reapplies
     * it.
     */
    boolean mStatus = false;

    @Override
    public void onGetStatus(boolean status) {
        mStatus = status;
        if (status == true) {
            ll_storage.setVisibility(View.GONE);

        } else {
            ll_storage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks the select-all toggle; updateView resets it whenever the bottom bar is not shown.
     */
    boolean isSelected = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_network:
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            case R.id.tv_top_bar_left:
                getActivity().finish();
                break;
            case R.id.btn_delete:
                // Flips selection mode, then updateView shows or hides the bottom bar to match it.
                setSelectedMode(!isSelectedMode());
                updateView();

                break;
            case R.id.btn_select_all:
                // After selecting all, the button offers "反选"; pressing it again deselects all and
                // restores "全选".
                isSelected = !isSelected;
                if (isSelected) {
                    btn_select_all.setText("反选");

                } else {
                    btn_select_all.setText("全选");
                }
                selectAll(isSelected);
                break;
            case R.id.btn_delete_item:
                deleteDownload();
                btn_delete_item.setText("删除");
                // updateView runs 500 ms later on the UI thread, so it sees whatever count the
                // adapter holds by then; if no entries remain, selection mode ends and the bar
                // hides.
                ll_recent_bottom.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateView();

                    }
                }, 500);

                break;

            default:
                break;
        }

    }

    /**
     * With no entries, the delete toggle is unchecked and selection mode is forced off. The bottom
     * bar's visibility then follows selection mode.
     */
    private void updateView() {
        boolean noData = false;
        if (getCount() == 0) {
            btn_delete.setChecked(false);
            noData = true;
        }
        if (noData) {
            setSelectedMode(false);
        }
        // 是否显示下部的全选删除按钮
        ll_recent_bottom.setVisibility(isSelectedMode() ? View.VISIBLE : View.GONE);

        // isShown is also false when an ancestor is hidden. Whenever the bar is not on screen, the
        // labels and the select-all state are reset, so the next selection starts from "全选".
        if (!ll_recent_bottom.isShown()) {
            btn_delete_item.setText("删除");
            if (isSelected) {
                isSelected = false;
                btn_select_all.setText("全选");

            }

        }
    }

    @Override
    public int getContentResource() {
        return R.layout.offine_cache_fragment2;
    }
}
