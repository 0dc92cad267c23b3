/*
 * Holds one home-page section: a column count, id and name, flags and targets kept as strings, and
 * the HomeVideo items shown in it. Every field has a getter and a setter.
 */
package com.telnero.yyxfvideo.entity;

import java.util.List;

public class HomeType {
    /**
     * Stays 0 until set, so a caller that lays out by this count has to handle 0.
     */
    private int columns;
    private String id;
    private String name;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    private String hasMore;
    private String activity;
    private String params;
    /**
     * The getter hands back the stored list itself, which is null until set, so changes made
     * through it are changes to this object.
     */
    private List<HomeVideo> homeVideoList;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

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

    public String getHasMore() {
        return hasMore;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public List<HomeVideo> getHomeVideoList() {
        return homeVideoList;
    }

    public void setHomeVideoList(List<HomeVideo> homeVideoList) {
        this.homeVideoList = homeVideoList;
    }
}
