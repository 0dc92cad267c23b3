/*
 * Holds a video category: id, name, icon and a parent VideoType. Calling getParent() repeatedly
 * walks up the chain, which ends at a type whose parent is null.
 */
package com.telnero.yyxfvideo.entity;

import java.io.Serializable;

public class VideoType implements Serializable {
    private String id;
    private String name;
    private String icon;
    private VideoType parent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public VideoType getParent() {
        return parent;
    }
}
