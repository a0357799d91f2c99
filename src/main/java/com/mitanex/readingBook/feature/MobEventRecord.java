/*
 * Maps clicked view ids and a few fixed pseudo ids to analytics event names. recordEvent logs the
 * event name together with a click, open or close state. The map is filled once in the static
 * initializer and only read afterwards.
 */
package com.mitanex.readingBook.feature;

import android.content.Context;
import android.util.ArrayMap;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;

public class MobEventRecord {

    private static final String TAG = MobEventRecord.class.getSimpleName();

    public static final int VIEW_ID_MIN_PAGE = 1;
    public static final int VIEW_ID_PREVIEW_PAGE = 0;

    public static final int VIEW_ID_PUASE_AUDIO = 1001;
    public static final int VIEW_ID_RESUME_AUDIO = 1002;

    private static final Object lock = new Object();
    /**
     * Keys are layout view ids from R.id plus the small constants above for events with no view. A
     * duplicate key would overwrite the earlier name.
     */
    private static final ArrayMap<Integer, String> EVENT_ID_MAP = new ArrayMap<>();

    static {
        EVENT_ID_MAP.put(R.id.iv_no_need_book, "click_minpage_btn_freebook");
        EVENT_ID_MAP.put(R.id.iv_readRecord, "click_minpage_btn_bookreport");
        EVENT_ID_MAP.put(R.id.switch_eye, "click_btn_burgermenu_protectioneyemode");
        EVENT_ID_MAP.put(R.id.iv_setting, "click_btn_burgermenu");
        EVENT_ID_MAP.put(R.id.ll_feedback, "click_btn_burgermenu_feedback");
        EVENT_ID_MAP.put(R.id.ll_copyright, "click_btn_burgermenu_copyright");

        //伪id,用于埋点统计
        EVENT_ID_MAP.put(VIEW_ID_MIN_PAGE, "exposure_minpage");
        //伪id,用于埋点统计
        EVENT_ID_MAP.put(VIEW_ID_PREVIEW_PAGE, "exposure_previewpage");

        EVENT_ID_MAP.put(R.id.iv_replay, "click_btn_previewpage_rereading");

        EVENT_ID_MAP.put(VIEW_ID_PUASE_AUDIO, "click_btn_previewpage_pause");
        EVENT_ID_MAP.put(VIEW_ID_RESUME_AUDIO, "click_btn_previewpage_play");

    }

    public enum MobEventState {
        CLICK,
        OPEN,
        CLOSE;
    }

    /**
     * Does nothing for a null context. It logs only when viewId is a key of the map, so 1001 logs
     * its pause event name with the state.
     */
    public static void recordEvent(Context context, int viewId, MobEventState state) {
        if (context == null) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("state", String.valueOf(state));
        if (EVENT_ID_MAP.containsKey(viewId)) {
            LogUtils.d(TAG, "eventID=" + EVENT_ID_MAP.get(viewId) + ", state=" +state);
        }

    }
}
