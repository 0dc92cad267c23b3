/*
 * Reads names from a VideoType and its chain of parents: either the full path from the root down
 * to the given type, or the name of the root alone.
 */
package com.telnero.yyxfvideo.util;

import com.telnero.yyxfvideo.entity.VideoType;

import java.util.ArrayList;
import java.util.List;

/**
 *文件描述：影片种类的操作类
 *
 */
public class VideoTypeUtil {
    /**
     * 功能描述 :得到影片种类的名称
     *
     * @param videoType 影片种类，是一个对象
     * @return 此影片属于那一个种类的影片
     */
    public static String getVideoTypeName(VideoType videoType) {
        String videoTypeName = "";//定义空的种类名称
        List<String> typeNameList = new ArrayList<String>();//定义空集合
        typeNameList.add(videoType.getName());//获取影片种类名称
        // Names are collected from leaf to root and then joined in reverse with "-". For example,
        // Action with parent Movie gives the list [Action, Movie], then "Movie-Action-", which is
        // trimmed to "Movie-Action".
        while (videoType.getParent() != null) {//循环获取上级名称，直到为NUll
            videoType = videoType.getParent();//在定义一个新的
            typeNameList.add(videoType.getName());//循环添加至集合
        }
        for (int i = typeNameList.size() - 1; i >= 0; i--) {//翻转
            videoTypeName += typeNameList.get(i) + "-";//先跟进最底层的名称
        }
        if (videoTypeName.endsWith("-")) {//判断是否有-号
            videoTypeName = videoTypeName.substring(0,
                    videoTypeName.length() - 1);//除去末尾-号
        }
        return videoTypeName;//返回最的种类名称
    }

    /**
     * 功能描述 :找出VideoType的根节点名字
     *
     * @param videoType
     * @return 根节点名
     */
    public static String getVideoRootName(VideoType videoType) {
        VideoType childVideoType = videoType;
        // Climbs until a type has no parent, so a type without a parent returns its own name.
        while (childVideoType.getParent() != null) {
            childVideoType = childVideoType.getParent();
        }
        return childVideoType.getName();
    }
}
