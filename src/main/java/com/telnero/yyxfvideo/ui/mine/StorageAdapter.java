/*
 * Backs the storage list on the settings screen: one row per location, with internal storage first
 * when present, followed by each external storage. Each row shows total and usable space and a
 * checkbox. The row whose file equals mDownloadStorage is checked, and tapping a checkbox saves
 * that path under "download_storage" and redraws the list.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.util.SDCardUtil;

import java.io.File;
import java.util.List;

public class StorageAdapter extends BaseAdapter {
    private List<File> mExternalStorages;
    private File mInternalStorage;
    private File mDownloadStorage;

    public StorageAdapter(List<File> externalStorages, File internalStorage, File downloadStorage) {
        super();
        this.mExternalStorages = externalStorages;
        this.mInternalStorage = internalStorage;
        this.mDownloadStorage = downloadStorage;
    }

    @Override
    public int getCount() {
        // Internal storage counts as one row when present. For example, internal storage plus two
        // external ones gives 3.
        return (mInternalStorage == null ? 0 : 1) + (mExternalStorages == null ? 0 : mExternalStorages.size());
    }

    @Override
    public Object getItem(int position) {
        // With internal storage present, position 0 is internal and external rows shift down by
        // one, so position 2 maps to external index 1; without it, positions map straight to the
        // external list.
        return mInternalStorage == null ? mExternalStorages.get(position) : position == 0 ? mInternalStorage
                : mExternalStorages.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled: the ViewHolder stored in the tag saves repeated findViewById calls,
        // so every field below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_storage = (TextView) convertView.findViewById(R.id.tv_storage);
            viewHolder.cb_storage = (CheckBox) convertView.findViewById(R.id.cb_storage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final File file = (File) getItem(position);
        // Reference equality picks out the internal row because getItem returns the same
        // mInternalStorage object.
        if(file==mInternalStorage ){
        	viewHolder.tv_storage.setText("手机存储" +":"
                    + " 总量:"+ SDCardUtil.getSotrageSize(file.getTotalSpace() / 1024/ 1024)+ "   可用:"+  SDCardUtil.getSotrageSize(file.getUsableSpace()/1024/ 1024));
            chageSize(viewHolder.tv_storage, 5, viewHolder.tv_storage.getText().length());
    }else{
    	// External rows are numbered by list position, so when internal storage is present the
    	// first SD card is labelled 1.
    	viewHolder.tv_storage.setText("SD卡" +position+":"
                + " 总量:"+ SDCardUtil.getSotrageSize(file.getTotalSpace() / 1024/ 1024)+ "   可用:"+  SDCardUtil.getSotrageSize(file.getUsableSpace()/1024/ 1024));
        chageSize(viewHolder.tv_storage, 4, viewHolder.tv_storage.getText().length());
    }
        if (mDownloadStorage != null) {
            if (mDownloadStorage.equals(file)) {
                viewHolder.cb_storage.setChecked(true);
            } else {
                viewHolder.cb_storage.setChecked(false);
            }
        }
        // A new listener is set on every bind because a recycled row may now show a different
        // file.
        viewHolder.cb_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadStorage = file;
                SharedPreferences settings = v.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                settings.edit().putString("download_storage", file.getAbsolutePath()).commit();
                // Redrawing re-runs the equality check for each row, so only the tapped storage
                // stays checked.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void chageSize(TextView tv, int start, int end) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tv.getText().toString());
        tv.setText(spanBuilder);
    }

    private static class ViewHolder {
        TextView tv_storage;
        CheckBox cb_storage;
    }
}
