/*
 * Shows the "mine" tab: rows that open history, favourites, messages, settings and offline cache,
 * a banner when offline, and red-dot badges on the messages and settings rows. The message badge
 * follows a loader of unread messages together with the static isLogin flag and the isCheckedCom
 * preference read in onResume. The settings badge follows the "status" flag in the "update"
 * preferences. Opening messages posts a NewComment event, clears isCheckedCom and hides the badge.
 * Connectivity listening and analytics page tracking start in onResume and stop in onPause.
 */
package com.telnero.yyxfvideo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.MessageTable;
import com.telnero.yyxfvideo.entity.NewComment;
import com.telnero.yyxfvideo.ui.mine.BrowserActivity;
import com.telnero.yyxfvideo.ui.mine.MyFavouriteActivity;
import com.telnero.yyxfvideo.ui.mine.OfflineCacheActivity;
import com.telnero.yyxfvideo.ui.mine.SettingsActivity;
import com.telnero.yyxfvideo.ui.mine.SystemMessageActivity;
import com.telnero.yyxfvideo.ui.mine.WatchHistoryActivity;
import com.telnero.yyxfvideo.widget.BadgeView;
import com.rallero.library.RetainViewFragment;
import com.rallero.library.content.ConnectivityChangeHelper;
import com.rallero.library.util.common.DimenUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MineFragment extends RetainViewFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private BadgeView mBadgeView, mUpdateBadgeView;
	private RelativeLayout rl_settings, rl_watch_history,rl_favourites,rl_mine_message;
	private TextView tv_favourites_count;

	/**
	 * Static, so its value is shared by every instance; onDestroy resets it to false.
	 */
	public static boolean isLogin = false;
	/**
	 * Set from the isCheckedCom preference on each onResume; the messages click writes that
	 * preference back to false.
	 */
	private boolean isHaveNewCom;
	
	// 网络监听
	private TextView tv_no_network;
	private ConnectivityChangeHelper mChangeHelper;

	@Override
	public int getContentResource() {
		return R.layout.mine_fragment;
	}

	@Override
	public void onCreateView(final View contentView, Bundle savedInstanceState) {
		tv_no_network = (TextView) contentView.findViewById(R.id.tv_no_network);
		tv_no_network.setOnClickListener(this);
		// Unlike MainActivity, only the banner toggles here; the rows stay visible and nothing is
		// fetched.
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

		rl_settings = (RelativeLayout) contentView.findViewById(R.id.rl_settings);
		rl_watch_history=(RelativeLayout) contentView.findViewById(R.id.rl_watch_history);
		rl_favourites=(RelativeLayout) contentView.findViewById(R.id.rl_favourites);
		tv_favourites_count=(TextView) contentView.findViewById(R.id.tv_favourites_count);
		rl_mine_message=(RelativeLayout) contentView.findViewById(R.id.rl_mine_message);
		
		// Empty text at size 1 makes the badge a plain red dot; the 20dp margin is converted to
		// pixels for this display.
		mBadgeView = new BadgeView(getActivity(), rl_mine_message);
		mBadgeView.setBackgroundResource(R.drawable.ic_red_dot);
		mBadgeView.setTextSize(1);
		mBadgeView.setText("");
		mBadgeView.setBadgeMargin(DimenUtils.dipToPixels(20, getActivity()));

		mUpdateBadgeView = new BadgeView(getActivity(), rl_settings);
		mUpdateBadgeView.setBackgroundResource(R.drawable.ic_red_dot);
		mUpdateBadgeView.setTextSize(1);
		mUpdateBadgeView.setText("");
		mUpdateBadgeView.setBadgeMargin(DimenUtils.dipToPixels(20, getActivity()));

		rl_favourites.setOnClickListener(this);
		rl_watch_history.setOnClickListener(this);
		rl_mine_message.setOnClickListener(this);
		rl_settings.setOnClickListener(this);
		contentView.findViewById(R.id.rl_offline_cache).setOnClickListener(this);

		// Uses this fragment's own loader manager, separate from the activity's loader that also
		// has id 0.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), // Parent activity context
				MessageTable.CONTENT_URI, // Table to query
				null, // Projection to return
				"_MESSAGE_STATUS = ? ", // 未读消息
				new String[] { "0" },
				"_UPDATE_TIME DESC"); // 按更新时间倒序
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Shows the dot when at least one unread row exists, or when logged in with isHaveNewCom
		// set. For example, an empty cursor with isLogin false hides it.
		if ((data != null && data.getCount() != 0) || (isLogin && isHaveNewCom)) {
			mBadgeView.show();
		} else {
			mBadgeView.hide();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// On reset, the dot is hidden only when logged in without the new-comment flag; otherwise
		// it keeps its last state.
		if (isLogin && !isHaveNewCom) {
			mBadgeView.hide();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_bar_left:
			// Opens the in-app browser on a disclaimer page, with this app's package name appended
			// as a query parameter.
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("url",
					"http://203.0.113.10:8080//BeiBeiVideo/api_disclaimer.jsp?package="
							+ getActivity().getPackageName());
			startActivity(intent);
			break;
		case R.id.rl_watch_history:
			startActivity(new Intent(getActivity(), WatchHistoryActivity.class));
			break;
		case R.id.rl_mine_message:
			// The event is posted before the message screen starts. commit clears isCheckedCom
			// synchronously, so the next onResume reads false.
			EventBus.getDefault().post(new NewComment(true));
			SharedPreferences preferences = getActivity().getSharedPreferences("user",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isCheckedCom", false);
			editor.commit();
			mBadgeView.hide();
			startActivity(new Intent(getActivity(), SystemMessageActivity.class));
			break;
		case R.id.rl_favourites:
			startActivity(new Intent(getActivity(), MyFavouriteActivity.class));
			break;
		case R.id.rl_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.rl_offline_cache:
			startActivity(new Intent(getActivity(), OfflineCacheActivity.class));
			break;
		case R.id.tv_no_network:
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Read on every resume because the flag can change while this fragment is paused.
		isHaveNewCom = preferences.getBoolean("isCheckedCom", false);
		mChangeHelper.registerReceiver();
		MobclickAgent.onPageStart("主页面—我的");
		
		// The settings badge shows only when the update "status" flag is true; when the flag is
		// absent it is hidden.
		if (getActivity().getSharedPreferences("update", Context.MODE_PRIVATE).getBoolean("status", false)) {
			mUpdateBadgeView.show();
		}else{
			mUpdateBadgeView.hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mChangeHelper.unregisterReceiver();
		MobclickAgent.onPageEnd("主页面—我的");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared login flag whenever any instance is destroyed.
		isLogin = false;
	}
	/**
	 * Returns the app's versionName, or an empty string when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
