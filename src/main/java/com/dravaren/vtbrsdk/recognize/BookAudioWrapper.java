/*
 * Loads a book's page audio configuration from a local JSON file and caches the page entries by
 * page id. It turns a page's background music, effect and voice lists into a PageAudio handed to
 * VTAudioCtrl. A page plays either from the cached local config or from audio lists delivered with
 * a recognition result. A third path fetches a single Himalaya stream asynchronously and plays it
 * from the callback. checkBookAudioResUpdatable forces a config reload, which also replaces the
 * cached state that later local playback reads.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioEntity;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper for book page audio
 * */
@Deprecated
class BookAudioWrapper {

    private static final String TAG = "BookAudioWrapper";
    /**
     * Built in the static block at the end. It is appended to the effect list of cover pages when
     * the asset exists.
     */
    public static final AudioItem SYS_BR_EF_COVER; //cover turning page audio
    private Context mContext;

    //audio source type
    private static final int AUDIO_TYPE_LOCAL = 1;
    /**
     * Local sources get src type 2 and have the book path prefixed to the file name; online
     * sources keep the bare file name as URL and get src type 3.
     */
    private static final int AUDIO_TYPE_ONLINE = 2;

    /**
     * Rebuilt from scratch on each successful config load, so pages of an earlier book do not
     * linger. It stays null until the first successful load.
     */
    private SparseArray<BookAudioBean.PagesBean> mBookAudios; //cached audio beans of pages
    /**
     * Starts at 0, so a first non-forced load for book id 0 returns true without reading any file.
     */
    private int mCurBookId;
    private long mCurResTimeStamp = 0;
    private String mBookResPath; //resource dir of the book

    /**
     * On success the fetched stream plays as page voice; on failure the callback only logs.
     */
    private HimalayaAudioCallback himalayaAudioCb = new HimalayaAudioCallback() {
        @Override
        public void onGetAudioSuccess(HimalayaAudioEntity entity) {
            playHimalayaPageAudioTruly(entity);
        }

        @Override
        public void onGetAudioFail(int code, String msg) {
            LogUtils.w(TAG,"code="+code+", msg="+msg);
        }
    };

    BookAudioWrapper(Context context) {
        mContext = context;
    }

    /**
     * Returns true when resources should be fetched again: no files path, no unzip.txt marker, a
     * config that cannot be loaded, or a cloud timestamp newer than the local one. For example,
     * cloud 1700 against local 1650 gives true, and equal values give false. The forced load also
     * replaces the cached config.
     */
    boolean checkBookAudioResUpdatable(BookInfoEntity book) {
        final int bookId = book.getBookId();
        String bookFilesPath = PathUtils.getBookFilesPath(mContext, bookId);
        if (null == bookFilesPath) {
            return true;
        }

        File file = new File(bookFilesPath, "unzip.txt");
        if (!file.exists()) {
            return true;
        }

        boolean bookAudioValid = loadAudioConfig(bookId, true);
        if (!bookAudioValid) {
            return true;
        }

        final long bookCloudTimeStamp = book.getTimestamp();
        return checkTimeStamp(bookCloudTimeStamp, mCurResTimeStamp);
    }

