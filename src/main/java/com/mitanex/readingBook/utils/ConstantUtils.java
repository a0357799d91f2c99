/*
 * Shared string keys used to tag data bus messages; each value repeats its constant's name.
 */
package com.mitanex.readingBook.utils;

/**
 * 共通变量
 */
public class ConstantUtils {

    public static final String DATA_BUS_SIGNAL = "DATA_BUS_SIGNAL";
    /**
     * 全局刷新图书
     */
    public static final String DATA_BUS_REFRESH_BOOK = "DATA_BUS_REFRESH_BOOK";
    /**
     * 切换显示的view
     */
    public static final String DATA_BUS_ACTIVE_VIEW = "DATA_BUS_ACTIVE_VIEW";
    /**
     * 打开左侧drawLayout
     */
    public static final String DATA_BUS_DRAWLAYOUT_OPEN_LEFT = "DATA_BUS_DRAWLAYOUT_OPEN_LEFT";
}
