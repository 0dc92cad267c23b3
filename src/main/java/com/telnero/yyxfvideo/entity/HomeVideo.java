/*
 * Pairs a picture with a VideoInfo. The picture has a getter but no setter.
 */
package com.telnero.yyxfvideo.entity;

public class HomeVideo {
    private String picture;
    private VideoInfo video;

    public String getPicture() {
        return picture;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }
}
