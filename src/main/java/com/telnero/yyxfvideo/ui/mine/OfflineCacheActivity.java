/*
 * Hosts the offline-cache screen by handing an OfflineCacheFragment2, the layout's container id
 * and the support fragment manager to FragmentSwitchHelper, then switching to that fragment's
 * class.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.os.Bundle;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.recent.OfflineCacheFragment2;
import com.rallero.library.util.FragmentSwitchHelper;

public class OfflineCacheActivity extends BaseActivity {
    private FragmentSwitchHelper mFragmentSwitchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mofflinecache_activity);

        mFragmentSwitchHelper = FragmentSwitchHelper.create(R.id.fl_offlinecache_fragment_container,
                getSupportFragmentManager(), new OfflineCacheFragment2());
        mFragmentSwitchHelper.changeFragment(OfflineCacheFragment2.class);
    }
}
