/*
 * Loads the user's favourited videos from the server into a list and lets the user enter a
 * selection mode, pick videos and delete them remotely. onCreate binds the views, registers the
 * activity as the adapter's delete callback and then starts the fetch. The fetch and a successful
 * delete both change mVideoInfos in place and then notify mGridVideoAdapter. Selection mode itself
 * lives in the adapter, and every click ends with updateView, which makes the bottom bar, the
 * top-bar toggle and the empty view match the adapter's mode and item count.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.BasicTextHttpResponseHandler;
import com.telnero.yyxfvideo.BeibeiVideoAPI;
import com.telnero.yyxfvideo.entity.VideoInfo;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.telnero.yyxfvideo.ui.common.ListVideoAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallero.library.util.common.StringUtils;
import com.rallero.library.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener,
        ListVideoAdapter.IGetDeleteCallback {
    private MyListView gv_video;
    private ToggleButton iv_top_bar_recover;
    private TextView tv_top_bar_left;
    private TextView tv_top_bar_middle;
    private Button btn_select_all, btn_delete_item;
    private ListVideoAdapter mGridVideoAdapter;
    private LinearLayout ll_recent_bottom;
    private View empty;

    private List<VideoInfo> mVideoInfos;
    /**
     * Passed on to the adapter so that it can report how many items are selected through onGetNum.
     */
    private ListVideoAdapter.IGetDeleteCallback mDeleteCallback = null;


    public void setDeleteCallback(ListVideoAdapter.IGetDeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
        // The adapter may not exist yet, so the callback is stored first and applied once the
        // adapter is built.
        if (mGridVideoAdapter != null)
            mGridVideoAdapter.setDeleteCallback(deleteCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfavourites_activity);
        bindingID();
        setListener();

        mVideoInfos = new ArrayList<VideoInfo>();

        // The adapter is still null at this point, so this call only stores the field; the next
        // lines hand the callback to the new adapter.
        setDeleteCallback(this);
        mGridVideoAdapter = new ListVideoAdapter(mVideoInfos, this);
        if (mDeleteCallback != null)
            mGridVideoAdapter.setDeleteCallback(mDeleteCallback);
        gv_video.setAdapter(mGridVideoAdapter);
        // Runs last so the adapter and its callback are ready before any response arrives.
        getCollectedVideo();
    }

    private void setListener() {
        iv_top_bar_recover.setOnClickListener(this);
        tv_top_bar_left.setOnClickListener(this);
        btn_select_all.setOnClickListener(this);
        btn_delete_item.setOnClickListener(this);

    }


    private void bindingID() {
        tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
        tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
        iv_top_bar_recover = (ToggleButton) findViewById(R.id.iv_top_bar_right);
        empty = findViewById(R.id.favourite_empty);

        iv_top_bar_recover.setVisibility(View.VISIBLE);
        tv_top_bar_left.setText("返回");
        tv_top_bar_middle.setText("收藏");

        ll_recent_bottom = (LinearLayout) findViewById(R.id.ll_recent_bottom);
        btn_select_all = (Button) findViewById(R.id.btn_select_all);
        btn_delete_item = (Button) findViewById(R.id.btn_delete_item);
        gv_video = (MyListView) findViewById(R.id.gv_video);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_bar_left:
                finish();
                break;
            case R.id.btn_select_all:
                selectAll();
                break;
            case R.id.btn_delete_item:
                deleteCollect();
                break;
            case R.id.iv_top_bar_right:
                // Flips the adapter's selection mode, and updateView then shows or hides the
                // bottom bar to match.
                setSelectedMode(!isSelectedMode());
                updateView();
                break;
        }
        // Posted so that it runs after this handler returns, which also refreshes the screen for
        // clicks that do not call updateView directly, such as select-all or back.
        ll_recent_bottom.post(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    private void getCollectedVideo() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在加载，请稍等...");
        if (!pd.isShowing()) {
            pd.show();
        }
        // The dialog is closed in onFinish, not in the success path, so it also goes away when the
        // request fails.
        BeibeiVideoAPI.getCollectedVideo(this, String.valueOf(1), new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                // A false "ispost" is treated as a failed request: the user sees a toast and the
                // screen closes.
                boolean ispost = jsonObject.getBoolean("ispost");
                if (ispost) {
                    // UPPER_CAMEL_CASE maps a Java field such as id to the JSON key "Id", so the
                    // server's keys must start with a capital letter.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    List<VideoInfo> videoInfos = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("data").toString(),
                            new TypeToken<List<VideoInfo>>() {
                            }.getType());
                    // The list is cleared and refilled in place, then the adapter is notified, so
                    // a reload replaces the old entries rather than adding to them.
                    mVideoInfos.clear();
                    mVideoInfos.addAll(videoInfos);
                    mGridVideoAdapter.notifyDataSetChanged();

                    if (mGridVideoAdapter.getCount() == 0) {
                        empty.setVisibility(View.VISIBLE);
                        // With no favourites the selection toggle cannot be pressed, so selection
                        // mode cannot be entered on an empty list.
                        iv_top_bar_recover.setClickable(false);
                    } else {
                        empty.setVisibility(View.INVISIBLE);
                        iv_top_bar_recover.setClickable(true);
                    }

                } else {
                    Toast.makeText(MyFavouriteActivity.this, "数据请求失败！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFinish() {
                if (pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    private void deleteCollect() {
        // The selected ids and their third types come from the adapter as two separate lists and
        // are joined in the same order.
        List<Long> selectedIds = mGridVideoAdapter.getSelectedIds();
        List<String> sThirdtypes = mGridVideoAdapter.getThirdTypes();
        String vIds = "";
        String vTypes = "";
        if (selectedIds != null && selectedIds.size() > 0) {
            for (Long id : selectedIds) {
                // Builds a comma list with a trailing comma. For example, ids 3 and 7 give "3,7,",
                // which the next step trims to "3,7".
                vIds += id + ",";
            }
        }
        if (sThirdtypes != null && sThirdtypes.size() > 0) {
            for (String type : sThirdtypes) {
                vTypes += type + ",";
            }
        }
        // strip the trailing separator
        if (!StringUtils.isEmpty(vIds) && vIds.length() > 0 && (vIds.substring(vIds.length() - 1)).equalsIgnoreCase(",")) {
            vIds = vIds.substring(0, vIds.length() - 1);
        }
        if (!StringUtils.isEmpty(vTypes) && vTypes.length() > 0 && (vTypes.substring(vTypes.length() - 1)).equalsIgnoreCase(",")) {
            vTypes = vTypes.substring(0, vTypes.length() - 1);
        }

        // The request is sent only when at least one id is selected; otherwise the user is told to
        // pick a record.
        if (!selectedIds.isEmpty()) {
            BeibeiVideoAPI.getScoreCollect(this, vIds, vTypes, "0", new BasicTextHttpResponseHandler() {
                @Override
                public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject)
                        throws Exception {
                    boolean ispost = jsonObject.getBoolean("ispost");
                    if (ispost) {
                        // The selection is read again from the adapter at the time the response
                        // arrives, and each match is removed from mVideoInfos by comparing it with
                        // the video's string id parsed as a long.
                        for (int i = 0; i < mGridVideoAdapter.getSelectedIds().size(); i++) {
                            for (int j = 0; j < mVideoInfos.size(); j++) {
                                if (mGridVideoAdapter.getSelectedIds().get(i) == Long.parseLong(mVideoInfos.get(j).getId())) {
                                    mVideoInfos.remove(mVideoInfos.get(j));
                                }
                            }
                        }
                        mGridVideoAdapter.notifyDataSetChanged();
                        // The selection lists are emptied after the refresh so that the next
                        // delete starts from nothing, and the button label goes back to its plain
                        // text without a count.
                        mGridVideoAdapter.getSelectedIds().clear();
                        mGridVideoAdapter.getThirdTypes().clear();
                        btn_delete_item.setText("删除");
                        updateView();
                        Toast.makeText(MyFavouriteActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "请选择要删除的记录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setSelectedMode(boolean selectedMode) {
        mGridVideoAdapter.setSelectedMode(selectedMode);
    }

    public boolean isSelectedMode() {
        return mGridVideoAdapter.isSelectedMode();
    }

    private void updateView() {
        // When the last item is gone, selection mode is switched off, so the bottom bar below is
        // hidden and the toggle is unchecked.
        boolean noData = getCount() == 0;
        if (noData) {
            setSelectedMode(false);
            ll_recent_bottom.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        boolean selectedMode = isSelectedMode();
        ll_recent_bottom.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
        // Keeps the toggle's checked state matching the adapter's mode, including when the mode
        // was changed somewhere other than the toggle.
        iv_top_bar_recover.setChecked(selectedMode);

    }

    public void selectAll() {
        mGridVideoAdapter.selectAll();
    }

    public int getCount() {
        return mGridVideoAdapter.getCount();
    }

    @Override
    public void onGetNum(int number) {
        // The adapter reports the selected count; a non-zero count is appended in parentheses, for
        // example 3 gives the label followed by "(3)".
        if (number == 0) {
            btn_delete_item.setText("删除");
        } else {
            btn_delete_item.setText("删除" + "(" + number + ")");
        }
    }

}
