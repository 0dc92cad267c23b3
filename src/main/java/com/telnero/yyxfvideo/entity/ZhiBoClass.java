/*
 * Holds a live category id and name. LiveAdapter shows the name in one grid cell.
 */
package com.telnero.yyxfvideo.entity;

import java.io.Serializable;

public class ZhiBoClass implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
