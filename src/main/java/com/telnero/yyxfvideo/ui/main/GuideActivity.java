/*
 * Splash screen that stores the device model and device id in application statics and sets up
 * storage. It then opens MainActivity, either after a 2-second timer or, when
 * BeibeiVideoApplication.showAd is true, after a splash ad closes or fails to load. toMainActivity
 * sets isFinish, so only the first of these triggers starts MainActivity and finishes the splash.
 */
package com.telnero.yyxfvideo.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BeibeiVideoApplication;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.util.SDCardUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends BaseActivity {

	private ImageView iv_splash_logo;
	private FrameLayout vg_ad;
	boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// When the activity is relaunched onto an existing task brought to the front, it finishes
		// at once so the splash does not appear again over the running app.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.act_guide);

		iv_splash_logo = (ImageView) findViewById(R.id.iv_splash_logo);
		vg_ad = (FrameLayout) findViewById(R.id.fl_splash_ad);
		SharedPreferences shares = getSharedPreferences("link_page", MODE_PRIVATE);
		boolean hasInput = shares.getBoolean("isInput", false);
		try {

			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			BeibeiVideoApplication.deviceName = Build.MODEL;
			// getDeviceId can throw without the phone-state permission. The catch keeps startup
			// going and leaves the fields as they were.
			BeibeiVideoApplication.deviceNumber = tm.getDeviceId();
		} catch (Exception e) {
		}

		SDCardUtil.initStorage(this);
		SharedPreferences userShares = getSharedPreferences("user", MODE_PRIVATE);
		long time = userShares.getLong("latestAdtime", 0);
		if (!BeibeiVideoApplication.showAd) {
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					toMainActivity();
					timer.cancel();
				}
			};
			// The task runs once on the Timer's own thread 2000 ms later, and the cancel ends that
			// thread.
			timer.schedule(task, 2000);
		} else {
			iv_splash_logo.setVisibility(View.VISIBLE);
			// The logo is shown first, and the ad is created 1000 ms later inside vg_ad.
			iv_splash_logo.postDelayed(new Runnable() {
				@Override
				public void run() {

					new SplashAD(GuideActivity.this, vg_ad, "YOUR_QQ_APP_ID",
							"YOUR_SPLASH_POS_ID", new SplashADListener() {
								@Override
								public void onADTick(long paramLong) {
								}

								@Override
								public void onADPresent() {
								}

								@Override
								public void onADDismissed() {
									toMainActivity();
								}

								@Override
								public void onADClicked() {
								}

								@Override
								public void onNoAD(AdError error) {
									toMainActivity();
									Log.i("AD_DEMO", "GridNoAD，eCode============" + error);
								}
							});
				}
			}, 1000);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super means a back press never starts tracking, so releasing back does not
		// reach onBackPressed and the splash stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void toMainActivity() {
		if (!isFinish) {
			isFinish = true;
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
