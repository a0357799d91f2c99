/*
 * Defines the integer codes for book feedback states, an IntDef annotation that limits int
 * parameters to those codes, and a lookup that turns a code into its Chinese display label.
 */
package com.mitanex.readingBook.entity;

import androidx.annotation.IntDef;

public class BookFeedbackState {
    //0：全部,1：待处理,2：审核中,3：采购中,4：制作中,5：已完成
    public static final int STATE_ALL = 0;
    public static final int STATE_WAIT_HANDLE = 1;
    public static final int STATE_REVIEWING = 2;
    public static final int STATE_BUYING = 3;
    public static final int STATE_MAKING = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_NO_MAKE = 6;  //不制作


    @IntDef(value = {STATE_ALL, STATE_WAIT_HANDLE, STATE_REVIEWING, STATE_BUYING, STATE_MAKING, STATE_COMPLETED, STATE_NO_MAKE})
    public @interface BookFeedbackStatus {
    }

    /**
     * Any int outside 0 to 6 falls through the switch and gets the fallback label "未知". The
     * annotation is only checked by lint, not at run time.
     */
    public static String getState(@BookFeedbackStatus int status) {
        switch (status) {
            case STATE_ALL:
                return "全部";
            case STATE_WAIT_HANDLE:
                return "待处理";
            case STATE_REVIEWING:
                return "审核中";
            case STATE_BUYING:
                return "采购中";
            case STATE_MAKING:
                return "制作中";
            case STATE_COMPLETED:
                return "已完成";
            case STATE_NO_MAKE:
                return "不制作";
        }
        return "未知";
    }

}
