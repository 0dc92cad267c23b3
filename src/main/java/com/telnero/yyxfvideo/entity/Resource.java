/*
 * Describes where a VideoUrl plays from, by name and picture. It is read-only and Serializable, so
 * it travels inside a serialized VideoUrl.
 */
package com.telnero.yyxfvideo.entity;

import java.io.Serializable;

/**
 * 播放线路（VideoUrl 的来源）
 */
public class Resource implements Serializable {
    private String name;
    private String picture;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
