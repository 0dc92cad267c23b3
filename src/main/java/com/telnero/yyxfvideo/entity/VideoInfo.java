/*
 * Holds one video as the app passes it between screens: names and descriptive strings, a canSave
 * flag, extraData, its VideoType and its episodes as VideoDetailInfo. It is Serializable, so a
 * whole video with its episodes and their addresses can be put into an Intent. A native ad object
 * can be attached through setAdInfo.
 */
package com.telnero.yyxfvideo.entity;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {
    private String id;
    private String name;
    private String picture;
    private String tag;
    private String share;
    private String thirdType;
    private String introduction;
    /**
     * Has only a setter, so the count cannot be read back through this class.
     */
    private String watchcount;
    /**
     * Has only a getter. It is false unless filled without going through these methods.
     */
    private boolean canSave;
    /**
     * Free-form text with a getter and a setter. This class gives it no meaning.
     */
    private String extraData;
    private VideoType videoType;
    /**
     * The episodes. There is no setter, so the list stays null unless filled without going through
     * these methods.
     */
    private List<VideoDetailInfo> videoDetailList;
    /**
     * Transient, so serialization skips it: a VideoInfo that has gone through an Intent or Bundle
     * comes back with adInfo null and must have its ad set again.
     */
    private transient NativeADDataRef adInfo;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setWatchcount(String watchcount) {
        this.watchcount = watchcount;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public List<VideoDetailInfo> getVideoDetailList() {
        return videoDetailList;
    }

    public NativeADDataRef getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(NativeADDataRef adInfo) {
        this.adInfo = adInfo;
    }
}
