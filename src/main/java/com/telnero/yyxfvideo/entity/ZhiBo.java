/*
 * Holds one live channel, read-only: id, name, the programme now on, and picture.
 */
package com.telnero.yyxfvideo.entity;

public class ZhiBo {
    private String id;
    private String name;
    private String nowProgram;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNowProgram() {
        return nowProgram;
    }

    public String getPicture() {
        return picture;
    }
}
