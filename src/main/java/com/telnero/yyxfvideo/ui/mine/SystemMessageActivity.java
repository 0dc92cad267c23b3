/*
 * Lists system messages from the MessageTable content provider, newest first, through a support
 * CursorLoader feeding MessageAdapter. Tapping a row marks that message as read in the provider
 * and replaces the list with a detail pane showing its date, time, text and title. Back, either
 * the hardware key or the top-bar label, first returns from the detail pane to the list and only
 * then leaves the activity. The empty label follows the loader's cursor.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.db.MessageTable;
import com.telnero.yyxfvideo.ui.BaseActivity;
import com.rallero.library.util.common.DateUtils;
import com.rallero.library.widget.MyListView;

import java.util.Date;

public class SystemMessageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private MyListView lv_message_list;
    private View v_message_detail;
    private MessageAdapter mAdapter;
    private TextView tv_empty;
    private TextView tv_top_bar_left, tv_top_bar_middle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message_activity);
        tv_top_bar_left = (TextView) findViewById(R.id.tv_top_bar_left);
        tv_top_bar_middle = (TextView) findViewById(R.id.tv_top_bar_middle);
        tv_top_bar_left.setText("返回");
        tv_top_bar_left.setOnClickListener(this);
        tv_top_bar_middle.setText(R.string.system_message);

        lv_message_list = (MyListView) findViewById(R.id.lv_message_list);
        // Starts with no cursor; the loader supplies one in onLoadFinished.
        mAdapter = new MessageAdapter(this, null, true);
        lv_message_list.setAdapter(mAdapter);
        lv_message_list.setOnItemClickListener(this);

        v_message_detail = findViewById(R.id.v_message_detail);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // instead of running a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by _UPDATE_TIME descending puts the most recently updated message at the top.
        return new CursorLoader(this, MessageTable.CONTENT_URI, null, null, null, "_UPDATE_TIME DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Shows the empty label both for a null cursor and for a cursor with no rows.
        if (data == null || data.getCount() == 0)
            tv_empty.setVisibility(View.VISIBLE);
        else
            tv_empty.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor, which the loader is about to release,
        // and shows the list as empty.
        mAdapter.swapCursor(null);
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mark the message as read
        ContentValues values = new ContentValues();
        // A status of 1 marks the message as read. The row is matched by the adapter's row id
        // passed in as id.
        values.put("_MESSAGE_STATUS", 1);
        getContentResolver().update(MessageTable.CONTENT_URI, values, "_id = ? ",
                new String[] {String.valueOf(id)});

        // The cast expects the adapter's item to be a Cursor already on the tapped row.
        // _CREATE_TIME is read as epoch milliseconds and shown as a date, then as "HH:mm".
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        ((TextView) v_message_detail.findViewById(R.id.tv_date)).setText(DateUtils.convertDateToStr(new Date(cursor
                .getLong(cursor.getColumnIndex("_CREATE_TIME")))));
        ((TextView) v_message_detail.findViewById(R.id.tv_time)).setText(DateUtils.convertDateToStr(
                new Date(cursor.getLong(cursor.getColumnIndex("_CREATE_TIME"))), "HH:mm"));
        ((TextView) v_message_detail.findViewById(R.id.tv_text)).setSingleLine(false);
        ((TextView) v_message_detail.findViewById(R.id.tv_text)).setText(cursor.getString(cursor
                .getColumnIndex("_MESSAGE_CONTENT")));
        lv_message_list.setVisibility(View.GONE);
        v_message_detail.setVisibility(View.VISIBLE);
        ((ViewGroup) v_message_detail.getParent()).setBackgroundColor(getResources().getColor(android.R.color.white));
        tv_top_bar_middle.setText(cursor.getString(cursor.getColumnIndex("_MESSAGE_TITLE")));
    }

    @Override
    public void onBackPressed() {
        // While the detail pane is open, back only restores the list, its background and the
        // title; a second back closes the activity.
        if (v_message_detail.getVisibility() == View.VISIBLE) {
            lv_message_list.setVisibility(View.VISIBLE);
            v_message_detail.setVisibility(View.GONE);
            ((ViewGroup) v_message_detail.getParent()).setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            tv_top_bar_middle.setText(R.string.system_message);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_bar_left:
                // The top-bar label goes through onBackPressed, so it follows the same two-step
                // behaviour as the hardware key.
                onBackPressed();
                break;
        }
    }
}
