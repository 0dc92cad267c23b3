/*
 * Binds a list of download rows, each a list of download entities, into a BaseAdapter: a row with
 * one entity uses the single download layout with progress, speed and pause/resume controls, and a
 * larger row uses the group layout with a combined status and total size. getView picks the layout
 * by getItemViewType and hands off to bindView or bindGroupView. Both call getVideoDetail, which
 * reads the DownloadTable row for the task id and caches the parsed VideoInfo in mVideoInfos,
 * where the click handlers later look it up. bindView relies on initEntityMessage running first,
 * because that call sets the shared status field and the two progress TextView fields that
 * bindView then reads. Selection mode, switched by setSelectedMode, changes click handling so that
 * clicks add or remove ids in mSelectedIds and report the count through IGetDeleteCallback.
 */
package com.telnero.yyxfvideo.ui.recent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several fields (status, downloadID, isPressed and the two TextView fields) are overwritten on
 * each bind or click, so they describe only the most recently bound single row or the most
 * recently pressed control.
 */
public class DownloadAdapter2 extends BaseAdapter {

    /**
     * View type for a row whose inner list has at most one entity; both type values must stay
     * within 0 to getViewTypeCount() - 1, as BaseAdapter requires.
     */
    private static final int TYPE_DOWNLOAD_ITEM = 0;
    private static final int TYPE_DOWNLOAD_GROUP_ITEM = 1;

    private Context mContext;

    /**
     * One row per outer entry. In each inner list the first entity supplies the title, cover and
     * click target. The caller's list is kept by reference, not copied.
     */
    private List<List<DownloadEntity>> datas;
    /**
     * Last byte count and timestamp seen for each download id, used to compute speed between two
     * binds of the same row; entries are only ever added, never removed.
     */
    private HashMap<Long, DownloadRecord> records;

    private Resources mResources;

    private boolean mSelectedMode;
    /**
     * Ids checked for deletion. It is a List, so contains and remove scan it linearly, and remove
     * with a long argument boxes to Long and removes by value rather than by index.
     */
    private List<Long> mSelectedIds;

    /**
     * Cache of parsed VideoInfo keyed by video detail id and filled by getVideoDetail during
     * binding; a click handler finds a video here only after its row has been bound once.
     */
    private Map<String, VideoInfo> mVideoInfos;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built once in the constructor and shared by every cover load.
     */
    private DisplayImageOptions options;
    private DownloadManager mDownloadManager;
    /**
     * Id of the download whose pause control was last clicked; it stays 0 until a click, and
     * resumeDownload treats 0 as having no target.
     */
    private  long downloadID;  // 下载id

    /**
     * Status of the single row currently being bound. initEntityMessage writes it, including its
     * downgrade of small finished files to failed, and bindView reads it afterwards; group rows
     * use a local status instead.
     */
    private  int status = 0;

    /**
     * Becomes true after a click pauses a download and false after a click resumes one, so
     * resumeDownload does not undo a pause the user chose.
     */
    private boolean isPressed;

    private IGetDeleteCallback mDeleteCallback = null;
    private IGetSelectStatus mSelectStatus = null;

    /**
     * Views of the row being bound, reassigned by initEntityMessage; bindView must not touch them
     * before that call.
     */
    private TextView tv_download_progress;
    private TextView tv_download_speed;

