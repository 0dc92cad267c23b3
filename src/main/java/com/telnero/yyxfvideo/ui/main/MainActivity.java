/*
 * Hosts the main tab screen: a radio group switches among four fragments in one container, and a
 * connectivity helper swaps that container for a no-network banner. On create, a background thread
 * stores the IMEI and a MAC address in the "user" preferences, then posts an empty message to the
 * handler, which calls getUid on the main thread so the uid request can read those stored values.
 * A successful uid reply stores the server's settings, sets the global ad flag, starts a helper
 * service and reloads hot searches; one random hot search becomes the search box text. The
 * connectivity receiver is registered in onResume and unregistered in onPause.
 */
package com.telnero.yyxfvideo.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.BeibeiVideoApplication;
import com.telnero.yyxfvideo.db.MessageTable;
import com.telnero.yyxfvideo.service.HelpService;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.live.LiveFragment;
import com.telnero.yyxfvideo.ui.mine.WatchHistoryActivity;
import com.telnero.yyxfvideo.ui.recommend.SearchActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.DeviceUuidFactory;
import com.rallero.library.content.ConnectivityChangeHelper;
import com.rallero.library.util.FragmentSwitchHelper;
import com.rallero.library.util.common.StringUtils;
import com.jallemex.providers.downloads.DownloadService;
import com.vellarex.wpc.appupdate.AppUpdate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Main screen. It hosts four tabs and records device identifiers, then requests a uid. It also
 * watches connectivity to refresh the search hint.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_nav;
	private TextView tv_go_search;// 热门搜索

	private FragmentSwitchHelper mFragmentSwitchHelper;

	/**
	 * Hot search terms from the server; null until a reply with ispost true arrives, so
	 * initHotSearch does nothing before then.
	 */
	private List<String> hotSearchs = null;

	/**
	 * Created on the main thread in onCreate, so handleMessage runs there. Any message triggers
	 * getUid, and onDestroy removes pending messages with what 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getUid();// 得到UID
		}
	};

	// 网络监听
	private View parent;
	private TextView tv_no_network;
	private ConnectivityChangeHelper mChangeHelper;
	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
	 * back press always shows the toast.
	 */
	private long mExitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Looks up the container and banner and builds the connectivity helper, which onResume
		// needs to register.
		noNetwork();
		// tv_go_search must be set before saveDatas starts the thread whose result leads to a
		// hot-search reply writing into it.
		initTopView();
		saveDatas();

		// All four fragments are registered once, and changeFragment later selects one by class;
		// the recommend tab is shown first.
		mFragmentSwitchHelper = FragmentSwitchHelper.create(R.id.fl_main_fragment_container,
				getSupportFragmentManager(), new RecommendFragment(), new CategoryFragment(), new MineFragment(), new LiveFragment());
		mFragmentSwitchHelper.changeFragment(RecommendFragment.class);

		rg_nav = (RadioGroup) findViewById(R.id.rg_nav);
		rg_nav.setOnCheckedChangeListener(this);
		// Loader 0 queries unread messages (status 0), newest first; this activity's callbacks
		// ignore the result.
		getSupportLoaderManager().initLoader(0, null, this);

		// 应用更新
		AppUpdate.setAppUpdateActivity(this);
		// The activity and key are set before initAppUpdate is called, and onDestroy tears the
		// update check down again.
		AppUpdate.setAppUpdateKey("YOUR_APP_UPDATE_KEY");
		AppUpdate.initAppUpdate();
	}

	// 保存设备信息（imei、mac），完成后获取UID
	private void saveDatas() {
		// Runs off the main thread because getMacAddress starts a shell process and blocks reading
		// its output.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();// 获取imei
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("imei", imei);

				// Prefers the address parsed from the ifconfig output and falls back to the one
				// WifiManager reports when that is empty; getMacAddress runs the command again on
				// each call.
				if (StringUtils.isEmpty(getMacAddress())) {
					editor.putString("mac", info.getMacAddress());
				} else {
					editor.putString("mac", getMacAddress());
				}

				// commit writes synchronously, so imei and mac are stored before the message below
				// lets getUid read them.
				editor.commit();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Offline, the container becomes INVISIBLE, so it keeps its layout space, and the banner
	 * shows. Once Wi-Fi or mobile is available, both are restored and hot searches are fetched
	 * again; only Wi-Fi also starts the download service.
	 */
	private void noNetwork() {
		parent = findViewById(R.id.fl_main_fragment_container);
		tv_no_network = (TextView) findViewById(R.id.tv_no_network);
		tv_no_network.setOnClickListener(this);

		mChangeHelper = new ConnectivityChangeHelper(this, new ConnectivityChangeHelper.OnConnectivityChangeListener() {
			@Override
			public void onNetworkUnAvailable() {
				tv_no_network.setVisibility(View.VISIBLE);
				parent.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onWiFiAvailable() {
				tv_no_network.setVisibility(View.GONE);
				parent.setVisibility(View.VISIBLE);
				getHotSearch();// 得到热门搜索
				startDownloadService();
			}

			@Override
			public void onMobileAvailable() {
				tv_no_network.setVisibility(View.GONE);
				parent.setVisibility(View.VISIBLE);
				getHotSearch(); // 得到热门搜索
			}
		});
	}

	private void initTopView() {
		tv_go_search = (TextView) findViewById(R.id.tv_main_search);
		findViewById(R.id.fl_main_search).setOnClickListener(this);
		findViewById(R.id.tv_watch_history).setOnClickListener(this);
	}

	private void initHotSearch() {
		if (hotSearchs != null && hotSearchs.size() > 0) {
			// Math.random() is in [0,1), so the product truncates to a valid index: with 5 terms,
			// 5 * 0.73 = 3.65 gives 3. The clamp keeps the index at most size - 1.
			int count = (int) (hotSearchs.size() * Math.random());
			if (count > hotSearchs.size() - 1) {
				count = hotSearchs.size() - 1;
			}
			tv_go_search.setText(hotSearchs.get(count));
		}
	}

	/**
	 * Only a reply whose ispost is true is used: data.data is parsed as a JSON array of strings
	 * into hotSearchs, and one is shown. This runs on every connectivity recovery and after every
	 * successful uid reply.
	 */
	private void getHotSearch() {
		BeibeiVideoAPI.getHotSearch(this, new BasicTextHttpResponseHandler() {

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
				if (jsonObject.getBoolean("ispost")) {
					// The field naming policy does not affect a list of plain strings.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
					hotSearchs = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),
							new TypeToken<List<String>>() {
							}.getType());
					initHotSearch();
				}
			}
		});
	}

	/**
	 * 获取Mac地址，解析 busybox ifconfig 输出中含 HWaddr 的行
	 * 
	 * @return
	 */
	private String getMacAddress() {
		// Returns the hardware address from the first output line that contains HWaddr. It keeps
		// the text from after HWaddr up to, but not including, the final character, removes
		// spaces, then joins the colon-separated parts. A null from callCmd yields an empty
		// string.
		String result = "";
		String mac = "";
		result = callCmd("busybox ifconfig", "HWaddr");

		// 如果返回的result == null，则说明网络不可取
		if (result == null) {
			return "";
		}
		// 对该行数据进行解析
		// 例如：eth0 Link encap:Ethernet HWaddr 00:16:E8:3E:DF:67
		if (result.length() > 0 && result.contains("HWaddr") == true) {
			mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
			if (mac.length() > 1) {
				mac = mac.replaceAll(" ", "");
				result = "";
				String[] parts = mac.split(":");
				for (int i = 0; i < parts.length; ++i) {
					result += parts[i];
				}
			}
		}
		return result;
	}

	/**
	 * Runs cmd and reads its standard output line by line, stopping at the first line that
	 * contains filter. That line is returned, or null when the output ends without a match. If
	 * exec or reading throws, the stack trace is printed and the lines gathered so far are
	 * returned joined together.
	 */
	private String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			while ((line = br.readLine()) != null && line.contains(filter) == false) {
				result += line;
			}
			result = line;
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns a fixed channel string. The declared NameNotFoundException is caught in getUid,
	 * where channel would stay empty.
	 */
	private String getChannel() throws PackageManager.NameNotFoundException {
		return "360";
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Same unread-message query as MineFragment's loader.
		return new CursorLoader(this, // Parent activity context
				MessageTable.CONTENT_URI, // Table to query
				null, // Projection to return
				"_MESSAGE_STATUS = ? ", // 未读消息
				new String[] { "0" },
				"_UPDATE_TIME DESC"); // 按更新时间倒序
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * 获取Uid
	 */
	private void getUid() {
		// Sends the channel, the device UUID, the stored imei and mac (empty strings when absent)
		// and two empty arguments to the uid API. A reply with ispost false changes nothing.
		final SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		String channel = "";
		try {
			channel = getChannel();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(this);
		BeibeiVideoAPI.getUid(this, channel, uuidFactory.getDeviceUuid().toString(), preferences.getString("imei", ""),
				preferences.getString("mac", ""), "", "", new BasicTextHttpResponseHandler() {

					@Override
					public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject)
							throws Exception {
						if (jsonObject.getBoolean("ispost")) {
							// optString yields an empty string for a missing field, so absent keys
							// are stored as empty text. Server names map to local keys, for
							// example shareurl to share_url.
							preferences.edit()
									.putString("uid", jsonObject.getJSONObject("data").optString("uid"))
									.putString("adshow", jsonObject.getJSONObject("data").optString("adshow"))
									.putString("evalueate", jsonObject.getJSONObject("data").optString("evalueate"))
									.putString("share_url", jsonObject.getJSONObject("data").optString("shareurl"))
									.putString("share_content",
											jsonObject.getJSONObject("data").optString("sharecontent"))
									.putString("share_url_wechat",
											jsonObject.getJSONObject("data").optString("wxshareurl"))
									.putString("share_content_wechat",
											jsonObject.getJSONObject("data").optString("wxsharecontent"))
									.putString("show_more_app",
											jsonObject.getJSONObject("data").optString("showmoreapp"))
									.putString("share_image_wechat",
											jsonObject.getJSONObject("data").optString("wxshareicon"))
									.putString("show_ad", jsonObject.optJSONObject("data").optString("showad"))
									.putString("tuiguang_add", jsonObject.optJSONObject("data").optString("tuiguang"))
									.commit();

							// getString throws when showad is absent, ending the handler after the
							// preferences above were committed. Ads stay on only for "1" in any
							// letter case; any other value such as "0" turns them off.
							String showAd = jsonObject.getJSONObject("data").getString("showad");
							if (showAd != null && !showAd.equalsIgnoreCase("1")) {
								BeibeiVideoApplication.showAd = false;
							} else {
								BeibeiVideoApplication.showAd = true;
							}
							startService(new Intent(MainActivity.this, HelpService.class));
							BeibeiVideoAPI.ERROR_NOTICE = jsonObject.getJSONObject("data").optString("noticecontent");
							// Uses the uid from this reply directly rather than reading it back
							// from preferences.
							new AddAliasTask(jsonObject.getJSONObject("data").getString("uid"), "WELREREX").execute();
							getHotSearch();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@SuppressLint("NewApi")
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return false;
		}

	}

	@SuppressWarnings("unused")
	private void getScoreOpen() {
		BeibeiVideoAPI.getScoreOpen(this, new BasicTextHttpResponseHandler() {

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
			}
		});
	};

	/**
	 * A back press more than 2000 ms after the last toast is consumed and shows the toast again. A
	 * press within that window goes to the default handling. For example, presses at t=10000 and
	 * t=11500 pass through, while presses at t=10000 and t=12500 each show the toast. Menu opens
	 * search.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒内再按一次返回键才退出
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			toSearchActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startDownloadService() {
		Intent downloadIntent = new Intent(this, DownloadService.class);
		startService(downloadIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_main_search:
			toSearchActivity();
			break;
		case R.id.tv_watch_history:
			startActivity(new Intent(this, WatchHistoryActivity.class));
			break;
		case R.id.tv_no_network:
			// The banner opens the system Settings screen.
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes whatever the search box currently shows, such as a random hot search, as the "text"
	 * extra.
	 */
	private void toSearchActivity() {
		Intent goIntent = new Intent(this, SearchActivity.class);
		goIntent.putExtra("text", tv_go_search.getText());
		startActivity(goIntent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id selects one registered fragment by class; an unknown id leaves the current
		// fragment in place.
		switch (checkedId) {
		case R.id.rb_nav_recommend:
			mFragmentSwitchHelper.changeFragment(RecommendFragment.class);
			break;
		case R.id.rb_nav_category:
			mFragmentSwitchHelper.changeFragment(CategoryFragment.class);
			break;
		case R.id.rb_nav_live:
			mFragmentSwitchHelper.changeFragment(MineFragment.class);
			break;
		case R.id.rb_nav_zhibo:
			mFragmentSwitchHelper.changeFragment(LiveFragment.class);
			break;
		default:
			break;
		}
		// Every tab change, including an unknown id, picks a new random hot search when terms are
		// loaded.
		initHotSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so connectivity callbacks arrive only between resume and pause.
		mChangeHelper.registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		mChangeHelper.unregisterReceiver();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending uid message so getUid does not run for a destroyed activity.
		handler.removeMessages(0);
		AppUpdate.destoryAppUpdate();
	}
}
