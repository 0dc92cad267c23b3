/*
 * Grid adapter that draws each ZhiBo as a tile with its name, its trimmed current program and a
 * picture. Universal Image Loader fetches the picture with rounded corners 8 dp wide, and shows
 * the default cover while loading, on failure and for an empty URI. Row views are recycled through
 * a ViewHolder stored in each view's tag.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.ZhiBo;
import com.telnero.yyxfvideo.util.DensityUtils;
import com.rallero.library.util.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LiveChannelAdapter extends BaseAdapter {
	private Context context;
	private List<ZhiBo> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared across getView calls, but each call assigns it before use, so it only ever refers to
	 * the row being bound.
	 */
	private ViewHolder holder;
	public LiveChannelAdapter(Context context,List<ZhiBo> list){
		this.context=context;
		this.list=list;
		// The list must be non-null here, because size() is called on it, even though getCount
		// accepts null.
		Log.i("item", list.size()+"----");
		inflater=LayoutInflater.from(context);
		// RGB_565 stores 2 bytes per pixel instead of 4, and images are cached both in memory and
		// on disk.
		this.options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default_cover)
		.showImageOnFail(R.drawable.ic_default_cover)
		.showImageOnLoading(R.drawable.ic_default_cover).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DensityUtils.dp2px(context, 8))).build();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}
	LayoutInflater inflater;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.channel_item, null);
			holder=new ViewHolder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.channel_image);
			holder.channel=(TextView) convertView.findViewById(R.id.channel_name);
			holder.program=(TextView) convertView.findViewById(R.id.channel_program);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.channel.setText(list.get(position).getName());
		// getNowProgram must not return null, or trim() throws.
		holder.program.setText(list.get(position).getNowProgram().trim());
		// Either branch passes the URL to the loader; an empty URL shows the default cover set in
		// the options.
		if(StringUtils.isEmpty(list.get(position).getPicture())){
			imageLoader.displayImage(list.get(position).getPicture(), holder.imageView,options);
		}else{
			imageLoader.displayImage(list.get(position).getPicture(), holder.imageView,options);
		
		}
		return convertView;
	}

	public static class ViewHolder{
		ImageView imageView;
		TextView channel,program;
	}
}