    /**
     * Without force, returns true at once when this book is already loaded. A missing path or
     * file, or a parse exception, returns false and leaves the previous cache untouched.
     */
    synchronized boolean loadAudioConfig(int bookId, boolean force) {

        if (!force && mCurBookId == bookId) {
            return true;
        }

        final String filePath = PathUtils.getBookAudioConfigPath(mContext, bookId);
        if (filePath == null) {
            LogUtils.e(TAG, "filePath is null");
            return false;
        }

        LogUtils.d(TAG, "filePath=" + filePath);

        File configFile = new File(filePath);

        if (!configFile.exists()) {
            LogUtils.e(TAG, "configFile isn't exist");
            return false;
        }

        BookAudioBean bookAudioBean = null;
        // Try-with-resources closes the reader on both the success and the exception path.
        try (JsonReader reader = new JsonReader(new FileReader(configFile))) {
            // 创建Gson对象, 拿到要解析的json文件
            Gson gson = new Gson();
            // 解析json数据，bean就是要解析成的类,到这一步就解析完了,解析的全部内容放到了bean中
            bookAudioBean = gson.fromJson(reader, BookAudioBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "exception: " + e.getMessage());
            return false;
        }

        // Only a non-null bean replaces the cached book id, resource path, timestamp and page map.
        if (null != bookAudioBean) {
            mCurBookId = bookId;
            mBookResPath = PathUtils.getBookFilesPath(mContext, mCurBookId);
            mCurResTimeStamp = bookAudioBean.getTimestame();

            mBookAudios = new SparseArray<>();
            for (BookAudioBean.PagesBean pageBean: bookAudioBean.getPages()) {
                // SparseArray.put overwrites, so with duplicate page ids the later page entry
                // wins.
                mBookAudios.put(pageBean.getPageId(), pageBean);
            }
        }

        return bookAudioBean != null; //success if the config bean is not null
    }

