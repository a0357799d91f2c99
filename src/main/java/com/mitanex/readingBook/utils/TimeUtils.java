/*
 * Static time helpers based on the system wall clock in milliseconds: an elapsed-interval check
 * against the current time, a symmetric one-week gap test between two timestamps, a weekday
 * abbreviation lookup, and current-time formatting with a caller-supplied pattern.
 */
package com.mitanex.readingBook.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    //一天的毫秒数
    private static final long TIME_MILLIS_OF_DAY = 24 * 60 * 60 * 1000;

    //一星期的毫秒数
    private static final long TIME_MILLIS_OF_WEEK = 7 * TIME_MILLIS_OF_DAY;

    /**
     * 距lastTime是否已超过间隔intervalTime
     *
     * @param lastTime     时间
     * @param intervalTime 间隔ms毫秒
     * @return true: 超过间隔intervalTime
     * false: 未超过间隔intervalTime
     */
    public static boolean isExceedTime(long lastTime, long intervalTime) {
        // A non-positive interval counts as already exceeded. Otherwise the check is inclusive: a
        // lastTime exactly 13,000 ms ago with an interval of 13,000 returns true.
        if (intervalTime <= 0) return true;
        long currentTime = System.currentTimeMillis();

        return (currentTime - lastTime) >= intervalTime ? true : false;
    }

    /**
     * 日期获取星期几
     *
     * @return 星期几的英文缩写
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDaysBefore = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array directly; a Sunday gives index 0, "Sun".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDaysBefore[w];
    }

    /**
     * 获取格式化当前时间，pattern格式
     *
     * @param pattern 格式化模式
     * @return 当前时间字符串格式
     */
    public static String getTodayTime(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date());
    }

    /**
     * 两个时间相差是否达到一星期
     *
     * @param lastTime 时间
     * @param now      时间
     * @return true: 相差不少于一星期
     */
    public static boolean isOverAWeek(long lastTime, long now) {
        long offset = 0;
        // The order of the arguments does not matter because the absolute gap is used, and a gap
        // of exactly 604,800,000 ms counts as a week.
        if (lastTime < now) {
            offset = now - lastTime;
        } else {
            offset = lastTime - now;
        }

        if (offset < TIME_MILLIS_OF_WEEK) {
            return false;
        } else {
            return true;
        }
    }
}
