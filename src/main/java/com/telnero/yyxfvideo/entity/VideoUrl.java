/*
 * Holds one playback address of an episode: id, url, an invalid marker kept as text, a selected
 * flag and the Resource it comes from.
 */
package com.telnero.yyxfvideo.entity;

import java.io.Serializable;

public class VideoUrl implements Serializable {
    private String id;
    private String url;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    private String invalid;
    /**
     * The only state callers can change besides url. It is serialized along with the address, so a
     * copy passed through an Intent keeps the selection.
     */
    private boolean selected;
    private Resource resource;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInvalid() {
        return invalid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Resource getResource() {
        return resource;
    }
}
