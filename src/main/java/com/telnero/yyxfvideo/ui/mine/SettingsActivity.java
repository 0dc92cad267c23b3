/*
 * Settings screen with three parts: a wifi-only download checkbox, a clear-image-cache row and a
 * list of storage locations for downloads. The checkbox and the storage choice both live in the
 * private "settings" preferences; StorageAdapter writes the "download_storage" key that this
 * screen reads. Back on the top bar closes the activity.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.rallero.library.util.Environment;
import com.rallero.library.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_top_bar_left, tv_top_bar_middle;
    private CheckBox chb_only_wifi_download;
    private RelativeLayout rl_clear_cache;
    private MyListView lv_storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
        tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
        tv_top_bar_left.setText("返回");
        tv_top_bar_middle.setText("设置");
        tv_top_bar_left.setOnClickListener(this);

        chb_only_wifi_download = (CheckBox) findViewById(R.id.chb_only_wifi_download);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        lv_storage = (MyListView) findViewById(R.id.lv_storage);

        rl_clear_cache.setOnClickListener(this);

        final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // When the key has never been saved, wifi-only download defaults to on.
        chb_only_wifi_download.setChecked(settings.getBoolean("only_wifi_download", true));
        chb_only_wifi_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes straight away with commit, so the preference is up to date
                // even if the screen is closed right after.
                settings.edit().putBoolean("only_wifi_download", isChecked).commit();
            }
        });
        String downloadRootPath = settings.getString("download_storage", "");
        // Arrays.asList gives a fixed-size list view of the array; it is only read here and in the
        // adapter.
        List<File> externalStorages = Arrays.asList(Environment.getExternalStorageList(this));
        File internalStorage = Environment.getDataDirectory();
        if (!externalStorages.isEmpty()) {
            Log.i("itt", externalStorages.get(0).getAbsolutePath() + "外露");
        }
        Log.i("itt", internalStorage.getAbsolutePath() + "内陆");
        File downloadStorage;
        // Picks the storage to mark as checked. With no external storage it is always internal;
        // otherwise the saved path is kept only if it equals the internal directory or one of the
        // external ones.
        if (externalStorages.isEmpty()) {
            downloadStorage = internalStorage;
        } else {
            downloadStorage = new File(downloadRootPath);
            // File.equals compares paths, so an unset path (an empty string) or an outdated saved
            // path matches nothing and falls back to the first external storage.
            if (!downloadStorage.equals(internalStorage) && !externalStorages.contains(downloadStorage)) {
                downloadStorage = externalStorages.get(0);
            }
        }
        lv_storage.setAdapter(new StorageAdapter(externalStorages, internalStorage, downloadStorage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_bar_left:
                finish();
                break;
            case R.id.rl_clear_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The cache is cleared only after the positive button; the negative button has no
                // listener, so it just closes the dialog.
                builder.setMessage("确定清空图片缓存？").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the ImageLoader disk cache only after the user confirms.
                                ImageLoader.getInstance().clearDiskCache();
                                Toast.makeText(SettingsActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
                            }
                        });
                builder.create().show();
                break;
        }
    }
}
