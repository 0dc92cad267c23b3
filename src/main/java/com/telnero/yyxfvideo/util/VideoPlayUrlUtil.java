/*
 * Chooses, selects and compares playback URLs of video episodes, and finds the episode last
 * watched. A URL counts as valid when its invalid field is blank or "0". getVideoUrl picks a URL
 * in order of preference, and isSameVideoUrl compares two episodes through it.
 * getVideoDetailPosition reads the watch-history provider to find an index into the episode list.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.database.Cursor;

import com.telnero.yyxfvideo.db.WatchHistoryTable;
import com.telnero.yyxfvideo.entity.VideoDetailInfo;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.entity.VideoUrl;
import com.rallero.library.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>业务逻辑类，与视频播放有关的地址的 计算及获取
 */
public class VideoPlayUrlUtil {

	/**功能描述  :得到视频分集播放地址
	 * @param  videoDetailInfo 视频对象的播放地址对象
	 * @return
	 */
	public static VideoUrl getVideoUrl(VideoDetailInfo videoDetailInfo) {
		// Tries a selected valid URL first, then the first valid URL, then the first URL. For
		// example, with A (invalid "1", selected) and B (invalid "0"), the first loop skips A and
		// the second loop returns B.
		if (videoDetailInfo.getUrls() != null
				&& videoDetailInfo.getUrls().size() > 0) {
				for (int i = 0; i < videoDetailInfo.getUrls().size(); i++) {
					if (videoDetailInfo.getUrls().get(i).isSelected()
							&& (StringUtils.isBlank(videoDetailInfo.getUrls()
									.get(i).getInvalid()) || videoDetailInfo
									.getUrls().get(i).getInvalid()
									.equalsIgnoreCase("0"))) {
						return videoDetailInfo.getUrls().get(i);
					}
			}
			for (int i = 0; i < videoDetailInfo.getUrls().size(); i++) {
				if (StringUtils.isBlank(videoDetailInfo.getUrls().get(i)
						.getInvalid())
						|| videoDetailInfo.getUrls().get(i).getInvalid()
								.equalsIgnoreCase("0")) {
					return videoDetailInfo.getUrls().get(i);
				}
			}
		}
		if (videoDetailInfo.getUrls() == null
				|| videoDetailInfo.getUrls().size() == 0) {
			return null;

		} else {
			return videoDetailInfo.getUrls().get(0);
		}
	}

	/**
	 * 功能描述  :没有选中的播放地址时，选中有效的播放地址
	 * @param videoDetailInfo
	 */
	public static void initVideoDetailUrl(VideoDetailInfo videoDetailInfo) {
		// A null URL list throws inside the try, the exception is swallowed, and the method does
		// nothing.
		try {
			int count = 0;
			// Acts only when no url is selected, and then selects every url whose invalid is "0",
			// which may be several. A url with a null invalid is skipped.
			for (int i = 0; i < videoDetailInfo.getUrls().size(); i++) {
				if (!videoDetailInfo.getUrls().get(i).isSelected()) {
					count++;
				}
			}
			if (videoDetailInfo.getUrls().size() == count) {
				for (int i = 0; i < videoDetailInfo.getUrls().size(); i++) {
					if ("0".equalsIgnoreCase(videoDetailInfo.getUrls().get(i)
							.getInvalid())) {
						videoDetailInfo.getUrls().get(i).setSelected(true);
					}

				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 功能描述  :得到地址对描述为true的新对象
	 * @param videoDetailInfo
	 * @param selectedUrl
	 * @return
	 */
	public static VideoDetailInfo getVideoDetailUrlSelected(
			VideoDetailInfo videoDetailInfo, VideoUrl selectedUrl) {
		VideoDetailInfo newdetail = new VideoDetailInfo();//产生一个新的对象
		newdetail.setId(videoDetailInfo.getId());//设置对象的Id
		newdetail.setName(videoDetailInfo.getName());//设置对象的名称
		newdetail.setTag(videoDetailInfo.getTag());//设置对象的标签
		List<VideoUrl> newUrls = new ArrayList<VideoUrl>();//定义缓存地址列表
		// The list is new but holds the same VideoUrl objects, so the selection flags set below
		// also change the URLs of the passed-in videoDetailInfo. Ids are matched ignoring case, so
		// several URLs with equal ids can all end up selected.
		newUrls.addAll(videoDetailInfo.getUrls());//把播放地址向缓存列表添加地址
		newdetail.setUrls(newUrls);//把地址设置到新的播放视频对象中
		for (int i = 0; i < newdetail.getUrls().size(); i++) {//循环判断

			if (newdetail.getUrls().get(i).getId()
					.equalsIgnoreCase(selectedUrl.getId())) {
				newdetail.getUrls().get(i).setSelected(true);//判断成立后设置对当前对象为true
			} else {
				newdetail.getUrls().get(i).setSelected(false);//给其他的对象设置为false
			}
		}
		return newdetail;//并反回这个新的对象
	}

	/**
	 * 功能描述  :比对2集视频中，是否链接地址是同一个？
	 * @param videoDetailInfo1
	 * @param videoDetailInfo2
	 * @return
	 */
	public static boolean isSameVideoUrl(VideoDetailInfo videoDetailInfo1,
			VideoDetailInfo videoDetailInfo2) {
		// Both episodes need at least one URL, because getVideoUrl returns null for an empty or
		// null list.
		if (getVideoUrl(videoDetailInfo1).getId().equalsIgnoreCase(
				getVideoUrl(videoDetailInfo2).getId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能描述  :得到影片历史播放纪录中分集的视频ID
	 * @param context
	 * @param videoInfo
	 * @return
	 */
	public static int getVideoDetailPosition(Context context,
			VideoInfo videoInfo) {
		String videoDetailId = "";
		// Rows are sorted by _UPDATE_TIME in descending order, so the first row is the most recent
		// viewing of this video.
		Cursor cursor = context.getContentResolver().query(
				WatchHistoryTable.CONTENT_URI,
				new String[] { "_VIDEO_DETAIL_ID" },
				"_VIDEO_ID = ? ",
				new String[] { videoInfo.getId() },
				"_UPDATE_TIME desc");
		if (cursor.moveToNext()) {
			videoDetailId = cursor.getString(0);
		}
		cursor.close();
		if (!StringUtils.isBlank(videoDetailId)) {
			for (int i = 0; i < videoInfo.getVideoDetailList().size(); i++) {
				if (videoInfo.getVideoDetailList().get(i).getId()
						.equalsIgnoreCase(videoDetailId)) {
					return i;
				}
			}
		}
		// Returns 0 when there is no history or the recorded episode id is not in the list, so
		// playback starts from the first episode.
		return 0;
	}

}
