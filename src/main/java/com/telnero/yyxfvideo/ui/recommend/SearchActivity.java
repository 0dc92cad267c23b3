/*
 * Runs the search screen. The user can type into an auto-completing field and submit from the
 * keyboard, pick a suggestion, or tap a hot or recent term, and every path opens
 * SearchResultActivity with the query as the "key" extra. Suggestions and hot terms come from
 * BeibeiVideoAPI, and recent terms are rebuilt on every resume from the comma-joined "history"
 * string in the "search_history" preferences. The field's trailing icon switches between search
 * and clear, and tapping the clear icon empties the field. When the "adshow" preference is "1", a
 * native ad is loaded into the ad frame, and analytics page start and end are reported in onResume
 * and onPause.
 */
package com.telnero.yyxfvideo.ui.recommend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.mine.WatchHistoryActivity;
import com.telnero.yyxfvideo.util.FlowLayout;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.common.DimenUtils;
import com.rallero.library.util.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	// 广告
	private FrameLayout fl_advertisement;
	/**
	 * The launching intent's "text" extra, used only as the field's hint and to choose the
	 * starting icon, never submitted as a query. It is null when the extra is absent.
	 */
	private String value = "";
	private AutoCompleteTextView et_search_key;
	private FlowLayout fl_hot_search;
	private FlowLayout fl_history_search;
	private TextView tv_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_actvity);

		fl_advertisement = (FrameLayout) findViewById(R.id.fl_advertisement);
		et_search_key = (AutoCompleteTextView) findViewById(R.id.et_search_key);
		fl_hot_search = (FlowLayout) findViewById(R.id.fl_hot_search);
		fl_history_search = (FlowLayout) findViewById(R.id.fl_history_search);
		tv_clear = (TextView) findViewById(R.id.tv_search_clear_his);
		tv_clear.setOnClickListener(this);
		findViewById(R.id.fl_watch_history).setOnClickListener(this);
		value = getIntent().getStringExtra("text");
		if (!StringUtils.isEmpty(value)) {
			et_search_key.setHint(value);
		}
		et_search_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the search icon only when both the text and the hint are empty, and
				// otherwise requests suggestions and shows the clear icon. When a hint is present,
				// emptying the field still sends a suggestion request with an empty key.
				if (TextUtils.isEmpty(s.toString())
						&& TextUtils.isEmpty(et_search_key.getHint())) {
					et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_search, 0);
				} else {
					// Sends one network request per edit, and each response replaces the adapter,
					// so the last response to arrive decides the dropdown.
					suggestSearch(s.toString());
					et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_clear, 0);
				}
			}
		});
		// The starting icon follows the same rule, based on the intent's text, before any typing.
		if (!TextUtils.isEmpty(value)) {
			et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_clear, 0);
		} else {
			et_search_key.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_search, 0);
		}
		et_search_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				// The chosen suggestion string itself becomes the query.
				intent.putExtra("key", parent.getItemAtPosition(position)
						.toString());
				startActivity(intent);

			}
		});

		et_search_key.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable.
				Drawable drawable = et_search_key.getCompoundDrawables()[2];
				// 如果右边没有图片，不再处理
				if (drawable == null)
					return false;
				// 如果不是抬起事件，不再处理
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// A touch hits the icon when its x falls in the rightmost strip, whose width is
				// the right padding plus the icon width. For example, with width 600, padding 20
				// and icon 48, any x above 532 clears the text, which also fires afterTextChanged.
				// Returning false lets the field handle the touch as usual.
				if (event.getX() > et_search_key.getWidth()
						- et_search_key.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					et_search_key.setText("");
				}
				return false;
			}
		});

		et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean done = false;
				// Only search and done actions with non-empty text are consumed, and in every
				// other case false lets the keyboard's default handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {

					if (!StringUtils.isEmpty(et_search_key.getText()
							.toString())) {
						Intent intent = new Intent(SearchActivity.this,
								SearchResultActivity.class);
						intent.putExtra("key", et_search_key.getText()
								.toString());
						startActivity(intent);
						done = true;
					}

				}
				return done;
			}
		});
		// Hot terms are fetched once per creation, while history is rebuilt on every resume, so
		// entries written while this screen was in the background show on return.
		getHotSearch();
		SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
		// The ad loads only when "adshow" is "1", which is also the default when the key is unset.
		if (prefs.getString("adshow", "1").equalsIgnoreCase("1")) {
			initAdvertisement();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getHistorySearch();
		// This label must match the one passed to onPageEnd in onPause for the page time to be
		// paired.
		MobclickAgent.onPageStart("搜索页"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索页");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_watch_history:
			Intent intent = new Intent(this, WatchHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_search_clear_his:
			clearHistorySearch();
			break;
		default:
			break;
		}
	}

	private void suggestSearch(String key) {
		BeibeiVideoAPI.suggestSearch(this, key,
				new BasicTextHttpResponseHandler() {

					@Override
					public void onSuccessPerfect(int statusCode,
							Header[] headers, JSONObject response)
							throws Exception {

						// The response is used only when "ispost" is true, and the string list is
						// read from data.data. The naming policy has no effect on a plain list of
						// strings.
						if (response.getBoolean("ispost")) {
							Gson gson = new GsonBuilder()
									.setFieldNamingPolicy(
											FieldNamingPolicy.UPPER_CAMEL_CASE)
									.create();
							List<String> values = gson.fromJson(response
									.getJSONObject("data").getJSONArray("data")
									.toString(),
									new TypeToken<List<String>>() {
									}.getType());
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									SearchActivity.this,
									android.R.layout.simple_list_item_1, values);
							// Setting a new adapter replaces the dropdown's contents with this
							// response's list.
							et_search_key.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Rebuilds the recent-search chips from a comma-joined string that has the newest entry last.
	 * The loop walks from the end over at most the last 10 slots and skips empty ones, so blank
	 * slots lower the count instead of pulling in older entries. For example, "a,b,,c" gives c, b,
	 * a, and an empty string splits into one empty element and gives no chips.
	 */
	private void getHistorySearch() {
		// Clearing first stops repeated resumes from stacking duplicate chips.
		fl_history_search.removeAllViews();
		SharedPreferences history = getSharedPreferences("search_history", MODE_PRIVATE);
		String[] historys = history.getString("history", "").split(",");

		// 最多显示最近的 10 条
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			if (i < historys.length) {
				if (!TextUtils.isEmpty(historys[historys.length - 1 - i])) {
					values.add(historys[historys.length - 1 - i]);
					continue;
				}
			}
		}
		for (int i = 0; i < values.size(); i++) {
			final TextView tv = new TextView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, DimenUtils.dip2px(this, 5),
					DimenUtils.dip2px(this, 5), 0);
			tv.setLayoutParams(params);
			tv.setPadding(DimenUtils.dip2px(this, 5),
					DimenUtils.dip2px(this, 3), DimenUtils.dip2px(this, 5),
					DimenUtils.dip2px(this, 3));
			tv.setBackgroundColor(getResources().getColor(R.color.white));
			tv.setText(values.get(i));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					// The chip's current text becomes the query.
					intent.putExtra("key", tv.getText());
					startActivity(intent);
				}
			});
			fl_history_search.addView(tv);
		}
	}

	/**
	 * Writes an empty history with a synchronous commit before rebuilding, so getHistorySearch
	 * reads the cleared value.
	 */
	private void clearHistorySearch() {
		SharedPreferences history = getSharedPreferences("search_history", MODE_PRIVATE);
		SharedPreferences.Editor ed = history.edit();
		ed.putString("history", "");
		ed.commit();
		getHistorySearch();
	}

	private void getHotSearch() {
		// Clears the chips when the request is sent, and new chips are added only in the success
		// callback.
		fl_hot_search.removeAllViews();
		BeibeiVideoAPI.getHotSearch(this,
				new BasicTextHttpResponseHandler() {
					@Override
					public void onSuccessPerfect(int statusCode,
							Header[] headers, JSONObject response)
							throws Exception {
						if (response.getBoolean("ispost")) {
							Gson gson = new GsonBuilder()
									.setFieldNamingPolicy(
											FieldNamingPolicy.UPPER_CAMEL_CASE)
									.create();
							List<String> values = gson.fromJson(response
									.getJSONObject("data").getJSONArray("data")
									.toString(),
									new TypeToken<List<String>>() {
									}.getType());

							// Each hot term becomes a tappable white chip with the same margins
							// and padding as the history chips.
							for (int i = 0; i < values.size(); i++) {
								final TextView tv = new TextView(
										SearchActivity.this);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										FrameLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0,
										DimenUtils.dip2px(
												SearchActivity.this, 5),
										DimenUtils.dip2px(
												SearchActivity.this, 5), 0);
								tv.setLayoutParams(params);
								tv.setPadding(DimenUtils.dip2px(
										SearchActivity.this, 5),
										DimenUtils.dip2px(SearchActivity.this,
												3), DimenUtils.dip2px(
												SearchActivity.this, 5),
										DimenUtils.dip2px(SearchActivity.this,
												3));
								tv.setBackgroundColor(getResources().getColor(
										R.color.white));
								tv.setText(values.get(i));
								tv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												SearchActivity.this,
												SearchResultActivity.class);
										intent.putExtra("key", tv.getText());
										startActivity(intent);
									}
								});
								fl_hot_search.addView(tv);
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 当前显示的广告数据
	 */
	NativeADDataRef adInfo = null;

	/**
	 * 初始化广告
	 */
	private void initAdvertisement() {
		// The two string arguments identify the app and the ad slot to the native ad SDK. Only the
		// first ad delivered to onADLoaded is displayed.
		NativeAD adManager = new NativeAD(this, "YOUR_GDT_APP_ID",
				"YOUR_GDT_POSITION_ID", new NativeAD.NativeAdListener() {

					// The no-ad, status and error callbacks do nothing, so the ad frame stays
					// empty when loading fails.
					@Override
					public void onNoAD(AdError error) {

					}

					@Override
					public void onADLoaded(List<NativeADDataRef> list) {
						// Inflating with a null parent drops the layout root's XML layout params,
						// so fl_advertisement applies its default params when the view is added.
						View convertView = LayoutInflater.from(
								et_search_key.getContext()).inflate(
								R.layout.native_ad_item, null);
						adInfo = list.get(0);
						if (adInfo != null) {
							ImageView iv_gdt_nativead_poster = (ImageView) convertView
									.findViewById(R.id.gdt_nativead_poster);
							TextView tv_gdt_nativead_text_desc = (TextView) convertView
									.findViewById(R.id.gdt_nativead_text_desc);
							ImageLoader.getInstance().displayImage(
									list.get(0).getImgUrl(),
									iv_gdt_nativead_poster);
							tv_gdt_nativead_text_desc.setText(adInfo.getDesc()
									+ "");
						}
						fl_advertisement.addView(convertView);
						// Reports the impression against the ad container after the view is added,
						// and taps are passed to the SDK through onClicked.
						adInfo.onExposured(fl_advertisement);

						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								adInfo.onClicked(v);
							}
						});

					}

					@Override
					public void onADStatusChanged(NativeADDataRef ad) {

					}

					@Override
					public void onADError(NativeADDataRef ad, AdError error) {

					}
				});
		adManager.loadAD(2);

	}
}
