/*
 * List adapter for numbered channel rows that highlights one chosen row. selectedPosition stores
 * the index, and getView paints that row with the after_click drawable and black text, and every
 * other row with the background color and white text. Rows are numbered from 1 and reuse views
 * through a ViewHolder tag.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.ZhiBo;

import java.util.List;

public class ZhiBoAdapter extends BaseAdapter {
	private List<ZhiBo> list;
	private LayoutInflater inflater;
	private Context context;
	public ZhiBoAdapter(Context context,List<ZhiBo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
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
		return position;
	}
	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
	 * set.
	 */
	private int selectedposition=-1;
	/**
	 * Only stores the index; the highlight appears when rows are next drawn.
	 */
	public void selectedPosition(int position){
		selectedposition=position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.zhibo_episode_item, null);
			holder=new ViewHolder();
			holder.background=(RelativeLayout) convertView.findViewById(R.id.backgroung);
			holder.number=(TextView) convertView.findViewById(R.id.zhibo_item_id);
			holder.channel=(TextView) convertView.findViewById(R.id.zhibo_content);
			holder.program=(TextView) convertView.findViewById(R.id.program);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Log.i("tag", selectedposition+"--");
		// Both branches set the background and all three text colors, because a recycled view
		// still carries the styling of its previous row.
		if(position!=selectedposition){
			holder.background.setBackgroundColor(context.getResources().getColor(R.color.background));
			holder.number.setTextColor(context.getResources().getColor(R.color.white));
			holder.program.setTextColor(context.getResources().getColor(R.color.white));
			holder.channel.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.after_click));
			holder.number.setTextColor(context.getResources().getColor(R.color.black));
			holder.program.setTextColor(context.getResources().getColor(R.color.black));
			holder.channel.setTextColor(context.getResources().getColor(R.color.black));
		}
		// Shows position + 1, so the first row reads "1".
		holder.number.setText((position+1)+"");
		holder.program.setText(list.get(position).getNowProgram());
		holder.channel.setText(list.get(position).getName());
		return convertView;
	}
	public static  class ViewHolder{
		RelativeLayout background;
		TextView number,program,channel;
	}
}
