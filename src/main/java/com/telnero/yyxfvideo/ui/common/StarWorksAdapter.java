/*
 * Lists a star's works as VideoInfo rows, each with a cover, name and tag, where some entries may
 * carry ad data. Ad rows show the ad logo, report an exposure when bound and pass clicks to the ad
 * object. Other rows post a ChangeVideoEvent on the default EventBus for subscribers to handle.
 */
package com.telnero.yyxfvideo.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.media.VideoDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StarWorksAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoInfo> mList;
	private Context mContext;

	public StarWorksAdapter(List<VideoInfo> list, Context context) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The inflater is fetched again from the parent's context on every call, so the field only
		// ever holds the last one.
		inflater = LayoutInflater.from(parent.getContext());
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_star_work, null);
			holder.iv_moive_img = (ImageView) convertView.findViewById(R.id.iv_moive_img);
			holder.tv_moive_name = (TextView) convertView.findViewById(R.id.tv_moive_name);
			holder.tv_moive_play_num = (TextView) convertView.findViewById(R.id.tv_moive_play_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final VideoInfo info = (VideoInfo) getItem(position);
		// The cover loads with ImageLoader's default options, unlike the other adapters, which
		// pass their own.
		ImageLoader.getInstance().displayImage(info.getPicture(), holder.iv_moive_img);
		holder.tv_moive_name.setText(new StringBuilder().append(info.getName()));
		holder.tv_moive_play_num.setText(info.getTag());

		// Logo visibility and the click listener are set in both branches, because a recycled view
		// may carry the state of the other kind of row.
		if (info.getAdInfo() != null) {
			convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.VISIBLE);
			// An exposure is reported, with a null view, every time this row is bound, including
			// rebinds while scrolling.
			info.getAdInfo().onExposured(null);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					info.getAdInfo().onClicked(v);
				}
			});
		}else{
			convertView.findViewById(R.id.tsa_ad_logo).setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event carries the clicked entry and the tag string VideoPlayerFragment,
					// and it is posted to the process-wide default EventBus.
					VideoDetailActivity.ChangeVideoEvent changeVideoEvent = new VideoDetailActivity.ChangeVideoEvent();
					changeVideoEvent.setVideoInfo(info);
					changeVideoEvent.setTag("VideoPlayerFragment");
					EventBus.getDefault().post(changeVideoEvent);
				}
			});

		}
		return convertView;
	}

	class Holder {
		ImageView iv_moive_img;
		TextView tv_moive_name;
		TextView tv_moive_play_num;
	}
}
