/*
 * Fills message_item rows from a MessageTable cursor. newView only inflates the row, and bindView
 * reads the title, creation time and status columns by name, so recycled rows are fully rewritten
 * on each bind.
 */
package com.telnero.yyxfvideo.ui.mine;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.rallero.library.util.common.DateUtils;

import java.util.Date;

/**
 * Rows of MessageTable: title, creation date and a red dot while the message is unread.
 */
public class MessageAdapter extends CursorAdapter {

    /**
     * autoRequery is passed to CursorAdapter unchanged, so the caller decides whether content
     * changes requery the cursor.
     */
    public MessageAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
    }

    /**
     * _CREATE_TIME is read as a long and given to new Date, so it is taken as milliseconds since
     * the epoch before DateUtils formats it.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(cursor.getString(cursor.getColumnIndex("_MESSAGE_TITLE")));
        ((TextView) view.findViewById(R.id.tv_date)).setText(DateUtils.convertDateToStr(new Date(cursor
                .getLong(cursor.getColumnIndex("_CREATE_TIME")))));
        // A status of 0 shows the unread dot, and any other value hides it. The dot is set on
        // every bind, so a recycled row never keeps a stale one.
        view.findViewById(R.id.iv_unread).setVisibility(
                cursor.getInt(cursor.getColumnIndex("_MESSAGE_STATUS")) == 0 ? View.VISIBLE : View.GONE);
    }
}