    /**
     * Does nothing until a config has been loaded, or when the page id has no entry.
     */
    void playPageAudioLocal(int pageId, int pageType) {
        LogUtils.d(TAG, "pageId=" + pageId + ", pageType=" + pageType);

        if (mBookAudios == null) {
            return;
        }
        BookAudioBean.PagesBean pageBean = mBookAudios.get(pageId);

        if (pageBean == null) {
            return;
        }

        PageAudio pageAudio = prepare(pageId, pageType, AUDIO_TYPE_LOCAL,
                pageBean.getBgMusic(), pageBean.getEffectSound(), pageBean.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * Uses the lists from the recognition result instead of the cache, so it does not depend on
     * loadAudioConfig. audios must be non-null.
     */
    void playPageAudioOnline(int pageId, int pageType, RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean audios) {
        LogUtils.v("VTExoPlayer", "start play, pageId=" + pageId);
        PageAudio pageAudio = prepare(pageId, pageType, AUDIO_TYPE_ONLINE,
                audios.getBgMusic(), audios.getEffectSound(), audios.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * first step prepare audio item
     * @param pageId belong pageId as audio id
     * @param pageType page type, which may be book cover
     * @param sourceType from local or online
     * @param bgmBeans page bgm audio bean list
     * @param effectBeans page effect audio bean list
     * @param voiceBeans page voice audio bean list
     */
    private PageAudio prepare(int pageId, int pageType, int sourceType, List<VTAudioBean> bgmBeans, List<VTAudioBean> effectBeans, List<VTAudioBean> voiceBeans) {
        // Each non-null list is sorted in place through VTAudioBean's natural ordering, which also
        // reorders the caller's list, such as a cached page bean's.
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;
        if (bgmBeans != null) {
            //sort when more than one item
            Collections.sort(bgmBeans);
            AudioItem[] bgmItems = new AudioItem[bgmBeans.size()];

            for (int i = 0; i < bgmBeans.size(); i++) {
                VTAudioBean audioBean = bgmBeans.get(i);
                AudioItem.Builder itemBuilder = new AudioItem.Builder()
                        .setLoop(audioBean.getLoop() == 1) //whether play in a loop
                        .setStartTime(audioBean.getStartAt()); //offset time

                //When reading local resources, splice the url prefix
                if (sourceType == AUDIO_TYPE_LOCAL) {
                    // For local playback, mBookResPath must already be set by loadAudioConfig or
                    // the URL starts with "null".
                    itemBuilder.setUrl(mBookResPath + File.separator + audioBean.getFileName());
                    itemBuilder.setSrcType(2);
                } else {
                    itemBuilder.setUrl(audioBean.getFileName());
                    itemBuilder.setSrcType(3);
                }

                bgmItems[i] = itemBuilder.build();
            }

            pageAudio.bgmItems = bgmItems;
        } else {
            LogUtils.d(TAG, "pageId:" + pageId + ",bgmBeans == null");
        }

        if (effectBeans != null) {
            Collections.sort(effectBeans);
            // add SYS_BR_EF_COVER
            int arrSize = effectBeans.size();
            // Cover pages reserve one extra slot when the cover asset exists. For example, 2
            // effects on a cover page give an array of 3, with SYS_BR_EF_COVER at index 2.
            if (pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN &&
                    AssetsUtils.isFileExist(SYS_BR_EF_COVER.getUrl())) {
                arrSize += 1;
            }
            AudioItem[] effectItems = new AudioItem[arrSize];
            for (int i = 0; i < effectBeans.size(); i++) {
                VTAudioBean audioBean = effectBeans.get(i);
                // Effect items get no loop flag, unlike background music.
                AudioItem.Builder itemBuilder = new AudioItem.Builder()
                        .setStartTime(audioBean.getStartAt());
                //When reading local resources, splice the url prefix
                if (sourceType == AUDIO_TYPE_LOCAL) {
                    itemBuilder.setUrl(mBookResPath + File.separator + audioBean.getFileName());
                    itemBuilder.setSrcType(2);
                } else {
                    itemBuilder.setUrl(audioBean.getFileName());
                    itemBuilder.setSrcType(3);
                }

                effectItems[i] = itemBuilder.build();
            }
            // Repeats the sizing condition so that the reserved last slot is filled.
            if (pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN &&
                    AssetsUtils.isFileExist(SYS_BR_EF_COVER.getUrl())) {
                effectItems[arrSize - 1] = SYS_BR_EF_COVER;
            }
            pageAudio.effectItems = effectItems;
        } else {
            LogUtils.d(TAG, "pageId:" + pageId + ",effectBeans == null");
        }

        if (voiceBeans != null) {
            Collections.sort(voiceBeans);
            AudioItem[] voiceItems = new AudioItem[voiceBeans.size()];

            for (int i = 0; i < voiceBeans.size(); i++) {
                VTAudioBean audioBean = voiceBeans.get(i);
                // Voice items carry priority 600 and use the page id as their id.
                AudioItem.Builder itemBuilder = new AudioItem.Builder()
                        .setStartTime(audioBean.getStartAt())
                        .setPriority(600)
                        .setId(pageId);

                //When reading local resources, splice the url prefix
                if (sourceType == AUDIO_TYPE_LOCAL) {
                    itemBuilder.setUrl(mBookResPath + File.separator + audioBean.getFileName());
                    itemBuilder.setSrcType(2);
                } else {
                    itemBuilder.setUrl(audioBean.getFileName());
                    itemBuilder.setSrcType(3);
                }

                voiceItems[i] = itemBuilder.build();
            }

            pageAudio.voiceItems = voiceItems;
        } else {
            LogUtils.d(TAG, "pageId:" + pageId + ",voiceBeans == null");
        }

        return pageAudio;
    }

    /**
     * Strictly greater, so an equal timestamp means no update.
     */
    private boolean checkTimeStamp(long remoteTimeStamp, long localTimeStamp){
        return remoteTimeStamp > localTimeStamp;
    }

    /**
     * play audio of himalaya
     */
    void playHimalayaPageAudio(String productId, String mediaId) {
        // Either id missing means nothing is requested.
        if (productId == null || mediaId == null) {
            return;
        }
        VTAudioCtrl.getInstance().getHimalayaAudio(productId, mediaId, himalayaAudioCb);
    }

    /**
     * play himalaya audio item
     */
    private void playHimalayaPageAudioTruly(HimalayaAudioEntity he) {
        if (he == null) {
            return;
        }

        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;

        // A single voice item from the fetched URL with src type 3; no background music or effect
        // lists are set.
        AudioItem[] voiceItems = new AudioItem[1];
        AudioItem.Builder itemBuilder = new AudioItem.Builder()
                .setUrl(he.getAudioUrl())
                .setSrcType(3)
                .setPriority(600);
        voiceItems[0] = itemBuilder.build();
        pageAudio.voiceItems = voiceItems;

        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    static {
        // Holds only a file name, which AssetsUtils.isFileExist checks before the item is added.
        // Type 3 is the same code makeEffectAudioItem uses for effects.
        SYS_BR_EF_COVER = new AudioItem.Builder().setUrl("sys_br_ef_cover.mp3").
                setType(3).build();
    }
}
