/*
 * Shows a download-manager cursor as list rows with a cover, title, size, progress, status and a
 * pause/resume button, plus a selection mode for picking rows to delete. Column indexes are looked
 * up once in the constructor, and each bind reads the row the cursor points at. It then looks up
 * the app's DownloadTable by task id to find the video detail id and a VideoInfo, which is parsed
 * from stored JSON and cached in a map that the click handlers also use. In normal mode, taps open
 * VideoDetailActivity or restart, resume or pause the download. In selection mode, taps toggle ids
 * in a shared list and report the count through IGetDeleteCallback; setSelectedMode and selectAll
 * change that state and then call notifyDataSetChanged so every row is bound again.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.telnero.yyxfvideo.util.DensityUtils;
import com.telnero.yyxfvideo.util.DownloadUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.common.ConnectionUtils;
import com.jallemex.providers.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadAdapter extends CursorAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Cache of parsed video info keyed by video detail id. It fills lazily in getVideoDetail and
     * is read by the click handlers, so a row can only open playback after it has been bound once.
     */
    private Map<String, VideoInfo> mVideoInfos;
    /**
     * Holds the cursor given to the constructor. All row reads in this class go through it at
     * whatever position it currently has.
     */
    protected Cursor mCursor;

    private Context mContext;

    private Resources mResources;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;

    /**
     * Column indexes resolved once from the constructor's cursor, so any later cursor must keep
     * the same column layout.
     */
    private final int mIdColumnId;
    private final int mTitleColumnId;
    private final int mDescriptionColumnId;
    private final int mStatusColumnId;
    private final int mReasonColumnId;
    private final int mTotalBytesColumnId;
    private final int mCurrentBytesColumnId;
    private final int mDateColumnId;
    /**
     * Download ids picked in selection mode, kept as boxed Longs. They persist across mode
     * switches until selectAll clears them or a tap toggles them.
     */
    private List<Long> mSelectedIds;
    /**
     * Chooses between the two binding branches in bindView: delete-selection mode or normal
     * download controls.
     */
    private boolean mSelectedMode;
    private IGetSelectStatus mSelectStatus = null;
    // 获取选中item个数
    private IGetDeleteCallback mDeleteCallback = null;
    /**
     * Used only by the button and frame listeners to restart, resume or pause a download by its
     * id.
     */
    private DownloadManager mDownloadManager;

    @SuppressWarnings("deprecation")
    public DownLoadAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mContext = context;
        mCursor = cursor;
        mResources = mContext.getResources();
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // getColumnIndexOrThrow throws IllegalArgumentException for any missing column, so a
        // cursor without these download columns fails here at construction.
        mIdColumnId = cursor.getColumnIndexOrThrow("_id");
        mTitleColumnId = cursor.getColumnIndexOrThrow("title");
        mDescriptionColumnId = cursor.getColumnIndexOrThrow("description");
        mStatusColumnId = cursor.getColumnIndexOrThrow("status");
        mReasonColumnId = cursor.getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = cursor.getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = cursor.getColumnIndexOrThrow("bytes_so_far");
        // The result is discarded, so this line only requires the column to exist.
        cursor.getColumnIndexOrThrow("media_type");
        mDateColumnId = cursor.getColumnIndexOrThrow("last_modified_timestamp");
        mSelectedIds = new ArrayList<Long>();
        mVideoInfos = new HashMap<String, VideoInfo>();
        // Every cover state (empty uri, failure, loading) shows the same default drawable. Images
        // are cached in memory and on disk and drawn with corners rounded to 8dp converted to
        // pixels.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_cover)
                .showImageOnFail(R.drawable.ic_default_cover).showImageOnLoading(R.drawable.ic_default_cover)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dp2px(mContext, 8))).build();
        mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
    }

    public void setDeleteCallback(IGetDeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
    }

    public void setSelectStatus(IGetSelectStatus selectStatus) {
        this.mSelectStatus = selectStatus;
    }

    /**
     * Every value comes from mCursor at its current position, so this must run while that cursor
     * sits on the row being bound, as it does when called from the CursorAdapter bindView below.
     */
    public void bindView(final Context context, View view) {
        final long downloadId = mCursor.getLong(mIdColumnId);
        getVideoDetail(context, downloadId, view);
        String title = mCursor.getString(mTitleColumnId);
        // Only the text before the first comma is shown; for example "Episode 3,HD" becomes
        // "Episode 3".
        String description = mCursor.getString(mDescriptionColumnId).split(",")[0];
        long totalBytes = mCursor.getLong(mTotalBytesColumnId);
        long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
        final int status = mCursor.getInt(mStatusColumnId);
        // 已完成但小于1MB的下载按失败处理
        int shownStatus = status == DownloadManager.STATUS_SUCCESSFUL && currentBytes < 1024 * 1024 ? DownloadManager.STATUS_FAILED : status;
        if (title.length() == 0) {
            title = mResources.getString(R.string.missing_title);
        }
        // A description equal to the title would repeat it, so the title is then shown alone on
        // one line.
        if (description.equals(title)) {
            setTextForView(view, R.id.tv_title, title);
        } else {
            setTextForView(view, R.id.tv_title, title + System.getProperty("line.separator") + description);
        }
        // For example, 500,000 of 2,000,000 bytes gives 25. A pending download leaves the bar and
        // percent text as they were, since its size is not yet settled.
        int progress = getProgressValue(totalBytes, currentBytes);
        boolean indeterminate = status == DownloadManager.STATUS_PENDING;
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        TextView tv_download_progress = (TextView) view.findViewById(R.id.tv_download_progress);
        if (!indeterminate) {
            progressBar.setProgress(progress);
            tv_download_progress.setText(String.valueOf(progress) + "%");
        }
        // Only downloads still in progress show the bar and percent, and the test uses
        // shownStatus. A finished file under 1MB is treated as failed, so it hides them too.
        if (shownStatus != DownloadManager.STATUS_FAILED && shownStatus != DownloadManager.STATUS_SUCCESSFUL) {
            progressBar.setVisibility(View.VISIBLE);
            tv_download_progress.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            tv_download_progress.setVisibility(View.GONE);
        }
        // A negative size gives an empty string, so an unknown total shows as for example "1.5
        // MB/".
        setTextForView(view, R.id.tv_download_byte, getSizeText(currentBytes) + "/" + getSizeText(totalBytes));
        setTextForView(view, R.id.tv_download_status, mResources.getString(getStatusStringId(shownStatus)));

        final CheckBox chb_delete = (CheckBox) view.findViewById(R.id.chb_delete);
        final ImageButton btn_pause_download = (ImageButton) view.findViewById(R.id.btn_pause_download);
        // Selection mode swaps the pause button and percent for the checkbox and takes the click
        // away from the download frame, so taps reach the row listener.
        if (mSelectedMode) {
            view.findViewById(R.id.fl_download).setClickable(false);
            tv_download_progress.setVisibility(View.GONE);
            view.findViewById(R.id.fl_video_select).setVisibility(View.VISIBLE);
            btn_pause_download.setVisibility(View.INVISIBLE);
            chb_delete.setVisibility(View.VISIBLE);

            // The row and the checkbox both toggle the id. Because downloadId is a primitive long,
            // remove boxes it and removes by value rather than by index.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mSelectedIds.contains(downloadId)) {
                        mSelectedIds.remove(downloadId);
                    } else {
                        mSelectedIds.add(downloadId);
                    }
                    chb_delete.setChecked(mSelectedIds.contains(downloadId));
                    // 后台得到选中item数量并实时显示
                    if (mDeleteCallback != null)
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                }
            });

            chb_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mSelectedIds.contains(downloadId)) {
                        mSelectedIds.remove(downloadId);
                    } else {
                        mSelectedIds.add(downloadId);
                    }
                    chb_delete.setChecked(mSelectedIds.contains(downloadId));
                    // 后台得到选中item数量并实时显示
                    if (mDeleteCallback != null)
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                }
            });

            // Restores the check state from the shared list, since recycled views may carry
            // another row's state.
            chb_delete.setChecked(mSelectedIds.contains(downloadId));

        } else {
            view.findViewById(R.id.fl_download).setClickable(true);
            // In normal mode a row tap looks up the task's video ids and only acts if
            // getVideoDetail has already cached that video's info.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI, null,
                            "_TASK_ID = ? ", new String[] { String.valueOf(downloadId) }, null);
                    if (cursor.moveToFirst()) {
                        final String videoId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_ID"));
                        final String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
                        final VideoInfo videoInfo = mVideoInfos.get(videoDetailId);
                        if (videoInfo != null) {
                            int playingPosition = 0;
                            // Finds the episode's index in the detail list. If no id matches,
                            // playback starts at position 0.
                            for (int i = 0; i < videoInfo.getVideoDetailList().size(); i++) {
                                VideoDetailInfo videoDetailInfo = videoInfo.getVideoDetailList().get(i);
                                if (videoDetailInfo.getId().equals(videoDetailId)) {
                                    playingPosition = i;
                                    break;
                                }
                            }
                            Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
                            // A non-empty offline path plays in landscape at once. Otherwise,
                            // streaming is allowed only when a network is available.
                            if (!TextUtils.isEmpty(DownloadUtils.getOfflinePath(v.getContext(), videoId, videoDetailId))) {
                                intent.putExtra("orientation_landscape", true);
                                intent.putExtra("video_info", videoInfo);
                                intent.putExtra("playing_position", playingPosition);
                                context.startActivity(intent);
                            } else {
                                if (!ConnectionUtils.isNetworkAvailable(v.getContext())) {
                                    Toast.makeText(context, "当前无网络，且影片未缓存完毕无法观看", Toast.LENGTH_LONG).show();
                                } else {
                                    intent.putExtra("video_info", videoInfo);
                                    intent.putExtra("playing_position", playingPosition);
                                    v.getContext().startActivity(intent);
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            });
            view.findViewById(R.id.fl_video_select).setVisibility(View.GONE);
            // Failed and finished rows keep the percent text hidden, as set above.
            tv_download_progress.setVisibility(shownStatus != DownloadManager.STATUS_FAILED && shownStatus != DownloadManager.STATUS_SUCCESSFUL ? View.VISIBLE : View.GONE);
            chb_delete.setVisibility(View.GONE);
            btn_pause_download.setVisibility(View.VISIBLE);
            // Shown again here, as a recycled row may have shown a finished download.
            view.findViewById(R.id.tv_download_status).setVisibility(View.VISIBLE);
            // Picks the button icon for the shown status, and a successful download hides both the
            // button and the status text.
            switch (shownStatus) {
            case DownloadManager.STATUS_FAILED:
                btn_pause_download.setImageResource(R.drawable.ic_download1);
                break;
            case DownloadManager.STATUS_PAUSED:
                // A pause queued for Wi-Fi leaves the icon unchanged here.
                if (!isPausedForWifi(mCursor)) {
                    btn_pause_download.setImageResource(R.drawable.ic_pause);
                }
                break;
            case DownloadManager.STATUS_PENDING:
                btn_pause_download.setImageResource(R.drawable.ic_pending);
                break;
            case DownloadManager.STATUS_RUNNING:
                btn_pause_download.setImageResource(R.drawable.ic_download1);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                btn_pause_download.setVisibility(View.GONE);
                view.findViewById(R.id.tv_download_status).setVisibility(View.GONE);
                break;
            // This status has no own icon; it only shows a long toast in the text given.
            case 498:
                Toast.makeText(mContext, "内存空间不足", Toast.LENGTH_LONG).show();
                break;
            }
            // The listener keeps the status and pause reason from bind time, so it acts on them
            // until the row is bound again.
            final boolean pausedForWifi = isPausedForWifi(mCursor);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (shownStatus) {
                    case DownloadManager.STATUS_FAILED:
                        // Restart failures are caught so the tap shows a hint to delete the item
                        // instead of crashing.
                        Toast.makeText(v.getContext(), "将为你重新下载", Toast.LENGTH_LONG).show();
                        try {
                            mDownloadManager.restartDownload(downloadId);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "请删除该项重新下载", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        // A download queued for Wi-Fi is left alone, matching the missing pause
                        // icon and the queued text shown for it.
                        if (!pausedForWifi) {
                            mDownloadManager.resumeDownload(downloadId);
                        }
                        break;
                    // The pending case sets its icon and then falls through to the running case,
                    // so both pause the download.
                    case DownloadManager.STATUS_PENDING:
                        btn_pause_download.setImageResource(R.drawable.ic_pending);
                    case DownloadManager.STATUS_RUNNING:
                        mDownloadManager.pauseDownload(downloadId);
                        break;
                    // Same lookup as the row tap, but a finished download always opens in
                    // landscape without checking the offline path or the network.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Cursor cursor = v.getContext().getContentResolver()
                                .query(DownloadTable.CONTENT_URI, null, "_TASK_ID = ? ",
                                        new String[] { String.valueOf(downloadId) }, null);
                        if (cursor.moveToFirst()) {
                            final String videoDetailId = cursor
                                    .getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
                            final VideoInfo videoInfo = mVideoInfos.get(videoDetailId);
                            if (videoInfo != null) {
                                int playingPosition = 0;
                                for (int i = 0; i < videoInfo.getVideoDetailList().size(); i++) {
                                    VideoDetailInfo videoDetailInfo = videoInfo.getVideoDetailList().get(i);
                                    if (videoDetailInfo.getId().equals(videoDetailId)) {
                                        playingPosition = i;
                                        break;
                                    }
                                }
                                Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
                                intent.putExtra("orientation_landscape", true);
                                intent.putExtra("video_info", videoInfo);
                                intent.putExtra("playing_position", playingPosition);
                                v.getContext().startActivity(intent);
                            }
                        }
                        cursor.close();
                        break;
                    }
                }
            };
            // The same listener sits on both the frame and the button, so tapping either gives the
            // same status-driven action.
            view.findViewById(R.id.fl_download).setOnClickListener(listener);
            view.findViewById(R.id.btn_pause_download).setOnClickListener(listener);
        }

    }

    /**
     * Shows a short date for changes before local midnight today, and a short time for anything
     * since then.
     */
    private String getDateString() {
        Date date = new Date(mCursor.getLong(mDateColumnId));
        if (date.before(getStartOfToday())) {
            return mDateFormat.format(date);
        } else {
            return mTimeFormat.format(date);
        }
    }

    /**
     * Builds midnight of the current day in the default time zone by zeroing every field below the
     * day.
     */
    private Date getStartOfToday() {
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /**
     * Multiplies in long before dividing, so large byte counts keep their precision. A total of
     * -1, meaning unknown, gives 0 percent.
     */
    public int getProgressValue(long totalBytes, long currentBytes) {
        if (totalBytes != -1) {
            return (int) (currentBytes * 100 / totalBytes);
        } else {
            return 0;
        }
    }

    /**
     * Negative sizes give an empty string, and others are formatted for the device locale by
     * Formatter.formatFileSize.
     */
    private String getSizeText(long totalBytes) {
        String value = "";
        if (totalBytes >= 0) {
            value = Formatter.formatFileSize(mContext, totalBytes);
        }
        return value;
    }

    /**
     * Maps the shown status to its label. A paused download reads the reason column from the
     * current cursor row to decide between two labels.
     */
    private int getStatusStringId(int status) {
        switch (status) {
        case DownloadManager.STATUS_PENDING:
            return R.string.download_pending;
        case DownloadManager.STATUS_RUNNING:
            return R.string.download_running;
        case DownloadManager.STATUS_PAUSED:
            // A pause queued for Wi-Fi is labelled queued, and any other reason is labelled paused.
            int reason = mCursor.getInt(mReasonColumnId);
            return reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI ? R.string.download_queued
                    : R.string.download_paused;

        case DownloadManager.STATUS_FAILED:
            return R.string.download_error;
        case DownloadManager.STATUS_SUCCESSFUL:
            return R.string.download_success;
        // Any other status throws, which stops binding the row.
        default:
            throw new IllegalStateException("Unknown status: " + mCursor.getInt(mStatusColumnId));
        }
    }

    /**
     * Assumes the id exists in the row layout and names a TextView. Otherwise the cast or setText
     * throws.
     */
    private void setTextForView(View parent, int textViewId, String text) {
        TextView view = (TextView) parent.findViewById(textViewId);
        view.setText(text);
    }

    /**
     * Reads the reason column of the given cursor's current row, so it must be called while that
     * cursor sits on the row being bound.
     */
    private boolean isPausedForWifi(Cursor cursor) {
        int reason = cursor.getInt(mReasonColumnId);
        return reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
    }

    /**
     * 根据下载任务id加载封面，未缓存时解析数据库中保存的影片信息
     */
    private void getVideoDetail(Context context, long id, View view) {
        // If no DownloadTable row matches the task id, the cover is left as it was and no tag is
        // set.
        ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI, null,
                "_TASK_ID = ? ", new String[] { String.valueOf(id) }, null);
        if (cursor.moveToFirst()) {
            String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
            // The tag records which video this view now shows, so a result can be checked against
            // the view's current binding before the cover is drawn.
            view.setTag(videoDetailId);
            final VideoInfo videoInfo = mVideoInfos.get(videoDetailId);
            if (videoInfo != null) {
                imageLoader.displayImage(videoInfo.getPicture(), ivCover, options);
            } else {
                String json = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL"));
                // UPPER_CAMEL_CASE maps a field such as picture to the JSON key Picture. A null
                // result, such as from null JSON, is not cached, so parsing is tried again on the
                // next bind.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                VideoInfo parsedVideoInfo = gson.fromJson(json, new TypeToken<VideoInfo>() {
                }.getType());
                if (parsedVideoInfo != null) {
                    mVideoInfos.put(videoDetailId, parsedVideoInfo);
                    if (view.getTag().equals(videoDetailId)) {
                        imageLoader.displayImage(parsedVideoInfo.getPicture(), ivCover, options);
                    }
                }
            }
        }
        cursor.close();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching to the parent, letting the list add the view itself while
        // using the parent's layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Routes the framework call to the two-argument version, which reads through mCursor
        // rather than the cursor passed in here.
        bindView(context, view);
    }

    // 得到选中的项
    public List<Long> getSelectedIds() {
        // Returns the adapter's live list, so the caller sees later toggles, and any change made
        // by the caller changes the selection.
        return mSelectedIds;
    }

    // 取得选择状态
    public boolean isSelectedMode() {
        return mSelectedMode;
    }

    // 切换选择模式
    public void setSelectedMode(boolean mode) {
        // Keeps the current selection, tells the listener the new mode, and rebinds every row so
        // the checkboxes or controls switch.
        mSelectedMode = mode;
        if (mSelectStatus != null)
            mSelectStatus.onGetStatus(mSelectedMode);
        notifyDataSetChanged();
    }

    /**
     * Returns the live cache, so entries the caller adds or removes affect later binds and taps.
     */
    public Map<String, VideoInfo> getVideoInfos() {
        return mVideoInfos;
    }

    // 编辑时全选或取消所有选中
    public void selectAll(boolean isSelected) {
        // Clearing first means selecting all leaves each row id exactly once. The loop walks the
        // whole cursor and leaves it on its last row, and notifyDataSetChanged then rebinds the
        // rows.
        mSelectedIds.clear();
        if (isSelected) {
            if (mCursor.moveToFirst()) {
                do {
                    mSelectedIds.add(mCursor.getLong(mIdColumnId));
                } while (mCursor.moveToNext());
            }
        } else {
            if (mCursor.moveToFirst()) {
                do {
                    // getLong returns a primitive long, so remove boxes it and removes by value.
                    mSelectedIds.remove(mCursor.getLong(mIdColumnId));
                } while (mCursor.moveToNext());
            }
        }
        // 后台得到选中item数量并实时显示
        if (mDeleteCallback != null)
            mDeleteCallback.onGetNum(mSelectedIds.size());
        notifyDataSetChanged();
    }

    /*
     * 用于获取选择模式
     */
    public interface IGetSelectStatus {
        /**
         * Receives the new mode each time setSelectedMode is called, even when the mode does not
         * change.
         */
        public void onGetStatus(boolean selectstatus);
    }

    /*
     * 用于获取选择的item
     */
    public interface IGetDeleteCallback {
        /**
         * Receives the size of the selection after every toggle and after selectAll.
         */
        public void onGetNum(int selectednum);
    }

}
