/*
 * Drives book recognition: camera frames go to the base SDK while recognition is on, and results
 * come back through this object's callbacks. A new book or page is tracked. Then it either plays
 * third-party audio, or loads online finger data and page audio, or asks for book info. A
 * successful book-info reply may download resources, which later load local finger data. Finger
 * hits are matched to frames on the current page and played unless a listener intercepts or a
 * download is running. canRecognize (set by startRecognize, cleared by stopRecognize or exit)
 * gates the recognition, download and book-info callbacks but not the finger callbacks, and the
 * mCur* fields hold the last recognized page for all of them.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.BookExtraData;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.DelayUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * One object serves as camera preview sink, recognition and finger callback, and book-info
 * callback, so the base SDK and the downloader all report back here and share the fields below.
 */
public class VTRecognizeMgr implements AbstractVTCameraCtrl.ICameraPreviewCallback, BrsRecognizeCallback,
        FingerDetectCallback, BookInfoCallback {
    private static final String TAG = "VTRecognizeMgr";

    /**
     * Page type values compared with page.getType(); handleNewPage tests PAGE_TYPE_FENGMIAN to
     * decide whether a same-book page change refetches book info or reloads online finger data.
     */
    public final static int PAGE_TYPE_FENGMIAN = 1;
    public final static int PAGE_TYPE_ZHENGWEN = 5;
    public final static int PAGE_TYPE_FENGDI = 8;

    private Context mContext;
    private VTBaseSDKManager mVTBaseSDKMgr;
    private VTDownloadMgr mVTDownloadMgr;
    private BookReadingAudioWrapper mReadingAudioHelper;
    private ThirdPartyAudioHelper mThirdPartyAudioHelper;
    private BookFingerAudioWrapper mFingerAudioHelper;
    private FingerDataHelper mFingerDataHelper;
    private VTAudioCtrl mVTAudioCtrl;

    /**
     * Refreshed on each new book or new page (not on a repeated page); its custom break-audio time
     * comes from setFingerBreakAudioDelayMS.
     */
    private DelayUtils delayUtils = new DelayUtils();
    private boolean canRecognize;
    /**
     * Becomes true when a download reports its file size and false after an error, unzip
     * completion or unzip error; while true, finger hits play no audio.
     */
    private boolean mIsDownloading;

    /**
     * Guards the new-book/new-page comparison and the id update in onBrsRecognizeSuccess; the
     * intercepted path and other readers of the ids do not take it.
     */
    private final Object lock = new Object();

    /**
     * -1 means no book yet; compared by isNewBook and isForeground and passed to finger data
     * loading and local audio playback.
     */
    private int mCurBookId;
    /**
     * Reset to -1 by reRecognize and exit so the next result for the same page takes the new-page
     * branch.
     */
    private int mCurPageId;
    private int mCurPageType;
    private BookExtraData mCurBookExtraData;

    private IRecognizeListener mRecognizeListener;
    private IDownloadListener mDownloadListener;
    private IFingerDetectListener mFingerDetectListener;

    /**
     * Each handler returns at once when recognition is off, so downloads ending after
     * stopRecognize reach no listener; isForeground(id) tells the listener whether the download is
     * for the book currently recognized.
     */
    private AbstractVTDownload.IVTDownloadCallback mDownloadCallback = new AbstractVTDownload.IVTDownloadCallback() {

        @Override
        public void onStart(final int id, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadPrepare(id, isForeground(id));
            }
        }

        @Override
        public void onFileSize(final int id, final long size, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            // A download counts as active from its size report, not from onStart, so finger audio
            // is still allowed during the prepare phase.
            mIsDownloading = true;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(id, isForeground(id));
            }
        }

        @Override
        public void onProgress(final int id, final int progress, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloading(progress, id, isForeground(id));
            }
        }

        @Override
        public void onComplete(final int id, final DownloaderInfo info, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadEnd(id, isForeground(id));
            }
        }

        @Override
        public void onError(final int id, final int errCode, final DownloaderInfo info, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            // Clearing the flag and calling reRecognize resets mCurPageId, so the next result for
            // this page runs the new-page handling again.
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(id, isForeground(id));
            }
            //下载失败,重新识别
            reRecognize();
        }

        @Override
        public void onUnzipStart(final int id, final DownloaderInfo info, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipStart(id, isForeground(id));
            }
        }

        @Override
        public void onUnzipComplete(final int id, final DownloaderInfo info, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipComplete(id, isForeground(id));
            }
            // After unpacking, finger data is loaded locally for the current book and page ids,
            // not for the downloaded id.
            mFingerDataHelper.loadLocalFingerData(mContext, mCurBookId, mCurPageId);
        }

        @Override
        public void onUnzipError(final int id, final String msg, final DownloaderInfo info, final int vtType) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipError(id, msg, isForeground(id));
            }
        }
    };

    /**
     * Wires the downloader to mDownloadCallback; both ids start at -1 so the first recognized page
     * always counts as a new book, and mCurPageType stays 0 until a page is seen.
     */
    public VTRecognizeMgr(Context context) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        RealVTDownload realVTDownload = new RealVTDownload(context, mDownloadCallback);
        mVTDownloadMgr = new VTDownloadMgr(realVTDownload);
        mReadingAudioHelper = new BookReadingAudioWrapper();
        mFingerDataHelper = new FingerDataHelper();
        mFingerAudioHelper = new BookFingerAudioWrapper();
        mThirdPartyAudioHelper = new ThirdPartyAudioHelper();
        canRecognize = false;
        mIsDownloading = false;
        mCurBookId = -1;
        mCurPageId = -1;
        mVTAudioCtrl = VTAudioCtrl.getInstance();
    }

    public void init() {
        mFingerAudioHelper.init();
    }

    /**
     * Unlike stopRecognize, this leaves the SDK callbacks registered and downloads running; the
     * callbacks just return early once canRecognize is false.
     */
    public void exit() {
        mFingerAudioHelper.release();
        canRecognize = false;
        mCurPageId = -1;
    }

    /**
     * Order matters: callbacks are registered and the flag set before downloads are cancelled and
     * a fresh recognition is requested, so the first result is not dropped by the canRecognize
     * check.
     */
    public void startRecognize() {
        //本类负责接收识别回调(可能由其他类拦截),负责接收点读回调
        mVTBaseSDKMgr.setBrsRecognizeCallback(this);
        mVTBaseSDKMgr.setFingerDetectCallback(this);
        canRecognize = true;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
        reRecognize();
    }

    public void stopRecognize() {
        mVTBaseSDKMgr.setBrsRecognizeCallback(null);
        mVTBaseSDKMgr.setFingerDetectCallback(null);
        canRecognize = false;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
    }

    /**
     * Creates the delay helper on demand before storing the custom break-audio delay.
     */
    public void setFingerBreakAudioDelayMS(long delayMS){
        if (delayUtils == null){
            delayUtils = new DelayUtils();
        }
        delayUtils.setCustomBreakAudioTime(delayMS);
    }

    /**
     * Example: book 7 page 3 seen, then reRecognize; when page 3 comes again isNewBook(7) is false
     * but isNewPage(3) is true because mCurPageId is -1.
     */
    public void reRecognize() {
        if (mCurPageId != -1) {
            mCurPageId = -1;
        }
        mVTBaseSDKMgr.reRecognize();
    }

    /**
     * Also sets the current book locally, so a later result with this bookId is handled as a
     * same-book page change rather than a new book.
     */
    public void setupBookId(int bookId){
        mCurBookId = bookId;
        mVTBaseSDKMgr.setupBookId(bookId);
    }
    /**
     * Both finger setters create the helper on demand before passing the value on.
     */
    public void setFingerDetectMode(int mode){
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        mFingerDataHelper.setDetectMode(mode);
    }
    public void setFingerDetectThre(float thre){
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        mFingerDataHelper.setThre(thre);
    }

    private boolean isCanRecognize() {
        return canRecognize;
    }

    public void setRecognizeListener(IRecognizeListener recognizeListener) {
        mRecognizeListener = recognizeListener;
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public void setFingerDetectListener(IFingerDetectListener fingerDetectListener) {
        mFingerDetectListener = fingerDetectListener;
    }

    /**
     * Frames are dropped, not queued, while recognition is off.
     */
    @Override
    public void onPreview(byte[] data) {
        if (canRecognize) {
            mVTBaseSDKMgr.recognizeFrame(data);
        }
    }

    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brsBean, long recognizeElapsedTime, long elapsedTime) {
        if (!canRecognize) {
            return;
        }

        // 假如识别success，但是没有page数据
        VTBRBookDataModel bookDataModel = new VTBRBookDataModel();
        bookDataModel.recognizeElapsedTime = recognizeElapsedTime;
        bookDataModel.elapsedTime = elapsedTime;

        // Data without a page: the listener gets a model holding only the two timings, and its
        // return value is ignored.
        if (brsBean.getData() != null && brsBean.getData().getPage() == null) {
            if (mRecognizeListener != null)
                mRecognizeListener.onRecognizeSuccess(bookDataModel);
            return;
        }
        // ------ end of 假如识别success，但是没有page数据

        if (brsBean.getData() == null) {
            // No data at all: nothing reaches the listener.
            return;
        }

        // set bookDataModel with brsBean
        bookDataModel.bookId = brsBean.getData().getPage().getBookId();
        // Copies page, book and similar-book fields into the model handed to the listener.
        bookDataModel.pageId = brsBean.getData().getPage().getPageId();
        bookDataModel.pageType = brsBean.getData().getPage().getType();
        bookDataModel.pagination = brsBean.getData().getPage().getPagination();
        bookDataModel.physicalIndex = brsBean.getData().getPage().getPhysicalIndex();
        bookDataModel.extraData = brsBean.getData().getPage().getExtraData();
        bookDataModel.similarBooks = brsBean.getData().getSimilarBooks();
        bookDataModel.bookInfo = brsBean.getData().getBook();

        // 先给上层回onRecognizeSuccess()
        boolean isIntercepted = false;
        // A true return lets the listener take over: ids are recorded, but no tracking, audio,
        // finger data or book-info request follows.
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onRecognizeSuccess(bookDataModel);
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        // 假如拦截了，直接退出
        if (isIntercepted) {
            // Ids still change so later finger hits and book-info replies refer to this page.
            mCurBookId = bookDataModel.bookId;
            mCurPageId = bookDataModel.pageId;
            mCurPageType = bookDataModel.pageType;
            return;
        }

        synchronized (lock) {
            //是否已识别过相同的对象
            if (isNewBook(bookDataModel.bookId)) {//BookId不同
                // A new book wins over a new page; a repeated book and page leaves the delay
                // timestamp and playback alone.
                delayUtils.refreshTimeStamp();
                handleNewBook(brsBean.getData().getBook(), brsBean.getData().getPage());

            } else if (isNewPage(bookDataModel.pageId)) {//BookId相同,PageId不同
                delayUtils.refreshTimeStamp();
                handleNewPage(brsBean.getData().getBook(), brsBean.getData().getPage());

            } else {
                //BookId相同,PageId相同
                LogUtils.i(TAG,"same page");
            }

            //始终更新当前的 bookId 与 pageId
            mCurBookId = bookDataModel.bookId;
            // Updated in every branch; handleNewBook and handleNewPage take their ids from the
            // page bean, not from these fields.
            mCurPageId = bookDataModel.pageId;
            mCurPageType = bookDataModel.pageType;
        }
    }

    @Override
    public void onBrsRecognizeFail(int errorCode, String msg) {
        // Code 10007 is left out of the log only; the listener below still receives it.
        if (errorCode!=10007)
        LogUtils.d(TAG, "code=" + errorCode + ", msg=" + msg);
        if (!canRecognize) {
            return;
        }
        if (mRecognizeListener != null) {
            mRecognizeListener.onRecognizeFail(errorCode, msg);
        }
    }

    /**
     * 是否新书籍
     *
     * @param bookId
     * @return
     */
    private boolean isNewBook(int bookId) {
        // True for the first result after construction, since mCurBookId starts at -1.
        return mCurBookId != bookId;
    }

    /**
     * 是否是新页面
     *
     * @param pageId
     * @return
     */
    private boolean isNewPage(int pageId) {
        return mCurPageId != pageId;
    }

    /**
     * 识别到新书籍时触发
     *
     * @param page
     */
    private void handleNewBook(final RecognizeEntity.BrsBean.DataBean.BookBean book,
                               final RecognizeEntity.BrsBean.DataBean.PageBean page) {

        // Third-party audio, if it resolves, replaces all further handling; online mode loads
        // finger data and page audio directly; local mode goes through the book-info request.
        if (!canRecognize) {
            return;
        }
        BehaviorTracker.getInstance().track(page.getBookId(), page.getPageId(), page.getType(), 0);
        // 三方播放具有优先级
        if (mThirdPartyAudioHelper.resolveThirdPartyAudio(book, page)) {
            return;
        }
        if (PlayMode.getPlayMode() == PlayMode.MODE_ONLINE) {
            mFingerDataHelper.loadOnlineFingerData(book, page.getPageId());
            mReadingAudioHelper.playPageReadingAudioOnline(page);
            return;
        }

        //获取书籍信息
        if (book != null) {
            // Asks by security id, or by the numeric book id as a string when no book bean came;
            // the reply arrives in onGetBookSuccess or onGetBookFail.
            mVTBaseSDKMgr.getBookInfo(book.getSecurityId(), this);
        } else {
            mVTBaseSDKMgr.getBookInfo(String.valueOf(page.getBookId()), this);
        }
    }

    /**
     * 封装播放音频 页面
     * 同一本书识别到新页面时触发
     *
     * @param page
     */
    private void handleNewPage(final RecognizeEntity.BrsBean.DataBean.BookBean book,
                               final RecognizeEntity.BrsBean.DataBean.PageBean page) {
        // Local mode: a FENGMIAN page with a book bean refetches book info, whose reply decides
        // download or playback; other pages select this page's frames and play local page audio at
        // once.
        if (!canRecognize) {
            return;
        }

        BehaviorTracker.getInstance().track(page.getBookId(), page.getPageId(), page.getType(), 0);

        // 三方播放具有优先级
        if (mThirdPartyAudioHelper.resolveThirdPartyAudio(book, page)) {
            return;
        }

        if (PlayMode.getPlayMode() == PlayMode.MODE_ONLINE) {
            // Online mode: a FENGMIAN page reloads online finger data, other pages only select the
            // page's frames for hit testing.
            if (page.getType() == PAGE_TYPE_FENGMIAN) {
                mReadingAudioHelper.playPageReadingAudioOnline(page);
                mFingerDataHelper.loadOnlineFingerData(book, page.getPageId());
            } else {
                mReadingAudioHelper.playPageReadingAudioOnline(page);
                mFingerDataHelper.setHitFrames(page.getPageId());
            }
        } else {
            if (page.getType() == PAGE_TYPE_FENGMIAN && book != null) {
                mVTBaseSDKMgr.getBookInfo(book.getSecurityId(), this);
            } else {
                mFingerDataHelper.setHitFrames(page.getPageId());
                mReadingAudioHelper.playPageReadingAudioLocal(mContext, page.getBookId(), page.getPageId(), page.getType());
            }
        }

    }

    @Override
    public void onFingerDetectSuccess(Point2f[] absolutePts, Point2f[] relativePts) {
        // Only the first relative point is hit-tested, against frames of mCurPageId.
        if (relativePts == null || relativePts.length == 0) {
            return;
        }
        LogUtils.i(TAG, "absolutePoints[0]=" + absolutePts[0] + "");
        LogUtils.i(TAG, "relativePoints[0]=" + relativePts[0] + "");

        //get hit frames
        BookFingerData.PagesBean.FramesBean[] hitFrames = mFingerDataHelper.getHitFrames(relativePts[0].x, relativePts[0].y, mCurPageId);

        //先交给上层拦截
        boolean isIntercepted = false;
        // The listener gets matching arrays of frame index and extra data, or nulls when no frames
        // were returned; a true return stops further handling.
        if (mFingerDetectListener != null) {
            if (hitFrames == null) {
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePts, relativePts, null, null);
            } else {
                int[] frameIndexes = new int[hitFrames.length];
                String[] extraDatas = new String[hitFrames.length];
                for (int i = 0; i < hitFrames.length; i++) {
                    frameIndexes[i] = hitFrames[i].getIndex();
                    extraDatas[i] = hitFrames[i].getExtraData();
                }
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePts, relativePts, frameIndexes, extraDatas);
            }
        }
        if (isIntercepted) {
            return;
        }

        // The listener above still saw the hit; only the built-in audio is held back during
        // downloads or when finger reading is disabled in VTBRConfigure.
        if (mIsDownloading){
            return;
        }
        if (!VTBRConfigure.isFingerDdEnable()){
            return;// 关闭点读
        }

        //play audio
        if (hitFrames != null && hitFrames.length > 0) {
            // Only the first hit frame plays; an empty array plays the no-hot-zone effect and null
            // plays nothing.
            mFingerAudioHelper.playBookFingerAudio(mContext, mCurBookId, hitFrames[0]);
        } else if (hitFrames != null) {
            mFingerAudioHelper.playFingerEffect(BookFingerAudioWrapper.TYPE_EFFECT_NONE_HOT_ZONE);//没有配置frame
        }
    }

    /**
     * Not gated by canRecognize, so failures reach the listener even after stopRecognize.
     */
    @Override
    public void onFingerDetectFail(int errorCode, String msg) {
        LogUtils.d(TAG, "code: " + errorCode + "\tmsg:" + msg);
        if (mFingerDetectListener != null) {
            mFingerDetectListener.onFingerDetectFail(errorCode, msg);
        }
    }

    @Override
    public void onGetBookFail(int code, String msg) {
        if (!canRecognize) {
            return;
        }
        if (mRecognizeListener != null) {
            mRecognizeListener.onGetBookInfoFail(code, msg);
        }
    }

    @Override
    public void onGetBookSuccess(BookInfoEntity bookInfo) {
        if (!canRecognize) {
            return;
        }
        if (bookInfo == null) {
            return;
        }
        LogUtils.i(TAG, "bookInfo=" + bookInfo.getBookId() + ", " + bookInfo.getName());

        // Finger data loads for the current ids before the update check, whether or not a download
        // follows.
        mFingerDataHelper.loadLocalFingerData(mContext, mCurBookId, mCurPageId);

        /**
         * 判断是否需要更新本地音频资源文件
         */
        boolean isUpdating = LocalBookDataHelper.checkBookAudioResUpdatable(mContext, bookInfo.getBookId(), bookInfo.getTimestamp());
        //上层获取书籍信息
        boolean isIntercepted = false;
        // isUpdating goes to the listener; intercepting stops both local playback and any
        // download.
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onGetBookInfoSuccess(bookInfo, isUpdating);
        }
        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        //上层拦截书籍信息
        if (isIntercepted) {
            return;
        }
        // Resources up to date: page audio plays for the stored current book, page and type.
        if (!isUpdating) {
            LogUtils.d(TAG, "book[" + bookInfo.getBookId() + "] don't need download");
            mReadingAudioHelper.playPageReadingAudioLocal(mContext, mCurBookId, mCurPageId, mCurPageType);
            return;
        }
        // A task already queued for this book id is not started again.
        if (mVTDownloadMgr.hasCurrentTask(bookInfo.getBookId())) {//是否还在下载任务队列
            LogUtils.w(TAG, "download task[" + bookInfo.getBookId() + "] has exist.");
            return;
        }

        String cachePath = PathUtils.getAppFilesDirPath(mContext);
        // When the cache is full, entries sorted ascending by time are cut by integer half: 5
        // entries delete the first 2, and 1 entry deletes none.
        if (StorageUtils.isCacheFull(cachePath)) {
            LogUtils.w(TAG, "No enough storage");
            List<File> sortDir = FileUtils.sortByTimeAscend(cachePath);
            if (sortDir != null && !sortDir.isEmpty()) {
                int size = sortDir.size() / 2;//timeAscend
                for (int i = 0; i < size; i++) {
                    File file = sortDir.get(i);
                    LogUtils.w(TAG, "deleteDir: " + file.getAbsolutePath());
                    FileUtils.deleteDir(file);
                }
            }
        }
        LogUtils.d(TAG, "url=" + bookInfo.getResourceDownloadURL());
        // Download callbacks come back to mDownloadCallback with this book id, which isForeground
        // compares with mCurBookId.
        mVTDownloadMgr.startDownload(bookInfo.getResourceDownloadURL(), DownloadMgr.TAG_FW,
                PathUtils.getDownloadDirPath(mContext), bookInfo.getBookId());
    }

    /**
     * True when a download's id matches the book currently recognized.
     */
    private boolean isForeground(int id) {
        return id == mCurBookId;
    }

    /**
     * Online mode always reports resources present; local mode does so when the book's audio JSON
     * loads.
     */
    public boolean checkBookResExists(int bookId) {
        if (PlayMode.getPlayMode() == PlayMode.MODE_ONLINE) {
            return true;
        }
        return LocalBookDataHelper.loadBookAudioJson(mContext, bookId) != null;
    }

    /**
     * Goes through the same book-info path, so a download starts only if resources need updating
     * and the listener does not intercept; playback there uses the current ids.
     */
    public void downloadBookRes(String securityId) {
        mVTBaseSDKMgr.getBookInfo(securityId, this);
    }

    /**
     * Returns false only when recognition is off; otherwise local page audio is requested for the
     * given ids without touching the current ones.
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        if (!canRecognize) {
            return false;
        }
        mReadingAudioHelper.playPageReadingAudioLocal(mContext, bookId, pageId, pageType);
        return true;
    }
}
