/*
 * Feeds a grid from a list of ZhiBoClass. The count, item and id all follow list position, and
 * each cell is a recycled view whose text is the category name.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.entity.ZhiBoClass;

import java.util.List;

/**
 * Live categories, one name per grid cell.
 */
public class LiveAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ZhiBoClass> list;

	public LiveAdapter(Context context, List<ZhiBoClass> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, not an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root is cast straight to TextView, so live_item must be a TextView.
		// Recycled views skip inflation and only get new text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.live_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
