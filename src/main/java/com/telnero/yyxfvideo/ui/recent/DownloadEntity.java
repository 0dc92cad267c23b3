/*
 * A plain mutable holder for one download, with no logic. Every field is set one by one through
 * its setter.
 */
package com.telnero.yyxfvideo.ui.recent;

/**
 * One download manager row, as OfflineCacheFragment2 reads it for DownloadAdapter2.
 */
public class DownloadEntity {
    /**
     * The download manager's id for the task. DownloadTable stores the same kind of id as TASK_ID.
     */
    private long id;
    private String title;
    private String description;
    /**
     * Bytes received so far. Together with totalBytes it gives progress: 25 of 100 is 25 percent.
     */
    private long currentBytes;
    /**
     * Can be 0 before the size is known, so a caller dividing by it has to check first.
     */
    private long totalBytes;
    /**
     * Has only a setter, so the date cannot be read back through this class.
     */
    private long date;
    /**
     * A download manager status code, comparable with constants such as
     * DownloadManager.STATUS_SUCCESSFUL as DownloadUtils uses them.
     */
    private int status;
    /**
     * The manager's reason code that goes with the status.
     */
    private int reason;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
