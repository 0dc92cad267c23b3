/*
 * Shows a video's episodes in a selectable grid and queues the selected ones for offline download.
 * onCreateView builds the grid from the VideoInfo argument. For each selected episode that is not
 * yet offline, the offline-cache button starts a GetDownLoadTask; its onPostExecute enqueues a
 * DownloadManager request, records it in DownloadTable and posts the row on EventBus. After
 * starting the tasks, the button reports the whole selection to the server through
 * uploadSaveHistory and then triggers the activity's back press, so the downloads finish
 * asynchronously after the screen is left.
 */
package com.telnero.yyxfvideo.ui.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.db.DownloadTable;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseDialogFragment;
import com.telnero.yyxfvideo.util.DownloadUtils;
import com.telnero.yyxfvideo.util.GetDownLoadTask;
import com.telnero.yyxfvideo.util.GetRealPathTask;
import com.telnero.yyxfvideo.util.SDCardUtil;
import com.telnero.yyxfvideo.util.VideoPlayUrlUtil;
import com.telnero.yyxfvideo.util.VideoTypeUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jallemex.providers.DownloadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEpisodeFragment3 extends BaseDialogFragment {

    public static VideoEpisodeFragment3 newInstance(VideoInfo videoInfo) {
        VideoEpisodeFragment3 videoEpisodeFragment3 = new VideoEpisodeFragment3();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", videoInfo);
        videoEpisodeFragment3.setArguments(bundle);
        return videoEpisodeFragment3;
    }

    private VideoInfo mVideoInfo;
    private GridView gv_episode3;
    private Button btn_offline_cache;
    private Toast mToast;

    /**
     * Stays null when the video has no episodes, which the click handler treats as an empty
     * selection.
     */
    private GridEpisodeAdapter3 mGridEpisodeAdapter3;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoInfo = (VideoInfo) getArguments().getSerializable("video_info");
        View view = inflater.inflate(R.layout.video_episode_fragment3, container, false);
        gv_episode3 = (GridView) view.findViewById(R.id.gv_episode3);
        btn_offline_cache = (Button) view.findViewById(R.id.btn_offline_cache);
        // One column for a single non-综艺 episode or for any 综艺 video, since && groups before ||.
        if (mVideoInfo.getVideoDetailList() != null && mVideoInfo.getVideoDetailList().size() == 1 &&
                !VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺") ||
                VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺"))
        gv_episode3.setNumColumns(1);

        if (mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().isEmpty()) {
            gv_episode3.setVisibility(View.GONE);
        } else {
            mGridEpisodeAdapter3 = new GridEpisodeAdapter3(mVideoInfo);
            gv_episode3.setAdapter(mGridEpisodeAdapter3);
        }

        btn_offline_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // A missing adapter and an empty selection both end with the same prompt toast and
                // nothing else happens.
                List<VideoDetailInfo> list = mGridEpisodeAdapter3 == null ? null : mGridEpisodeAdapter3.getSelectedToDownLoads();
                if (list == null || list.isEmpty()){
                    showToast("请选择剧集");
                    return;
                }
                for (final VideoDetailInfo videoDetailInfo : list) {
                    // Episodes already offline for this video are skipped entirely: no task and no
                    // toast.
                    if (!DownloadUtils.isOffline(getActivity(), mVideoInfo.getId(), videoDetailInfo.getId())) {
                        // A separate DownloadManager is built for each episode from the activity's
                        // content resolver and package name.
                        final DownloadManager downloadManager = new DownloadManager(getActivity().getContentResolver(),
                                getActivity().getPackageName());
                        String url = VideoPlayUrlUtil.getVideoUrl(videoDetailInfo).getUrl();
                        // The task gets three strings: the play URL, the episode id and the
                        // second-connect server URL derived from the video's extra data. In its
                        // result, element 0 is the resolved URL and element 1 is used as the user
                        // agent.
                        new GetDownLoadTask(getActivity()){
                            @Override
                            protected void onPostExecute(String[] result) {
                                // A result without "http" anywhere is treated as a failed lookup,
                                // and nothing is queued for that episode.
                                if (!result[0].contains("http")){
                                    showToast("获取视频连接失败");
                                    return;
                                }
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result[0]));
                                // If setting the destination or user agent throws, the error is
                                // only printed and the request goes on with whatever was set
                                // before the throw.
                                try{
                                    File file = new File(SDCardUtil.getDownLoadPath(context));
                                    //通过uri来指向本地路径
                                    Uri uri = Uri.fromFile(file);
                                    request.setDestinationUri(uri);
                                    request.setUserAgent(result[1]);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                //在下载界面判断当前下载项是否已经在数据库中
                                Cursor cursor = context.getContentResolver().query(
                                        DownloadTable.CONTENT_URI,
                                        new String[] {"_VIDEO_ID", "_VIDEO_DETAIL_ID"},
                                        "_VIDEO_DETAIL_ID=?",
                                        new String[] {String.valueOf(videoDetailInfo.getId())},
                                        "_VIDEO_DETAIL_ID ASC"
                                );
                                // Any DownloadTable row with the same episode id, matched
                                // regardless of video id, drops this episode; the cursor is closed
                                // on both branches.
                                if (cursor.getCount() > 0){
                                    cursor.close();
                                    return;
                                } else cursor.close();
                                // only_wifi_download defaults to true, so downloads are Wi-Fi only
                                // unless the setting was turned off.
                                if (context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                                        .getBoolean("only_wifi_download", true)) {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                }
                                request.setTitle(mVideoInfo.getName());//下载列表中下载视频的标题
                                // The description is the episode tag, or its name when the tag is
                                // empty, then a comma and the picture URL, e.g. an empty tag and
                                // name "Episode 3" give "Episode 3,<picture>".
                                request.setDescription((TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag())
                                        + "," + mVideoInfo.getPicture());//下载列表中下载视频的简介，传入的是剧集名称和视频图片地址
                                // enqueue returns the task id that ties the DownloadTable row to
                                // this download.
                                long taskId = downloadManager.enqueue(request);

                                ContentValues values = new ContentValues();
                                values.put("_TASK_ID", taskId);
                                values.put("_VIDEO_ID", mVideoInfo.getId());
                                values.put("_VIDEO_DETAIL_ID", videoDetailInfo.getId());
                                values.put("_VIDEO_THIRD_TYPE",	mVideoInfo.getThirdType());
                                // UPPER_CAMEL_CASE writes field names with a capital first letter,
                                // e.g. a field videoType becomes VideoType, so reading
                                // _VIDEO_DETAIL back with Gson needs the same policy.
                                Gson downloadInfoGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                                values.put("_VIDEO_DETAIL", downloadInfoGson.toJson(mVideoInfo));
                                context.getContentResolver().insert(DownloadTable.CONTENT_URI,values);
                                // The same ContentValues that were inserted are posted, so
                                // subscribers see the new row's data.
                                EventBus.getDefault().post(values);
                            }

                        }.execute(new String[] {url, videoDetailInfo.getId(),GetRealPathTask.getNeedSecondConnectServerUrl(mVideoInfo.getExtraData())});
                        // This toast appears when the task starts, before its result is known,
                        // once for each episode started.
                        showToast("已加入缓存列表");
                    }
                }
                // Covers the whole selection, including episodes skipped as already offline, and
                // does not wait for the download tasks.
                uploadSaveHistory(list);
                // Leaves the screen at once; pending tasks keep using the context captured at
                // click time.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Keeps a single Toast, so a new message replaces the one on screen instead of stacking.
     */
    protected void showToast(String string) {
        // The Toast is created on the first call and reused afterwards; each call resets its text
        // and duration before showing it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        }
        mToast.setText(string);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Sends the selected episode ids as a JSON array string, e.g. ["12","15"], to
     * BeibeiVideoAPI.getScoreSave; a null list sends "[]". The success handler is empty, so the
     * response is ignored.
     */
    private void uploadSaveHistory(List<VideoDetailInfo> list) {

        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (VideoDetailInfo videoDetailInfo : list) {
                jsonArray.put(videoDetailInfo.getId());
            }

        }
        BeibeiVideoAPI.getScoreSave(getActivity(), jsonArray.toString(), new BasicTextHttpResponseHandler() {

            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject resultData) throws Exception {
            }
        });
    }
}
