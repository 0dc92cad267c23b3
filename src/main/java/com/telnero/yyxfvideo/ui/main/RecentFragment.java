/*
 * Hosts two child list screens, watch history and offline cache, in one container and switches
 * between them from a radio group through FragmentSwitchHelper. A shared edit bar (delete toggle,
 * select-all and delete buttons) always acts on whichever child is currently resumed, trying the
 * offline cache first. updateView then syncs the bar's visibility, the toggle and the button
 * labels with that child's selection mode. Children report their selected-item count back through
 * onGetNum. A connectivity helper shows a no-network banner while the fragment is resumed.
 */
package com.telnero.yyxfvideo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.ui.BaseFragment;
import com.telnero.yyxfvideo.ui.recent.DownloadAdapter2;
import com.telnero.yyxfvideo.ui.recent.OfflineCacheFragment2;
import com.telnero.yyxfvideo.ui.recent.WatchHistoryFragment;
import com.rallero.library.content.ConnectivityChangeHelper;
import com.rallero.library.util.FragmentSwitchHelper;

public class RecentFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DownloadAdapter2.IGetDeleteCallback {

    /**
     * Swaps the two children inside fl_recent_fragment_container; children are later found by
     * their class name used as the fragment tag.
     */
    private FragmentSwitchHelper mFragmentSwitchHelper;
    private RadioGroup rg_recent;
    private ToggleButton btn_delete;
    private ConnectivityChangeHelper mChangeHelper;
    private TextView tv_no_network;
    private LinearLayout ll_recent_bottom;
    private Button btn_select_all, btn_delete_item;

    @Override
    public int getContentResource() {
        return R.layout.recent_fragment;
    }

