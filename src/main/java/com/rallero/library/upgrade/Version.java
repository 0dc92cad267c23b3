package com.rallero.library.upgrade;

/**
 * A version offered by the update check: its type (CheckUpdateService.UPDATE_*) and its download.
 */
public class Version {

    private final int type;
    private final String downloadUrl;
    private final String fileName;
    private final String title;
    private final String description;

    public Version(int type, String downloadUrl, String fileName, String title, String description) {
        this.type = type;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
