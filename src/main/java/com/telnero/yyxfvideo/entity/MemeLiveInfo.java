/*
 * Holds one live-stream entry: star id and name, image and icon URLs, audience count and level.
 * All of them are strings, and the class has only getters.
 */
package com.telnero.yyxfvideo.entity;

public class MemeLiveInfo {
    private String star_id;
    private String star_name;
    private String image_url;
    private String iconUrl;
    /**
     * Kept as text, so any arithmetic or sorting by audience needs it parsed first.
     */
    private String audience_num;
    private String level;

    public String getStar_id() {
        return star_id;
    }

    public String getStar_name() {
        return star_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAudience_num() {
        return audience_num;
    }

    public String getLevel() {
        return level;
    }
}
