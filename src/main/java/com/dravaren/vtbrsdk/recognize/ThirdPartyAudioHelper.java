/*
 * Turns a recognized book page into third-party audio playback. The book's extraData JSON is
 * parsed once per book, or again on a cover page, to find the book id of the provider named by
 * useProvider. The page's physical index, as a string, then serves as the media tag in a Himalaya
 * audio request through VTAudioCtrl. The shared callback plays the returned URL as page reading
 * audio, so playback happens asynchronously and only when the request succeeds.
 */
package com.dravaren.vtbrsdk.recognize;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioEntity;
import com.dravaren.vtbrsdk.model.BookExtraData;
import com.dravaren.vtbrsdk.model.PageExtraData;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.List;

public class ThirdPartyAudioHelper {
    private static final String TAG = ThirdPartyAudioHelper.class.getSimpleName();

    private BookExtraData mCurBookExtraData;// 当前书籍的额外数据
    /**
     * Book id of the last resolved page. It starts at 0 and decides whether extraData must be
     * parsed again.
     */
    private int mBookId;

    /**
     * Returns true once an audio request is issued, and false when an input is null or no provider
     * book id is known. It does not report whether audio actually plays.
     */
    boolean resolveThirdPartyAudio(RecognizeEntity.BrsBean.DataBean.BookBean bookBean,
                                   RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        if (bookBean == null || pageBean == null) {
            return false;
        }
        // Extra data is parsed again for a new book or a cover page; other pages of the same book
        // reuse the cached result.
        if (mBookId != bookBean.getBookId() || pageBean.getType() == VTRecognizeMgr.PAGE_TYPE_FENGMIAN) {
            handleBookExtraData(bookBean.getExtraData());
        }
        // Stored after parsing, so the next page of the same book skips the parse.
        mBookId = bookBean.getBookId();
        return handlePagePhysicalIndex(pageBean.getPhysicalIndex());
    }

    private boolean handleBookExtraData(String extraData) {
        // Cleared first so that an empty or failed parse leaves no stale data from the previous
        // book; handlePagePhysicalIndex then returns false.
        mCurBookExtraData = null;
        if (TextUtils.isEmpty(extraData)) {
            return false;
        }

        try {
            mCurBookExtraData = new Gson().fromJson(extraData, BookExtraData.class);
            mCurBookExtraData.providerBookId = getBookIdFromBookExtraData(mCurBookExtraData);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The physical index becomes the media tag: index 12 requests tag "12" from the selected
     * provider book.
     */
    private boolean handlePagePhysicalIndex(int physicalIndex) {
        if (mCurBookExtraData == null || mCurBookExtraData.providerBookId == null) {
            return false;
        }
        LogUtils.d(TAG, "albumId=" + mCurBookExtraData.providerBookId
                + ", index=" + String.valueOf(physicalIndex));
        playHimalayaPageAudio(mCurBookExtraData.providerBookId, String.valueOf(physicalIndex));
        return true;
    }

    /**
     * Sends one audio request per media tag of the provider that matches the book's useProvider.
     */
    @Deprecated
    private boolean handlePageExtraData(String extraData) {
        if (TextUtils.isEmpty(extraData)) {
            return false;
        }

        PageExtraData pageExtraData;
        try {
            pageExtraData = new Gson().fromJson(extraData, PageExtraData.class);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, e.getMessage());
            return false;
        }
        String[] mediaTags = getMediaTagsFromPageExtraData(mCurBookExtraData, pageExtraData);
        if (mediaTags == null) {
            return false;
        }

        for (String mediaTag : mediaTags) {
            playHimalayaPageAudio(mCurBookExtraData.providerBookId, mediaTag);
        }
        return true;
    }

    /**
     * The first provider whose name equals useProvider supplies the id. A missing useProvider or
     * no matching provider gives null.
     */
    private String getBookIdFromBookExtraData(BookExtraData bookExtraData) {
        if (bookExtraData == null) {
            return null;
        }

        String useProvider = bookExtraData.getUseProvider();
        if (useProvider == null) {
            return null;
        }

        for (BookExtraData.ProvidersBean p : bookExtraData.getProviders()) {
            if (p.getName() != null && p.getName().equals(useProvider)) {
                return p.getBookId();
            }
        }

        return null;
    }

    /**
     * Returns null when any input or the provider book id is missing, or when the matching
     * provider has no medias.
     */
    @Deprecated
    private String[] getMediaTagsFromPageExtraData(BookExtraData bookExtraData, PageExtraData pageExtraData) {
        if (pageExtraData == null || bookExtraData == null || bookExtraData.providerBookId == null) {
            return null;
        }

        List<PageExtraData.ProvidersBean.MediasBean> medias = null;
        // The loop does not stop at a match, so if several providers share the name, the last
        // one's medias are used.
        for (PageExtraData.ProvidersBean p : pageExtraData.getProviders()) {
            if (p.getName() != null && p.getName().equals(bookExtraData.getUseProvider())) {
                medias = p.getMedias();
            }
        }

        if (medias == null || medias.isEmpty()) {
            return null;
        }

        String[] mediaTags = new String[medias.size()];
        for (int i = 0; i < medias.size(); ++i) {
            mediaTags[i] = medias.get(i).getTag();
        }

        return mediaTags;
    }

    /**
     * A null id or tag is ignored. Otherwise the result arrives later through himalayaAudioCb.
     */
    void playHimalayaPageAudio(String bookId, String mediaTag) {
        if (bookId == null || mediaTag == null) {
            return;
        }

        VTAudioCtrl.getInstance().getHimalayaAudio(bookId, mediaTag, himalayaAudioCb);
    }

    /**
     * Wraps the single returned URL in a page reading PageAudio, with priority 600 set on both the
     * page and its item.
     */
    private void playHimalayaPageAudioTruly(HimalayaAudioEntity audioEntity) {
        if (audioEntity == null) {
            return;
        }

        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;
        pageAudio.voiceItems = new AudioItem[]{
                new AudioItem.Builder()
                        .setUrl(audioEntity.getAudioUrl())
                        .setSrcType(3)
                        .setPriority(600)
                        .build()
        };
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * One callback instance serves every request. Failures are only logged, so nothing plays and
     * no caller is told.
     */
    private HimalayaAudioCallback himalayaAudioCb = new HimalayaAudioCallback() {
        @Override
        public void onGetAudioSuccess(HimalayaAudioEntity audioEntity) {
            playHimalayaPageAudioTruly(audioEntity);
        }

        @Override
        public void onGetAudioFail(int errorCode, String errorMsg) {
            LogUtils.w(TAG, "code=" + errorCode + ", msg=" + errorMsg);
        }
    };

}
