/*
 * Presents a video's episodes as a selectable grid inside a full-screen sliding dialog and queues
 * the chosen ones for offline download. Each selected episode that is not yet offline runs a
 * GetDownLoadTask; its onPostExecute builds and enqueues a DownloadManager request, writes a
 * DownloadTable row and posts that row on EventBus. Unlike VideoEpisodeFragment3, this one sends
 * no history upload, stays open after the button is pressed and reports success from inside each
 * task's result.
 */
package com.telnero.yyxfvideo.ui.media;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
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
import com.rallero.library.dialog.SlidingDialog;
import com.jallemex.providers.DownloadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class VideoEpisodeFragment4 extends BaseDialogFragment {
	private VideoInfo mVideoInfo;
    public static VideoEpisodeFragment4 newInstance(VideoInfo videoInfo) {
		VideoEpisodeFragment4 videoEpisodeFragment4 = new VideoEpisodeFragment4();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", videoInfo);
		videoEpisodeFragment4.setArguments(bundle);
		return videoEpisodeFragment4;
    }
    private GridView gv_episode4;
	private Button btn_offline_cache;
	private Toast mToast;
	private GridEpisodeAdapter4 mGridEpisodeAdapter4;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The grid is hosted in a SlidingDialog whose window gets the fullscreen flag.
    	Dialog dialog = new SlidingDialog(getActivity());
    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	return dialog;
    }   
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mVideoInfo = (VideoInfo) getArguments().getSerializable("video_info");
    	View view = inflater.inflate(R.layout.video_episode_fragment4, container, false);
		gv_episode4 = (GridView) view.findViewById(R.id.gv_episode4);
		btn_offline_cache = (Button) view.findViewById(R.id.btn_offline_cache);
		// && groups before ||: one column for a single non-综艺 episode, or for any 综艺 video
		// whatever its episode count.
		if (mVideoInfo.getVideoDetailList() != null && mVideoInfo.getVideoDetailList().size() == 1 &&
                !VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺") ||
                VideoTypeUtil.getVideoRootName(mVideoInfo.getVideoType()).equalsIgnoreCase("综艺"))

		gv_episode4.setNumColumns(1);

		if (mVideoInfo.getVideoDetailList() == null || mVideoInfo.getVideoDetailList().isEmpty()) {
			gv_episode4.setVisibility(View.GONE);
		} else {
			mGridEpisodeAdapter4 = new GridEpisodeAdapter4(mVideoInfo);
			gv_episode4.setAdapter(mGridEpisodeAdapter4);
		}
		btn_offline_cache.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				// Clearing mToast lets showToast display one new message for this press; once a
				// toast exists, later showToast calls in the same batch show nothing.
				mToast = null;
				final Context context = v.getContext();
				List<VideoDetailInfo> list = mGridEpisodeAdapter4 == null ? null : mGridEpisodeAdapter4.getSelectedToDownLoads();
				if (list == null || list.isEmpty()){
				    // The empty-selection prompt bypasses showToast and uses a long toast.
				    Toast.makeText(getActivity(), "请选择剧集", Toast.LENGTH_LONG).show();
                    return;
                }


				for (final VideoDetailInfo videoDetailInfo : list) {
					// Episodes already offline are skipped without any feedback.
					if (!DownloadUtils.isOffline(getActivity(), mVideoInfo.getId(), videoDetailInfo.getId())) {
						final DownloadManager downloadManager = new DownloadManager(getActivity().getContentResolver(),
                                getActivity().getPackageName());
						String url = VideoPlayUrlUtil.getVideoUrl(videoDetailInfo).getUrl();

						// The parameters are the play URL, the episode id and the second-connect
						// server URL; result[0] is the resolved URL and result[1] is used as the
						// user agent.
						new GetDownLoadTask(getActivity()){
							@Override
							protected void onPostExecute(String[] result) {
								// Without "http" in the resolved URL, this episode is abandoned
								// after a failure toast.
								if (!result[0].contains("http")){
									showToast("获取视频连接失败");
									return;
								}
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result[0]));
								// A failure here is only printed; the request is still enqueued
								// with whatever was set before the throw.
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
								// A DownloadTable row with the same episode id stops this episode
								// before anything is enqueued.
								if (cursor.getCount() > 0){
									cursor.close();
									return;
								} else cursor.close();
								// Wi-Fi only unless only_wifi_download has been set to false.
								if (context.getSharedPreferences("settings", Context.MODE_PRIVATE)
										.getBoolean("only_wifi_download", true)) {
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								}
								request.setTitle(mVideoInfo.getName());//下载列表中下载视频的标题
								request.setDescription((TextUtils.isEmpty(videoDetailInfo.getTag()) ? videoDetailInfo.getName() : videoDetailInfo.getTag())
										+ "," + mVideoInfo.getPicture());//下载列表中下载视频的简介，传入的是剧集名称和视频图片地址
								Log.i("help",mVideoInfo.getPicture() + "99999");
								long taskId = downloadManager.enqueue(request);

								ContentValues values = new ContentValues();
								values.put("_TASK_ID", taskId);
								values.put("_VIDEO_ID", mVideoInfo.getId());
								values.put("_VIDEO_DETAIL_ID", videoDetailInfo.getId());
								values.put("_VIDEO_THIRD_TYPE",	mVideoInfo.getThirdType());
								// The whole VideoInfo is stored as UPPER_CAMEL_CASE JSON in each
								// episode's row, the same as the other download path.
								Gson downloadInfoGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
								values.put("_VIDEO_DETAIL", downloadInfoGson.toJson(mVideoInfo));
								context.getContentResolver().insert(DownloadTable.CONTENT_URI,values);
								EventBus.getDefault().post(values);
								// Success is reported only after the row has been inserted and
								// posted.
								showToast("已加入下载列表");
							}

						}.execute(new String[] {url, videoDetailInfo.getId(),GetRealPathTask.getNeedSecondConnectServerUrl(mVideoInfo.getExtraData())});

					}
				}
			}
		});
    	return view;
    }
    
    /**
     * Shows a toast only if none has been created since the last button press, so at most one of
     * these messages appears per press.
     */
    private void showToast(String string) {
        if (mToast == null) {
        	mToast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        	mToast.show();
        }
	}
}