    /**
     * Sets up resources, an empty selection, the video cache, the cover display options and a
     * DownloadManager over the app's content resolver. records starts empty, so the first bind of
     * each row shows no speed.
     */
    public DownloadAdapter2(Context context, List<List<DownloadEntity>> allDatas) {
      mContext = context;
      mResources = mContext.getResources();
      mSelectedIds = new ArrayList<>();
      mVideoInfos = new HashMap<>();
        // Covers show the default image while loading, on failure and for a null or empty URI.
        // They are cached in memory and on disk, decoded as RGB_565, and drawn with corners
        // rounded by 8 dp converted to pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_cover)
                .showImageOnFail(R.drawable.ic_default_cover)
                .showImageOnLoading(R.drawable.ic_default_cover)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dp2px(mContext, 8)))
                .build();
         // Accessor to the Download Provider
      mDownloadManager = new DownloadManager(context.getContentResolver(),context.getPackageName());

        mDownloadManager.setAccessAllDownloads(true);
        datas = allDatas;
        records = new HashMap<>();
   }
    /**
     * Binds a single-download row, and the order of steps matters: getVideoDetail fills the cache
     * and cover, initEntityMessage sets text, progress and the status field, and the branches
     * below read that status to choose the icon and the click behaviour.
     */
    private void bindView(final Context context, final int position, View view) {
        // The row's inner list must hold at least one entity, since get(0) throws on an empty
        // list.
        final DownloadEntity downloadEntity= getItem(position).get(0);

        final long downloadId = downloadEntity.getId();

        // 画面出来的时候 显示封面 和下载进度和 具体内容,

        getVideoDetail(context, downloadId, view);

        // Byte counts are read from the entity at bind time and feed both the progress text and
        // the speed sample at the end.
        long totalBytes = downloadEntity.getTotalBytes();
        long currentBytes = downloadEntity.getCurrentBytes();

        initEntityMessage(view, downloadEntity, totalBytes, currentBytes);

        ImageButton btn_pause_download = (ImageButton) view.findViewById(R.id.btn_pause_download);

        //添加选择框多选删除
        final CheckBox chb_delete = (CheckBox) view.findViewById(R.id.chb_delete);
        final ImageButton btn_delete_download = (ImageButton) view.findViewById(R.id.btn_delete_download);
        // In selection mode the download control cannot be clicked, and both the row and its
        // checkbox toggle this id in the selection.
        if (mSelectedMode) {
            view.findViewById(R.id.fl_download).setClickable(false);
            btn_pause_download.setClickable(false);

            view.findViewById(R.id.fl_video_select).setVisibility(View.VISIBLE);
            tv_download_progress.setVisibility(View.GONE);
            btn_delete_download.setVisibility(View.INVISIBLE);
            //添加选择框多选删除
            chb_delete.setVisibility(View.VISIBLE);
            //下载item的点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // contains boxes the long id to Long, so ids that are equal in value match
                    // even when they are different Long objects.
                    if (mSelectedIds.contains(downloadId)) {
                        //如果有已选中的，则把它移除
                        mSelectedIds.remove(downloadId);
                    }else{
                        //如果没有选中，则选中它
                        mSelectedIds.add(downloadId);
                    }
                // The checkbox is set from the list after the change rather than flipped, so it
                // stays in step with mSelectedIds.
                chb_delete.setChecked(mSelectedIds.contains(downloadId));
                    //选中了多少条数据
                    if (mDeleteCallback != null) {
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                    }

                }
            });
            //选择框的点击事件
            chb_delete.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果选中的数据集合中包含当前的downloadid，再次点击那么就从集合中移除掉
                    if (mSelectedIds.contains(downloadId)) {
                        mSelectedIds.remove(downloadId);
                    }else{
                        //如果集合中没有当前的downloadid，那么就把它添加到视频集合中
                        mSelectedIds.add(downloadId);
                    }

                    //把选中的数据设置为选中状态
                    chb_delete.setChecked(mSelectedIds.contains(downloadId));
                    //选中了多少条数据
                    if (mDeleteCallback != null) {
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                    }
                }
            });
            //添加选择框多选删除
            //如果当前下载的downloadid有被选中，则让勾选框也显示勾选
            chb_delete.setChecked(mSelectedIds.contains(downloadId));


        } else {
            view.findViewById(R.id.fl_video_select).setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               // The entities are fetched again by position when the click happens, so the handler
               // acts on whatever row holds that position then; if that row is a group, the click
               // does nothing here.
               List<DownloadEntity> entities =  getItem(position);
                    if(entities.size()==1){
                        long downloadId = entities.get(0).getId();
                        // Looks up this task's DownloadTable row to get the video id and the
                        // episode id; the cursor is closed afterwards whether or not a row was
                        // found.
                        Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI, null,
                                "_TASK_ID = ? ", new String[]{String.valueOf(downloadId)}, null);
                        if (cursor.moveToFirst()) {
                            // 视频id，点播分集id
                            String videoId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_ID"));
                            String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
                            // Nothing opens if getVideoDetail never cached the VideoInfo for this
                            // episode.
                            VideoInfo videoInfo = getVideoInfos().get(videoDetailId);
                            if (videoInfo != null) {
                                int playingPosition = 0;
                                // Finds the downloaded episode's index in the video's episode
                                // list, and starts at index 0 if no id matches. For example, with
                                // episodes a, b and c and detail id c, playingPosition becomes 2.
                                for (int i = 0; i < videoInfo.getVideoDetailList().size(); i++) {
                                    VideoDetailInfo videoDetailInfo = videoInfo.getVideoDetailList().get(i);
                                    if (videoDetailInfo.getId().equals(videoDetailId)) {
                                        playingPosition = i;
                                        break;
                                    }
                                }
                                // A non-empty offline path from DownloadUtils starts landscape
                                // playback without checking the network. An empty path with no
                                // network shows the toast and opens nothing, and an empty path
                                // with network opens playback in the default orientation.
                                Intent intent = new Intent(context, VideoDetailActivity.class);
                                // 离线视频
                                if (!TextUtils.isEmpty(DownloadUtils.getOfflinePath(context, videoId, videoDetailId))) {
                                    intent.putExtra("orientation_landscape", true);
                                    intent.putExtra("video_info", videoInfo);
                                    intent.putExtra("playing_position", playingPosition);
                                    context.startActivity(intent);
                                } else if (!ConnectionUtils.isNetworkAvailable(context)) {
                                    Toast.makeText(context, "当前无网络，且影片未缓存完毕无法观看", Toast.LENGTH_LONG).show();
                                } else {
                                    intent.putExtra("video_info", videoInfo);
                                    intent.putExtra("playing_position", playingPosition);
                                    context.startActivity(intent);
                                }
                            }
                        }
                        cursor.close();
                    }
                }
            });
            // Restores clicking on a recycled view that was last bound in selection mode.
            btn_pause_download.setClickable(true);
            // Outside selection mode, a bind that finds selections left drops them, reports the new
            // count and notifies the list once.
            if (!mSelectedIds.isEmpty()) {
                selectAll(false);
            }
            view.findViewById(R.id.fl_video_select).setVisibility(View.GONE);
            // Failed and finished rows keep the percent text hidden, as initEntityMessage left it.
            tv_download_progress.setVisibility(status == DownloadManager.STATUS_FAILED
                    || status == DownloadManager.STATUS_SUCCESSFUL ? View.GONE : View.VISIBLE);
            btn_pause_download.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_download_status).setVisibility(View.VISIBLE);
            // Sets the pause icon from the shared status. A download paused while queued for Wi-Fi
            // keeps whatever icon the recycled view last had, and a running row also reveals the
            // speed text that initEntityMessage hid.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:

                    if (!isPausedForWifi(downloadEntity)) {
                        btn_pause_download.setImageResource(R.drawable.ic_pause);
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    btn_pause_download.setImageResource(R.drawable.ic_pending);

                    break;
                case DownloadManager.STATUS_RUNNING:
                    btn_pause_download.setImageResource(R.drawable.ic_download1);
                    tv_download_speed.setVisibility(View.VISIBLE);

                    break;
                case DownloadManager.STATUS_FAILED:
                    btn_pause_download.setImageResource(R.drawable.ic_download1);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:  //不显示下载暂停按钮
                    btn_pause_download.setVisibility(View.GONE);
                    view.findViewById(R.id.tv_download_status).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            // 当前条目的下载状态，点击时使用
            final int itemStatus = status;
            // One listener serves both the right-hand frame and the pause button. itemStatus is
            // copied at bind time because the status field is overwritten by the next row bound,
            // so a click acts on the status this row showed.
            View.OnClickListener listener = new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // Recorded for resumeDownload before any branch
                                                          // runs.
                                                          downloadID = downloadId;
                                                          switch (itemStatus) {                 //当前的状态
                                                              case DownloadManager.STATUS_PAUSED:
                                                                  // Pauses queued for Wi-Fi are left alone, so for
                                                                  // them the click changes nothing.
                                                                  if (!isPausedForWifi(downloadEntity)) {
                                                                      mDownloadManager.resumeDownload(downloadId);
                                                                      isPressed = false;
                                                                  }
                                                                  break;
                                                              // Pending has no break: it sets the paused icon and
                                                              // then falls through to pause the download the same
                                                              // way as a running one.
                                                              case DownloadManager.STATUS_PENDING:
                                                                  btn_pause_download.setImageResource(R.drawable.ic_pause);
                                                                  // 继续执行暂停
                                                              case DownloadManager.STATUS_RUNNING:
                                                                  mDownloadManager.pauseDownload(downloadId);
                                                                  isPressed = true;
                                                                  break;

                                                              case DownloadManager.STATUS_FAILED:
                                                                  Toast.makeText(v.getContext(), "将为你重新下载", Toast.LENGTH_LONG).show();
                                                                  // Any exception from restartDownload is swallowed,
                                                                  // so the toast appears even when no restart happens.
                                                                  try {
                                                                      mDownloadManager.restartDownload(downloadId);
                                                                  } catch (Exception e) {
                                                                      // 重新下载失败时忽略
                                                                  }
                                                                  break;
                                                              case DownloadManager.STATUS_SUCCESSFUL:
                                                                  // A finished row plays from the cached VideoInfo in
                                                                  // landscape, without the offline-path and network
                                                                  // checks that the row click makes.
                                                                  Cursor cursor = v.getContext().getContentResolver().query(DownloadTable.CONTENT_URI, null,
                                                                          "_TASK_ID = ? ", new String[]{String.valueOf(downloadId)}, null);
                                                                  if (cursor.moveToFirst()) {
                                                                      String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
                                                                      VideoInfo videoInfo = mVideoInfos.get(videoDetailId);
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
                                                              default:
                                                                  break;
                                                          }
                                                      }
                                                  };
            //视频右边的图标
            view.findViewById(R.id.fl_download).setOnClickListener(listener);
            //下载进度条的图标
            view.findViewById(R.id.btn_pause_download).setOnClickListener(listener);


            // 计算下载速度
            DownloadRecord record = records.get(downloadId);   //返回该 键 在map中映射的 value值
            // Speed is the bytes gained since the previous bind of this id divided by the
            // milliseconds elapsed, scaled to one second. For example, 524,288 more bytes after
            // 1,000 ms gives 1000f * 524288 / 1000 = 524,288 bytes per second, which getSizeText
            // then formats. The first bind of an id only stores a sample.
            long currentTime = System.currentTimeMillis();
            if (record == null) {
                record = new DownloadRecord();
                records.put(downloadId, record);
            } else {
                Log.i("itt",(currentBytes - record.lastBytes) + "字节差");
                Log.i("itt",(currentTime - record.lastTime) + "时间差");
                // If the byte count dropped, the rate is negative, getSizeText returns an empty
                // string and the text reads "/s". Two binds in the same millisecond divide a float
                // by zero, and the cast then gives 0 when no bytes were gained or Long.MAX_VALUE
                // when some were.
                setTextForView(view, R.id.tv_download_speed, getSizeText((long) (1000f * (currentBytes - record.lastBytes) / (currentTime - record.lastTime))) + "/s");
            }
            // The sample is updated on every bind outside selection mode, so the interval is the
            // time between binds, not a fixed period.
            record.lastBytes = currentBytes;
            record.lastTime = currentTime;
        }
    }

    /**
     * Resumes the download whose control was last clicked, unless that click paused it. Before any
     * click, downloadID is 0 and nothing happens. Only that one id is resumed, never every paused
     * download.
     */
    public void  resumeDownload(){
        if (!isPressed && mDownloadManager!=null && downloadID!=0){
            mDownloadManager.resumeDownload(downloadID);
        }

    }

    private void initEntityMessage(View view, DownloadEntity downloadEntity, long totalBytes, long currentBytes) {
        String title = downloadEntity.getTitle();
        // Only the text before the first comma is shown: a description with no comma is used
        // whole, and an empty one yields an empty string.
        String description = downloadEntity.getDescription().split(",")[0];
        status = downloadEntity.getStatus();   //这个是下载状态
        // A successful status with a total under 1 MiB (1,048,576 bytes) is shown as failed.
        // Clicking it then takes the restart branch.
        if (status==DownloadManager.STATUS_SUCCESSFUL && totalBytes <  1024*1024){
            status = DownloadManager.STATUS_FAILED;
        }
        // An empty title is replaced by the missing-title string before the comparison below, so a
        // description equal to that string is not repeated.
        if (title.length() == 0) {
            title = mResources.getString(R.string.missing_title);
        }
        // Title and description share the title view on two lines unless they are the same text.
        if (description.equals(title)) {
            setTextForView(view, R.id.tv_title, title);
        } else {
            setTextForView(view, R.id.tv_title, title + System.getProperty("line.separator") + description);
        }

        // Computed for every row, but applied below only when the row is not pending.
        int progress = getProgressValue(totalBytes, currentBytes);

        // For a pending row the bar and the percent text are not set here.
        Boolean indeterminate = false;
        if (status == DownloadManager.STATUS_PENDING) {
            indeterminate = true;
        }

        ProgressBar appDownloadProgress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        tv_download_progress = (TextView) view.findViewById(R.id.tv_download_progress);
        tv_download_speed = (TextView) view.findViewById(R.id.tv_download_speed);

        tv_download_speed.setVisibility(View.GONE);

        if (!indeterminate) {
            appDownloadProgress.setProgress(progress);
            tv_download_progress.setText(String.valueOf(progress) + "%");
        }

        // Failed rows, including finished files downgraded for their small size, and finished rows
        // hide the bar and the percent; every other status shows them.
        if(status==DownloadManager.STATUS_FAILED || status==DownloadManager.STATUS_SUCCESSFUL ){
            appDownloadProgress.setVisibility(View.GONE);
            tv_download_progress.setVisibility(View.GONE);
        }else{
            appDownloadProgress.setVisibility(View.VISIBLE);
            tv_download_progress.setVisibility(View.VISIBLE);
        }

        // A negative count, such as a total of -1, becomes empty text on its side of the slash.
        setTextForView(view, R.id.tv_download_byte, getSizeText(currentBytes) + "/" + getSizeText(totalBytes));
        // getStatusStringId throws IllegalStateException if the status is not one of the five it
        // handles.
        setTextForView(view, R.id.tv_download_status, mResources.getString(getStatusStringId(status, downloadEntity)));


    }

    /**
     * Binds a row of several downloads. The first entity supplies the cover, title and Wi-Fi
     * check, the status is derived from all members, and the size is the sum of all members.
     * Unlike bindView it leaves the shared status field and the speed records alone and sets no
     * listener on the pause icon.
     */
    private void bindGroupView(final Context context, final int position, View view) {
        DownloadEntity downloadEntity;
        List<DownloadEntity> data = getItem(position);

        final ImageView  btn_pause_download = (ImageView) view.findViewById(R.id.iv_pause_download);

// 图片显示
        downloadEntity = data.get(0);
        // The cover, and the cached VideoInfo that the row click needs, come from the first entity
        // only.
        getVideoDetail(context, downloadEntity.getId(), view);

        String title = downloadEntity.getTitle();
        if (title.length() == 0) {
            title = mResources.getString(R.string.missing_title);
        }
        // The second line is the member count, for example "3个视频" for three downloads; the
        // description is not shown.
        setTextForView(view, R.id.tv_title, title + System.getProperty("line.separator") + data.size() + "个视频");

        //计算组元素的下载状态
        int runningNum = 0;
        int pendingNum = 0;
        int pausedNum = 0;
        int failedNum = 0;
        int successNum = 0;

        // Counts members by status. A member whose status is outside the five adds to no count, so
        // it stops every rule below that needs the counts to add up to the group size.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() == DownloadManager.STATUS_RUNNING) {
                runningNum++;
            }
            if (data.get(i).getStatus() == DownloadManager.STATUS_PENDING) {
                pendingNum++;
            }
            if (data.get(i).getStatus() == DownloadManager.STATUS_PAUSED) {
                pausedNum++;
            }
            if (data.get(i).getStatus() == DownloadManager.STATUS_FAILED) {
                failedNum++;
            }
            if (data.get(i).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                successNum++;
            }
        }


        // 状态显示
        int status = DownloadManager.STATUS_PENDING;

        // The checks run in order, and a later match overrides an earlier one, with PENDING as the
        // default. With 3 members: 1 running and 2 finished gives RUNNING, 2 paused and 1 finished
        // gives PAUSED, 2 finished and 1 failed gives SUCCESSFUL. When all 3 are running,
        // runningNum equals the size, this test fails and the group shows PENDING.
        if (runningNum > 0 && runningNum < data.size()) {
            status = DownloadManager.STATUS_RUNNING;
        }

        // Pending overrides running only when the pending members plus the paused, failed and
        // finished ones make up the whole group. For example, 1 pending and 2 paused gives
        // PENDING, but 1 pending, 1 paused and 1 running stays RUNNING, because neither sum counts
        // the running member.
        if (pendingNum > 0 && (pendingNum + failedNum + successNum == data.size() || pendingNum + pausedNum + failedNum + successNum == data.size())) {

            status = DownloadManager.STATUS_PENDING;
        }

        if (pausedNum > 0 && pausedNum + failedNum + successNum == data.size()) {
            status = DownloadManager.STATUS_PAUSED;
        }

        if (successNum > 0 && successNum + failedNum == data.size()) {
            status = DownloadManager.STATUS_SUCCESSFUL;
        }

        // Only a group in which every member failed shows FAILED.
        if (failedNum > 0 && failedNum == data.size()) {
            status = DownloadManager.STATUS_FAILED;
        }

        // For PAUSED, whether the queued-for-Wi-Fi text is used depends on the first entity's
        // reason alone.
        setTextForView(view, R.id.tv_download_status, mResources.getString(getStatusStringId(status, downloadEntity)));
        // Shown again here, as a group that had finished may get new episodes.
        btn_pause_download.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_download_status).setVisibility(View.VISIBLE);
        // The icon follows the derived group status, and the Wi-Fi test looks only at the first
        // entity.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                if (!isPausedForWifi(downloadEntity)) {
                    btn_pause_download.setImageResource(R.drawable.ic_pause);
                }
                break;
            case DownloadManager.STATUS_PENDING:
                btn_pause_download.setImageResource(R.drawable.ic_pending);
                break;
            case DownloadManager.STATUS_RUNNING:
                btn_pause_download.setImageResource(R.drawable.ic_download1);
                break;
            case DownloadManager.STATUS_FAILED:
                btn_pause_download.setImageResource(R.drawable.ic_download1);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:  //不显示下载暂停按钮
                btn_pause_download.setVisibility(View.GONE);
                view.findViewById(R.id.tv_download_status).setVisibility(View.GONE);
                break;

        }


        // 计算总大小
        long totalBytes = 0;
        // A member that reports a total of -1 lowers the sum, and a negative sum is shown as empty
        // text by getSizeText.
        for (DownloadEntity member : data) {
            totalBytes += member.getTotalBytes();
        }
        setTextForView(view, R.id.tv_total_byte, getSizeText(totalBytes));

        //添加复选框  --  点击
        final CheckBox chb_download = (CheckBox) view.findViewById(R.id.chb_download);
        // In selection mode a group is selected or cleared as a whole, depending on whether its
        // first entity's id is already selected.
        if (mSelectedMode) {
            view.findViewById(R.id.fl_video_select).setVisibility(View.VISIBLE);
            view.setClickable(false);
            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the first id is absent, every member id is added, including members
                    // already selected, so the list can then hold an id twice; removal takes out
                    // one copy for each member.
                    if (mSelectedIds.contains(data.get(0).getId())) {
                        for (DownloadEntity item : data) {
                            mSelectedIds.remove(item.getId());
                        }
                    } else {
                        for (DownloadEntity item : data) {
                            mSelectedIds.add(item.getId());
                        }
                    }
                    chb_download.setChecked(mSelectedIds.contains(data.get(0).getId()));
                    //选中了多少条数据
                    if (mDeleteCallback != null) {
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                    }
                }
            });
            //勾选框--点击
            chb_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedIds.contains(data.get(0).getId())) {
                        for (DownloadEntity item : data) {
                            mSelectedIds.remove(item.getId());
                        }
                    } else {
                        for (DownloadEntity item : data) {
                            mSelectedIds.add(item.getId());
                        }
                    }
                    CheckBox checkbox = (CheckBox) v;
                    checkbox.setChecked(mSelectedIds.contains(data.get(0).getId()));
                    //选中了多少条数据
                    if (mDeleteCallback != null) {
                        mDeleteCallback.onGetNum(mSelectedIds.size());
                    }
                }
            });
            // The checkbox follows the first member's id, the same test the handlers above use.
            chb_download.setChecked(mSelectedIds.contains(data.get(0).getId()));
        } else {
            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode the row opens DownLoadActivity for the first member's
                    // video and passes its video id, VideoInfo and name; no episode position is
                    // passed.
                    List<DownloadEntity> entities = getItem(position);
                            long downloadId = entities.get(0).getId();
                            Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI, null,
                                    "_TASK_ID = ? ", new String[]{String.valueOf(downloadId)}, null);
                            if (cursor.moveToFirst()) {
                                // 视频id，点播分集id
                                String videoId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_ID"));
                                String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
                                // As for a single row, nothing opens until the video info is cached.
                                VideoInfo videoInfo = getVideoInfos().get(videoDetailId);
                                if (videoInfo != null) {
                                    Intent intent = new Intent(context, DownLoadActivity.class);
                                    intent.putExtra("video_id", videoId);
                                    intent.putExtra("video_info", videoInfo);
                                    intent.putExtra("video_name", videoInfo.getName());
                                    context.startActivity(intent);
                                }
                            }
                            cursor.close();
                }
            });
            view.findViewById(R.id.fl_video_select).setVisibility(View.GONE);
        }

    }


    /**
     * PAUSED_QUEUED_FOR_WIFI is the only reason tested here. getStatusStringId uses the same
     * reason to pick the queued text.
     */
    private boolean isPausedForWifi(DownloadEntity downloadEntity) {
        return downloadEntity.getReason() == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
    }

    /**
     * Maps a status to its label string, with PAUSED split by reason. Any other value throws
     * IllegalStateException, and nothing in this adapter catches it.
     */
    private int getStatusStringId(int status, DownloadEntity downloadEntity) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:   //等候中...
                return R.string.download_pending;

            case DownloadManager.STATUS_RUNNING:  //下载中
                return R.string.download_running;

            case DownloadManager.STATUS_PAUSED:
                if (downloadEntity.getReason() == DownloadManager.PAUSED_QUEUED_FOR_WIFI) {
                    return R.string.download_queued;
                }
                return R.string.download_paused;

            case DownloadManager.STATUS_SUCCESSFUL:  //下载成功
                return R.string.download_success;

            case DownloadManager.STATUS_FAILED:  //下载失败
                return R.string.download_error;

            default:
                throw new IllegalStateException("Unknown status: " + status);
        }
    }

    /**
     * Returns a whole percent, truncated: 300 of 1,200 bytes gives 100 * 300 / 1200 = 25. A total
     * of -1 gives 0. A total of 0 must not be passed, because the long division by zero would
     * throw ArithmeticException.
     */
    public int getProgressValue(long totalBytes, long currentBytes) {
        return totalBytes == -1 ?
                0 : (int) ((100 * currentBytes) / totalBytes);
    }

    /**
     * Negative sizes such as -1 give an empty string; zero and above are formatted by
     * Formatter.formatFileSize with the adapter's context.
     */
    private String getSizeText(long size) {
        String sizeText = "";
        if (size >= 0) {
            sizeText = Formatter.formatFileSize(mContext, size);
        }
        return sizeText;
    }

    /**
     * The id must name a TextView inside parent, or the cast fails; a null text is shown as
     * "null", because StringBuilder.append writes null that way.
     */
    private void setTextForView(View parent, int textViewId, String text) {
        TextView textView;
        textView = (TextView) parent.findViewById(textViewId);
        textView.setText(new StringBuilder().append(text).toString());
    }

    /**
     * The DownloadTable row for the task id gives the detail id, which becomes the view's tag. A
     * cached VideoInfo is displayed directly; otherwise the _VIDEO_DETAIL JSON is parsed and
     * cached. If no row exists, neither the tag nor the cover changes.
     */
    private void getVideoDetail(Context context, long downloadId, View view) {
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_cover);
        Cursor cursor = context.getContentResolver().query(DownloadTable.CONTENT_URI, null,
                "_TASK_ID = ? ", new String[]{String.valueOf(downloadId)}, null);
        if (cursor.moveToFirst()) {
            String videoDetailId = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL_ID"));
            view.setTag(videoDetailId);
            VideoInfo videoInfo = mVideoInfos.get(videoDetailId);
            if (videoInfo != null) {
                imageLoader.displayImage(videoInfo.getPicture(), iconView, options);
            } else {
                String info = cursor.getString(cursor.getColumnIndexOrThrow("_VIDEO_DETAIL"));
                // UPPER_CAMEL_CASE makes Gson match each field to a JSON key with a capitalised
                // first letter, for example field name to key Name. A null or empty JSON string
                // parses to null, so nothing is cached.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                videoInfo = gson.fromJson(info, new TypeToken<VideoInfo>() {
                }.getType());
                if (videoInfo != null) {
                    mVideoInfos.put(videoDetailId, videoInfo);
                    if (view.getTag().equals(videoDetailId)) {
                        imageLoader.displayImage(videoInfo.getPicture(), iconView, options);
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Returns the live list rather than a copy, so callers see the adapter's selection and can
     * change it.
     */
    public List<Long> getSelectedIds() {
        return mSelectedIds;
    }

    public boolean isSelectedMode() {
        return mSelectedMode;
    }

    /**
     * Notifies the select-status listener first and then redraws every row so each bind applies
     * the new mode; the selection itself is not cleared here.
     */
    public void setSelectedMode(boolean selectedMode) {
        mSelectedMode = selectedMode;
        if (mSelectStatus !=null){
            mSelectStatus.onGetStatus(mSelectedMode);
        }
        notifyDataSetChanged();
    }

    public Map<String, VideoInfo> getVideoInfos() {
        return mVideoInfos;
    }

    /**
     * true replaces the selection with every id in every row, and false removes each id once.
     * Either way the new count goes to the delete callback and the list is redrawn.
     */
    public void selectAll(boolean isSelected) {
        if (isSelected) {
            mSelectedIds.clear();
            for (List<DownloadEntity> data : datas) {
                for (DownloadEntity downloadEntity : data) {
                    mSelectedIds.add(downloadEntity.getId());
                }
            }
        } else {
            for (List<DownloadEntity> data : datas) {
                for (DownloadEntity downloadEntity : data) {
                    mSelectedIds.remove(downloadEntity.getId());
                }
            }
        }
        //这个是用来获取删除列表的长度的回调
        if (mDeleteCallback != null){
            mDeleteCallback.onGetNum(mSelectedIds.size());
        }

        notifyDataSetChanged();
    }

    /**
     * Two layouts, so recycling hands each bind only a view inflated for its own type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows with zero or one entity use the single layout, and rows with two or more use the group
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).size()<=1 ? TYPE_DOWNLOAD_ITEM:TYPE_DOWNLOAD_GROUP_ITEM;
    }

    @Override
    public int getCount() {
        // A null data list shows no rows, so getItem, which would throw on null, is never reached.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public List<DownloadEntity> getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position, so ids change when rows move.
        return position;
    }  //第几行

    /**
     * Inflates the layout for the row type only when no recycled view is given, and always
     * rebinds, since a recycled view still holds another row's data. The binders receive the
     * constructor's context, not the parent's.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if(getItemViewType(position)==TYPE_DOWNLOAD_ITEM){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.download_item, parent, false);
            }else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.download_group_item, parent, false);
            }
        }
        if(getItemViewType(position)==TYPE_DOWNLOAD_ITEM){
            bindView(mContext, position, convertView);
        }else {
            bindGroupView(mContext, position, convertView);
        }
        return convertView;
    }

    /**
     * One speed sample per download id: the byte count and the wall-clock time in milliseconds at
     * the last bind.
     */
    private static class DownloadRecord {
        public long lastBytes;
        public long lastTime;
    }

    //选中的个数

    public void setDeleteCallback(IGetDeleteCallback deleteCallback){
        // The callback receives mSelectedIds.size() after every toggle and after selectAll.
        this.mDeleteCallback = deleteCallback;
    }

    public void setSelectStatus (IGetSelectStatus selectStatus){
        this.mSelectStatus = selectStatus;
    }

    /**
     * number is the size of the selection list, so an id held twice counts twice.
     */
    public interface IGetDeleteCallback{
        void onGetNum(int number);
    }


    /**
     * Receives the new mode on every setSelectedMode call, even when the mode did not change.
     */
    public interface IGetSelectStatus {
        void onGetStatus(boolean isSelectedMode);
    }


}
