/*
 * Serves the MessageTable table through TableProvider, using that table's URI, name and MIME type.
 */
package com.telnero.yyxfvideo.db;

/**
 * 系统消息表 MESSAGE 的 ContentProvider
 */
public class MessageProvider extends TableProvider {

    public MessageProvider() {
        super(MessageTable.CONTENT_URI, MessageTable.TABLE_NAME, MessageTable.CONTENT_TYPE);
    }
}
