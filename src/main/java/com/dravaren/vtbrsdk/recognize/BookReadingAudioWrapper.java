/*
 * Builds a PageAudio for page-reading playback and hands it to VTAudioCtrl, from either a book's
 * local audio JSON or a recognition result's page entity. The offline path first loads the book's
 * pages into mBookAudios, keyed by page id, and keeps reusing them while the same book id is asked
 * for; it then looks up the requested page. The online path reads the three audio lists straight
 * from the entity. Both paths go through prepare, which sorts each list and builds the bgm, effect
 * and voice item arrays.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.util.Collections;
import java.util.List;

public class BookReadingAudioWrapper extends BaseAudioWrapper {
    private static final String TAG = "BookReadingAudioWrapper";
    /**
     * Maps page id to that page's audio config for the book in mBookId. Only
     * loadLocalBookAudiosData fills it, clearing and refilling it when the book changes.
     */
    private SparseArray<BookAudioBean.PagesBean> mBookAudios;

    // 播放离线阅读音频
    void playPageReadingAudioLocal(Context context, int bookId, int pageId, int type) {
        // Fails when the book's audio JSON cannot be loaded. mBookId is then left as it was, so
        // the cache still holds the previous book.
        if (!loadLocalBookAudiosData(context, bookId)) {
            // loading data failed
            return;
        }

        if (mBookAudios == null) {
            return;
        }

        BookAudioBean.PagesBean bookAudio = mBookAudios.get(pageId);
        if (bookAudio == null) {
            return;
        }

        PageAudio pageAudio = prepare(pageId, type, PlayMode.MODE_LOCAL,
                bookAudio.getBgMusic(), bookAudio.getEffectSound(), bookAudio.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    //加载 bookId 的离线音频配置到 mBookAudios
    private boolean loadLocalBookAudiosData(Context context, int bookId) {
        // On a cache hit it returns true without re-reading the JSON, so a changed file for the
        // same book id is not picked up.
        if (mBookId == bookId) {
            return true;
        }

        BookAudioBean audioBean = LocalBookDataHelper.loadBookAudioJson(context, bookId);
        if (audioBean == null) {
            return false;
        }

        // The book id and resource dir are set only after the JSON has loaded, so a failed load
        // keeps the prior book's id, dir and pages together.
        mBookId = bookId;
        mBookResDir = PathUtils.getBookFilesPath(context, bookId);

        if (mBookAudios != null) {
            mBookAudios.clear();
        } else {
            mBookAudios = new SparseArray<>();
        }

        List<BookAudioBean.PagesBean> pages = audioBean.getPages();
        // When page ids repeat, the last page wins, since SparseArray.put overwrites the earlier
        // entry.
        for (BookAudioBean.PagesBean page : pages) {
            mBookAudios.put(page.getPageId(), page);
        }

        return true;
    }

    //在线音频播放入口
    public void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean page) {
        if (page == null || page.getAudios() == null) {
            return;
        }
        int pageId = page.getPageId();
        int type = page.getType();

        RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean audios = page.getAudios();
        PageAudio pageAudio = prepare(pageId, type, PlayMode.MODE_ONLINE,
                audios.getBgMusic(), audios.getEffectSound(), audios.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    //准备在线、离线音频数据，并封转成PageAudio
    private PageAudio prepare(int pageId, int type, int playMode,
                              List<VTAudioBean> bgms, List<VTAudioBean> efs, List<VTAudioBean> voices) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;

        AudioItem[] tmpItems;
        // Local mode maps to source type 2 and any other mode to 3; every item built below gets
        // this same value.
        int srcType = playMode == PlayMode.MODE_LOCAL ? 2 : 3;

        // background music
        if (bgms != null) {
            // Sorts the caller's list in place by VTAudioBean's natural order, so the entity's or
            // cached page's list is reordered too. A null list leaves the matching PageAudio array
            // unset.
            Collections.sort(bgms);
            tmpItems = new AudioItem[bgms.size()];
            for (int i = 0; i < bgms.size(); i++) {
                VTAudioBean ab = bgms.get(i);
                tmpItems[i] = makeBgmAudioItem(ab, getAudioUrlByMode(playMode, ab), srcType);
            }
            pageAudio.bgmItems = tmpItems;
        }

        // background effect
        if (efs != null) {
            Collections.sort(efs);
            int size = efs.size();

            // For example, a cover page with 2 effects and the cover asset present gets size 3:
            // the two sorted effects at 0 and 1, and the system cover effect at index 2. When efs
            // is null, no cover effect is added at all.
            boolean attachSysEF = type == VTRecognizeMgr.PAGE_TYPE_FENGMIAN && AssetsUtils.isFileExist(LocalBookDataHelper.SYS_BR_EF_COVER.getUrl());
            if (attachSysEF) {
                // 如果有封面音效，在最后添加
                size++;
            }
            tmpItems = new AudioItem[size];

            for (int i = 0; i < efs.size(); i++) {
                VTAudioBean ab = efs.get(i);
                tmpItems[i] = makeEffectAudioItem(ab, getAudioUrlByMode(playMode, ab), srcType);
            }

            if (attachSysEF) {
                // 如果有封面音效，在最后添加
                tmpItems[size - 1] = LocalBookDataHelper.SYS_BR_EF_COVER;
            }
            pageAudio.effectItems = tmpItems;
        }

        // voice
        if (voices != null) {
            Collections.sort(voices);
            tmpItems = new AudioItem[voices.size()];
            for (int i = 0; i < voices.size(); i++) {
                VTAudioBean ab = voices.get(i);
                // Voice items are the only ones built with the page id.
                tmpItems[i] = makeVoiceAudioItem(ab, getAudioUrlByMode(playMode, ab), srcType, pageId);
            }
            pageAudio.voiceItems = tmpItems;
        }

        return pageAudio;
    }
}
