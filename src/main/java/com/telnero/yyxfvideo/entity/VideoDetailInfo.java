/*
 * Holds one episode of a video: id, name, tag, introduction and its VideoUrl playback addresses.
 * It is Serializable, like VideoUrl, so an episode with all its addresses can go into an Intent or
 * Bundle.
 */
package com.telnero.yyxfvideo.entity;

import java.io.Serializable;
import java.util.List;

public class VideoDetailInfo implements Serializable {
    private String id;
    private String name;
    private String tag;
    private String introduction;
    /**
     * The list is null until set. Each entry carries its own selected flag, so which address is
     * chosen is stored in the entries themselves.
     */
    private List<VideoUrl> urls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<VideoUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<VideoUrl> urls) {
        this.urls = urls;
    }
}
