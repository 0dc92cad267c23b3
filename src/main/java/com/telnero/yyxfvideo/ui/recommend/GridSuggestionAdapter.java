/*
 * Supplies a list of suggestion strings to an AdapterView, one text cell per string, using one of
 * two cell layouts chosen by the flag given at construction. The list is held by reference, and a
 * null list yields zero cells.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;

import java.util.List;

public class GridSuggestionAdapter extends BaseAdapter {

    private List<String> mSuggestions;
    /**
     * Fixed for the adapter's life and checked only when a new cell is inflated, so every cell
     * this adapter creates uses the same layout.
     */
    private boolean isHot;


    public GridSuggestionAdapter(List<String> suggestions,boolean isHot) {
        mSuggestions = suggestions;
        this.isHot = isHot;
    }

    @Override
    public int getCount() {
        return mSuggestions == null ? 0 : mSuggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view keeps the layout it was first inflated with, which is always the right
        // one because isHot never changes after construction.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if(isHot == true){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_grid_item, parent, false);
            }else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msuggestion_grid_item, parent, false);
            }
            // The holder caches the TextView in the view's tag so rebinding a recycled cell skips
            // findViewById.
            viewHolder.tv_suggestion = (TextView) convertView.findViewById(R.id.tv_suggestion);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_suggestion.setText(mSuggestions.get(position));
        return convertView;
    }

    private static class ViewHolder {

        TextView tv_suggestion;
    }

}
