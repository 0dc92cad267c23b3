/*
 * One of the app's own ads: picture address, target url and a linkType kept as text.
 * RecommendAdAdapter shows the picture and opens the url in BrowserActivity when tapped.
 */
package com.telnero.yyxfvideo.entity;

public class MySelfAd {
    private String picture;
    private String url;
    private String linkType;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
