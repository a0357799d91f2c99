/*
 * Shared helpers that turn VTAudioBean entries into AudioItem objects, fixing each category's type
 * code, priority and id and choosing the URL by play mode. Subclasses must set mBookResDir before
 * building local URLs, because a local path is that directory joined with the bean's file name.
 */
package com.dravaren.vtbrsdk.recognize;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.vtbrsdk.audio.base.AudioItem;

import java.io.File;

abstract class BaseAudioWrapper {

    protected int mBookId;
    protected String mBookResDir; //book resource dir

    /**
     * Voice items get type 1, priority 600 and the caller's id; the finger wrapper passes the
     * frame id here.
     */
    protected AudioItem makeVoiceAudioItem(VTAudioBean vtAudioBean, String url, int srcType, int id) {
        return convertVTAudioBean2Item(vtAudioBean, url, srcType, 1, 600, id);
    }

    /**
     * Background music gets type 2, priority 0 and id 0.
     */
    protected AudioItem makeBgmAudioItem(VTAudioBean vtAudioBean, String url, int srcType) {
        return convertVTAudioBean2Item(vtAudioBean, url, srcType, 2, 0, 0);
    }

    /**
     * Effects get type 3, priority 0 and id 0.
     */
    protected AudioItem makeEffectAudioItem(VTAudioBean vtAudioBean, String url, int srcType) {
        return convertVTAudioBean2Item(vtAudioBean, url, srcType, 3, 0, 0);
    }

    /**
     * Any mode other than MODE_ONLINE is treated as local. For example, dir "/books/7" and file
     * "a.mp3" give "/books/7/a.mp3" where the separator is '/'.
     */
    protected String getAudioUrlByMode(int playMode, VTAudioBean vtAudioBean){
        //online mode uses the file name as url
        if (playMode == PlayMode.MODE_ONLINE) {
            return vtAudioBean.getFileName();
        } else {
            return getLocalAudioPath(mBookResDir, vtAudioBean.getFileName());
        }
    }

    private String getLocalAudioPath(String mBookResDir, String fileName) {
        return mBookResDir + File.separator + fileName;
    }

    /**
     * Loop is true only when the bean's loop value is exactly 1. Start time is copied from
     * startAt.
     */
    private AudioItem convertVTAudioBean2Item(VTAudioBean vtAudioBean, String url,
                                              int srcType, int type
            , int priority, int id) {
        return new AudioItem.Builder().setLoop(vtAudioBean.getLoop() == 1)
                .setStartTime(vtAudioBean.getStartAt())
                .setUrl(url).setType(type)
                .setSrcType(srcType)
                .setPriority(priority)
                .setId(id)
                .build();
    }
}