    @Override
    public void onCreateView(View contentView, Bundle savedInstanceState) {
        tv_no_network = (TextView) contentView.findViewById(R.id.tv_no_network);
        tv_no_network.setOnClickListener(this);
        // Any available network, WiFi or mobile, hides the banner; only a total loss shows it.
        mChangeHelper = new ConnectivityChangeHelper(getActivity(), new ConnectivityChangeHelper.OnConnectivityChangeListener() {
            @Override
            public void onNetworkUnAvailable() {
                tv_no_network.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWiFiAvailable() {
                tv_no_network.setVisibility(View.GONE);
            }

            @Override
            public void onMobileAvailable() {
                tv_no_network.setVisibility(View.GONE);
            }
        });
        rg_recent = (RadioGroup) contentView.findViewById(R.id.rg_recent);
        rg_recent.setOnCheckedChangeListener(this);
        btn_delete = (ToggleButton) contentView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        ll_recent_bottom = (LinearLayout) contentView.findViewById(R.id.ll_recent_bottom);
        btn_select_all = (Button) contentView.findViewById(R.id.btn_select_all);
        btn_delete_item = (Button) contentView.findViewById(R.id.btn_delete_item);
        btn_select_all.setOnClickListener(this);
        btn_delete_item.setOnClickListener(this);
        // Both children get this fragment as their delete callback, so their selection counts
        // reach onGetNum and update the delete button label.
        WatchHistoryFragment watchHistoryFragment = new WatchHistoryFragment();
        watchHistoryFragment.setDeleteCallback(this);
        OfflineCacheFragment2 offlineCacheFragment = new OfflineCacheFragment2();
        offlineCacheFragment.setDeleteCallback(this);
        // Checking the watch-history button right after this fires onCheckedChanged, which shows
        // the first child.
        mFragmentSwitchHelper = FragmentSwitchHelper.create(R.id.fl_recent_fragment_container, getChildFragmentManager(),
                watchHistoryFragment,offlineCacheFragment);
        ((RadioButton) contentView.findViewById(R.id.rb_watch_history)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_watch_history:
                mFragmentSwitchHelper.changeFragment(WatchHistoryFragment.class);

                break;
            case R.id.rb_offline_download:
                mFragmentSwitchHelper.changeFragment(OfflineCacheFragment2.class);
                break;
            default:
                break;
        }
        // Deferred with post so updateView runs on a later main-loop pass, where its isResumed
        // checks reflect the newly switched child rather than the previous one.
        ll_recent_bottom.post(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so banner updates happen only while this
        // fragment is visible.
        mChangeHelper.registerReceiver();
        // Each resume resets the toggle and hides the bar; the children's own selection mode is
        // not reset here, and the next updateView reconciles it.
        btn_delete.setChecked(false);
        ll_recent_bottom.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mChangeHelper.unregisterReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete: {
                // Offline cache is checked first and watch history only as a fallback, so only the
                // resumed child has its selection mode flipped.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(OfflineCacheFragment2.class.getName());
                if (fragment != null && fragment.isResumed()) {
                    ((OfflineCacheFragment2) fragment).setSelectedMode(!((OfflineCacheFragment2) fragment).isSelectedMode());
                } else {
                    fragment = getChildFragmentManager().findFragmentByTag(WatchHistoryFragment.class.getName());
                    if (fragment != null && fragment.isResumed()) {
                        ((WatchHistoryFragment) fragment).setSelectedMode(!((WatchHistoryFragment) fragment).isSelectedMode());
                    }
                }
                // Shows or hides the bar to match the child's new mode, or forces the mode off if
                // the child's list is empty.
                updateView();
                break;
            }
            case R.id.tv_no_network: {
                // Tapping the no-network banner opens the system settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            }
            case R.id.btn_select_all:
                // isSelected tracks whether everything is selected; the label then offers the
                // opposite action for the next tap.
                isSelected = !isSelected;
                if (isSelected){
                    btn_select_all.setText("反选");
                }else{
                    btn_select_all.setText("全选");
                }
                //全选或取消全选操作
                Fragment fragment = getChildFragmentManager().findFragmentByTag(OfflineCacheFragment2.class.getName());
                if (fragment != null && fragment.isResumed()) {
                    ((OfflineCacheFragment2) fragment).selectAll(isSelected);
                } else {
                    fragment = getChildFragmentManager().findFragmentByTag(WatchHistoryFragment.class.getName());
                    if (fragment != null && fragment.isResumed()) {
                        ((WatchHistoryFragment) fragment).selectAll(isSelected);
                    }
                }
                break;
            case R.id.btn_delete_item:
                //删除选中的item
                Fragment childFragment = getChildFragmentManager().findFragmentByTag(OfflineCacheFragment2.class.getName());
                if (childFragment != null && childFragment.isResumed()) {
                    ((OfflineCacheFragment2) childFragment).deleteDownload();
                    // The count in the label is dropped after deleting.
                    btn_delete_item.setText("删除");
                } else {
                    childFragment = getChildFragmentManager().findFragmentByTag(WatchHistoryFragment.class.getName());
                    if (childFragment != null && childFragment.isResumed()) {
                        ((WatchHistoryFragment) childFragment).deleteWatchHistory();
                        btn_delete_item.setText("删除");
                    }
                }
                // updateView reads the child's count only after a 500 ms delay rather than at
                // once; if the list is then empty, selection mode ends and the bar hides.
                ll_recent_bottom.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                },500);
                break;
            default:
                break;
        }
    }
    /**
     * Shared between the select-all click and updateView, which clears it whenever the bar is not
     * shown.
     */
    boolean isSelected = false;
    /**
     * Reads the resumed child's state and drives the bar from it; when neither child is resumed,
     * selectedMode stays false and the bar hides.
     */
    private void updateView() {
        boolean selectedMode = false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(OfflineCacheFragment2.class.getName());
        if (fragment != null && fragment.isResumed()) {
            // An empty list cannot be edited, so selection mode is forced off; for example,
            // deleting the last item leaves the count at 0 and the bar disappears.
            boolean is_zero = ((OfflineCacheFragment2) fragment).getCount() == 0;
            if (is_zero) {
                ((OfflineCacheFragment2) fragment).setSelectedMode(false);
            }
            selectedMode = ((OfflineCacheFragment2) fragment).isSelectedMode();
        } else {
            fragment = getChildFragmentManager().findFragmentByTag(WatchHistoryFragment.class.getName());
            if (fragment != null && fragment.isResumed()) {
                boolean is_zero = ((WatchHistoryFragment) fragment).getCount() == 0;
                if (is_zero) {
                    ((WatchHistoryFragment) fragment).setSelectedMode(false);
                }
                selectedMode = ((WatchHistoryFragment) fragment).isSelectedMode();
            }
        }
        ll_recent_bottom.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
        // isShown is also false when an ancestor is hidden, so labels reset as well whenever the
        // bar cannot be seen, not only right after hiding it.
        if (!ll_recent_bottom.isShown()) {
            btn_delete_item.setText("删除");
            if (isSelected){
                isSelected = false;
                // The select-all label is restored so the next selection starts from a clear
                // state.
                btn_select_all.setText("全选");
            }
        }
        // The toggle mirrors the child's actual mode, undoing a toggle press that the empty-list
        // rule overrode.
        btn_delete.setChecked(selectedMode);
    }

    @Override
    public void onGetNum(int n) {
        if(n==0){
            btn_delete_item.setText("删除");
        }else{
            btn_delete_item.setText("删除("+n+")");
        }

    }
}
