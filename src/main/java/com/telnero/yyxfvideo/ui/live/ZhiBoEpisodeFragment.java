/*
 * Shows a full-screen sliding dialog listing live items for the class id saved under "classId" in
 * the "class" preferences. The list is fetched from the server and copied into the list the
 * adapter already holds. Tapping a row highlights it, fetches that item's detail, and passes the
 * parsed object to the registered OnItemClickCallBack. The detail handler calls the callback
 * without a null check, so setmCallBack has to be called before any detail response arrives.
 */
package com.telnero.yyxfvideo.ui.live;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.ZhiBo;
import com.telnero.yyxfvideo.ui.BaseDialogFragment;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.dialog.SlidingDialog;
import com.rallero.library.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZhiBoEpisodeFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private MyListView mListView;
	/**
	 * The adapter is built over this list, so it is refilled in place rather than replaced.
	 */
	private List<ZhiBo> zhiBo;
	private ZhiBoAdapter adapter;
	private OnItemClickCallBack mCallBack;
	private String id;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog's window gets the full-screen flag before it is returned.
		Dialog dialog = new SlidingDialog(getActivity());
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		zhiBo = new ArrayList<ZhiBo>();
		SharedPreferences shares = getActivity().getSharedPreferences("class", Context.MODE_PRIVATE);
		// An empty string is used when no class id was saved, and it is passed to the request
		// unchanged.
		id = shares.getString("classId", "");
		Log.i("item", id+"fragment的id");
		View view = inflater.inflate(R.layout.zhibo_episode, container, false);
		mListView = (MyListView) view.findViewById(R.id.zhibo_episode);
		getZhiboList(id);
		adapter = new ZhiBoAdapter(getActivity(), zhiBo);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 获取直播列表
	 */
	private void getZhiboList(String id) {
		BeibeiVideoAPI.getZhiBoList(getActivity(), id, new BasicTextHttpResponseHandler() {

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
				// When "ispost" is false the response is ignored and the list stays as it was.
				if (response.getBoolean("ispost")) {
					// UPPER_CAMEL_CASE maps a Java field such as id to the JSON key "Id".
					// setVersion(1.0) skips any field marked @Since with a higher version. Pretty
					// printing only affects output, not this parse.
					Gson gson = new GsonBuilder().setVersion(1.0).setPrettyPrinting()
							.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
					// The items sit in the array at data.data, not directly under data.
					List<ZhiBo> zhiBos = gson.fromJson(response.getJSONObject("data").getJSONArray("data").toString(),
							new TypeToken<List<ZhiBo>>() {
							}.getType());
					Log.i("item", zhiBos.size()+"======");
					// Clearing and refilling the same list, then notifying, lets the existing
					// adapter redraw with the new rows.
					zhiBo.clear();
					zhiBo.addAll(zhiBos);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public OnItemClickCallBack getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(OnItemClickCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Requests one item by id and parses the "data" field as a single ZhiBo object for the
	 * callback.
	 */
	public void getZhiboDetail(String id) {
		BeibeiVideoAPI.getZhiBoDetail(getActivity(), id, new BasicTextHttpResponseHandler() {

			@Override
			public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject response) throws Exception {
				if (response.getBoolean("ispost")) {
					Gson gson = new GsonBuilder().setVersion(1.0).setPrettyPrinting()
							.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
					ZhiBo zBo = gson.fromJson(response.optString("data"), ZhiBo.class);
					mCallBack.onItemClick(zBo);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ZhiBo zb = (ZhiBo) parent.getItemAtPosition(position);
		switch (parent.getId()) {
		case R.id.zhibo_episode:
			// The adapter records the tapped position, and invalidating the data set forces every
			// row to redraw its highlight.
			adapter.selectedPosition(position);
			adapter.notifyDataSetInvalidated();
			getZhiboDetail(zb.getId());
			break;
		}

	}

	/**
	 * Receives the detail object fetched for the tapped row.
	 */
	public interface OnItemClickCallBack {
		void onItemClick(ZhiBo zhibo);
	}
}
