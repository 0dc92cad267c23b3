/*
 * Serves the DownloadTable table through TableProvider, using that table's URI, name and MIME
 * type.
 */
package com.telnero.yyxfvideo.db;

/**
 * 离线缓存表 DOWNLOAD 的 ContentProvider
 */
public class DownloadProvider extends TableProvider {

    public DownloadProvider() {
        super(DownloadTable.CONTENT_URI, DownloadTable.TABLE_NAME, DownloadTable.CONTENT_TYPE);
    }
}
