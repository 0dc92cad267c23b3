/*
 * Holds one home-screen ad entry: picture, title, clazz, params, an int linkType and an optional
 * VideoInfo. Each has a getter and a setter, except id, which has only a setter and so cannot be
 * read back through this class.
 */
package com.telnero.yyxfvideo.entity;

public class HomeAd {
    private String id;
    private String picture;
    private String title;
    private String clazz;
    private String params;
    private int linkType;
    /**
     * A whole VideoInfo carried with the ad. Nothing here ties it to linkType, and it stays null
     * unless set.
     */
    private VideoInfo video;

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }
}
