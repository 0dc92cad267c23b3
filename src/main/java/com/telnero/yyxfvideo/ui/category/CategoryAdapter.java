/*
 * Grid adapter that shows video categories as cells with an icon and a name, and opens a screen
 * for the tapped category. The count is padded to a multiple of three, so positions past the list
 * are drawn as invisible white filler cells that lead nowhere. Icons load asynchronously through
 * the shared Universal Image Loader instance, using options built once in the constructor. A tap
 * is routed by category id: an id containing "1111" opens VideosLiveActivity with the id and name
 * as extras. Any other id opens MVideosActivity with the whole VideoType.
 */
package com.telnero.yyxfvideo.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.VideoType;
import com.telnero.yyxfvideo.ui.common.VideosLiveActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
 
	private List<VideoType> mCategories;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options; 
	Activity context;
    
	public CategoryAdapter(List<VideoType> categories,Activity context) {
	    this.mCategories = categories;
	    this.context=context;
	    // Empty URIs, failed loads and loads in progress all show the same placeholder. Resetting
	    // the view before each load stops a recycled cell from keeping an old icon, and the bitmap
	    // fades in over 300 ms.
	    options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.splace)
		.showImageOnFail(R.drawable.splace)
		.showImageOnLoading(R.drawable.splace)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	/**
	 * Example: 6 categories give 6 cells, and 7 give 9.
	 */
	@Override
	public int getCount() {
	    // pads the grid with blank cells up to a multiple of 3
	    return mCategories==null? 0 : (mCategories.size() + 2) / 3 * 3;
	}

	@Override
	public Object getItem(int position) {
	    // Padding positions have no category and return null; with 7 categories, positions 7 and 8
	    // give null.
	    return position < mCategories.size() ? mCategories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Views are recycled, so both branches below must set visibility and background again.
	    if(convertView == null) {
	    	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
	    }
	   
	    ImageView iv_category_icon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
	    TextView tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
	    VideoType category =null;
		 if(position < mCategories.size()) {
			 category = (VideoType) getItem(position);
			 
			 iv_category_icon.setVisibility(View.VISIBLE);
			 tv_category_name.setVisibility(View.VISIBLE);
			 // Clears the white background that a padding cell may have left on this recycled
			 // view.
			 convertView.setBackgroundResource(0);
			 imageLoader.displayImage(category.getIcon(), iv_category_icon,options);
			 tv_category_name.setText(category.getName());
			  
		 } else {
			 iv_category_icon.setVisibility(View.INVISIBLE);
			 tv_category_name.setVisibility(View.INVISIBLE);
			 convertView.setBackgroundColor(parent.getResources().getColor(android.R.color.white));
		 }
		 // Captured as final for the listener; it is null for padding cells, so tapping them does
		 // nothing.
		 final VideoType cellCategory=category;
		 convertView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if(cellCategory!=null){
					// This is a substring match, so any id with 1111 anywhere in it takes the live
					// branch.
					if(cellCategory.getId().contains("1111")){
						
						Intent intent =new Intent(context,VideosLiveActivity.class);
						intent.putExtra("video_type", cellCategory.getId());
						intent.putExtra("title", cellCategory.getName());
						context.startActivity(intent);
					}else{
						Intent intent =new Intent(context,MVideosActivity.class);
						// Passed as a whole object, which MVideosActivity reads back with
						// getSerializableExtra.
						intent.putExtra("video_type", cellCategory);
						intent.putExtra("type_name", cellCategory.getName());
						context.startActivity(intent);
					}
				}
				
			}
		});
		 
	    return convertView;
	}
   
}
