/*
 * Tracks reading of picture books page by page and uploads per-book reading records through
 * VTBaseSDKManagerExt. Callers report each recognized page with track, and audio start and stop
 * with startPageAudio and stopPageAudio. A singleton owns a background HandlerThread whose handler
 * runs a one-second tick loop for the current page, adding dwell counts, audio read time and valid
 * reads to PageInfo records grouped under BookPageReadInfo. Public mutators lock the instance, and
 * the tick loop takes the same lock when it consumes the audio-stop flag. Uploads are queued as
 * Gson JSON snapshots, rebuilt into the server payload on the worker thread, and retried five
 * seconds after each failure.
 */
package com.dravaren.vtbrsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于VTBaseSDK的用户行为上报监控接入类
 */
public class BehaviorTracker {

    private static final String TAG = "BehaviorTracker";
    private static BehaviorTracker instance;
    private HandlerThread mHandlerThread;
    private Handler workHandler = null;
    /**
     * IDLE, STARTAUDIO and STOPAUDIO are bit flags combined in STATE. Both audio bits can be set
     * together, giving 3.
     */
    private static final int IDLE = 0;
    private static final int STARTAUDIO = 1;
    private static final int STOPAUDIO = 2;
    /**
     * Message codes for workHandler. ALLPAGES is also passed to uploadData as a pageType to force
     * an upload without the cover-page condition.
     */
    private static final int UPLOADDATA = 1000;
    private static final int PAGETIMELOOP = 1001;
    private static final int PAGETIMELOOPSTART = 1002;
    private static final int ALLPAGES = 1003;
    private static final int UPLOADFAILED = 1004;

    //    总秒数
    private int secondcounts = 0;
    /**
     * Reset to IDLE by stopTimer on every page change. STARTAUDIO stays set until then; STOPAUDIO
     * is cleared by the next tick.
     */
    private int STATE = IDLE;

    // 绘本封面
    private static final int PAGE_TYPE_FENGMIAN = 1;
    // 绘本封底
    private static final int PAGE_TYPE_FENGDI = 8;
    // 绘本正文
    private static final int PAGE_TYPE_ZHENGWEN = 5;

    // 页面读取时长大于该数值才认为有效读取
    private static final int VALIDPAGEREADTIME = 5;

    /**
     * Previous book id, compared in getCurrentBookInfo to detect a book change and restamp the
     * recognition time.
     */
    private int mBookId;
    /**
     * -1 means no page is active. track ignores a call whose pageId equals this value.
     */
    private int mCurrentPage;
    /**
     * -1 until the first page is tracked. While -1, a cover page does not trigger an upload.
     */
    private int mCurrentBook;

    /**
     * Book records keyed by the book id as a string. Cleared whenever a cover page is passed to
     * uploadData.
     */
    private HashMap<String, BookPageReadInfo> bookInfo;
    private BookPageReadInfo bookPageReadInfo;
    /**
     * Record of the active page, mutated by the tick loop on the worker thread.
     */
    private PageInfo pageInfo;

    private BehaviorTracker() {
//开启一个工作HandlerThread，不要占用主线程资源
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        // Bound to the worker looper, so all messages, including the tick loop and uploads, are
        // handled one at a time off the main thread.
        workHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPLOADDATA:
                        // msg.obj is the Gson JSON string queued by uploadData.
                        jsonDataToServer(msg.obj);
                        break;
                    case UPLOADFAILED:
                        LogUtils.e(TAG, "上传失败，5s重新上传");
                        jsonDataToServer(msg.obj);
                        break;
                    case PAGETIMELOOP:
                        // Seconds since PAGETIMELOOPSTART reset the counter for this page.
                        secondcounts++;
                        // Equality makes this fire once per page visit, exactly at the fifth tick.
                        if (secondcounts == VALIDPAGEREADTIME) {
                            pageCountAdd();
                        }
                        // Read time grows only while audio has started; stopTimer clears the flag
                        // on the next page change.
                        if ((STATE & STARTAUDIO) != 0) {
                            pageInfo.setReadTime(pageInfo.getReadTime() + 1);
                        }
                        // Locked because stopPageAudio sets the flag from caller threads.
                        synchronized (BehaviorTracker.this) {
                            if ((STATE & STOPAUDIO) != 0) {
                                // The bit is known to be set here, so subtracting it clears it.
                                STATE -= STOPAUDIO;
                                LogUtils.e(TAG, "音频时长 = " + secondcounts);
                                // Only the first stop is kept. For example, audio stopping after
                                // 12 ticks records audioTime 12.
                                if (pageInfo.getAudioTime() <= 0) {
                                    pageInfo.setAudioTime(secondcounts);
                                }
                            }
                        }
                        // Ends the loop and uploads the book 30 seconds after the audio length.
                        // With audioTime 12, this happens at tick 42.
                        if (pageInfo.getAudioTime() > 0 && secondcounts == pageInfo.getAudioTime() + 30) {
                            uploadData(ALLPAGES);
                            LogUtils.e(TAG, "超时上传");
                        } else if (pageInfo.getAudioTime() == 0 && !VTAudioCtrl.getInstance().isVoicePlaying() && secondcounts > 50) {
                            return;
                        } else if (STATE == IDLE && secondcounts >= 30) {
                            // 空闲超时，停止计时
                        } else {
                            // Any other case schedules the next tick, so the loop continues one
                            // second at a time.
                            sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        }
                        break;
                    case PAGETIMELOOPSTART:
                        // Counter reset is done on the worker thread so it is ordered with the
                        // following ticks.
                        secondcounts = 0;
                        sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        break;
                    default:
                        break;
                }
            }
        };

        bookInfo = new HashMap<>();
        mCurrentBook = -1;
        mCurrentPage = -1;
    }

    /**
     * Lazily creates the single instance, and with it the worker thread. The lock keeps concurrent
     * first calls from creating two.
     */
    public synchronized static BehaviorTracker getInstance() {
        if (instance == null) {
            instance = new BehaviorTracker();
        }
        return instance;
    }

    /***
     * 终止埋点采集
     */
    public synchronized void stopTrack() {
        // Resetting mCurrentPage lets a later track of the same page start timing again.
        stopTimer();
        mCurrentPage = -1;
    }

    /**
     * 埋点记录
     */

    public synchronized void track(int bookId, int pageId, int pageType, int watchingFlag) {
        if (bookInfo == null) {
            bookInfo = new HashMap<>();
        }
        // A repeated report of the active page leaves its running timer untouched.
        if (pageId == mCurrentPage) {
            return;
        }
        stopTimer();
        LogUtils.e(TAG, "pageId = " + pageId);
        LogUtils.e(TAG, "书本信息" + " = " + new Gson().toJson(bookInfo));

        bookCountAdd();
        uploadData(pageType);
        getCurrentBookInfo(bookId, pageId, pageType);
        sendMessage(PAGETIMELOOPSTART, 0, null);
    }

    /**
     * 开始绘本音频播放 00 01
     */
    public synchronized void startPageAudio(int pageID) {
        // Adds the bit only when absent, so the addition behaves as setting it.
        if ((STATE & STARTAUDIO) == 0) {
            LogUtils.e(TAG, "音频开始");
            STATE += STARTAUDIO;
        }
    }

    /**
     * 停止绘本音频播放 0010
     */
    public synchronized void stopPageAudio(int pageID) {
        // Consumed by the next tick, which records audioTime from the current secondcounts.
        STATE |= STOPAUDIO;
        LogUtils.e(TAG, "音频结束");
    }

    /**
     * quitSafely lets already due messages finish. Clearing instance makes the next getInstance
     * build a new tracker and thread.
     */
    public void destory() {
        mHandlerThread.quitSafely();
        bookInfo.clear();
        instance = null;
    }

    /**
     * Called from the tick loop. The page-id check keeps a stale tick from counting a page the
     * caller has already left.
     */
    private synchronized void pageCountAdd() {
        if (pageInfo.getPageId() == mCurrentPage) {
            // Only body pages raise pagesHasRead, and only on their first valid read, so it counts
            // distinct body pages.
            if (pageInfo.getPageType() == PAGE_TYPE_ZHENGWEN && pageInfo.getReadCounts() == 0) {
                bookPageReadInfo.setPagesHasRead(bookPageReadInfo.getPagesHasRead() + 1);
            }
            pageInfo.setReadCounts(pageInfo.getReadCounts() + 1);
        }
    }


    /**
     * Finds or creates the book and page records, then makes them current.
     */
    private void getCurrentBookInfo(int bookId, int pageId, int pageType) {
        String id = String.valueOf(bookId);
        if (!bookInfo.containsKey(id)) {
            BookPageReadInfo info = new BookPageReadInfo();
            info.setBookId(bookId);
            bookInfo.put(id, info);
        }
        bookPageReadInfo = bookInfo.get(id);
        // A cover page or a different book id restamps the recognition time. For example, moving
        // from book 7 to book 9 stamps book 9 now.
        if (pageType == PAGE_TYPE_FENGMIAN || mBookId != bookId) {
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());
        }
        mBookId = bookId;
        if (bookPageReadInfo != null && bookPageReadInfo.getRecognTimeStamp() <= 0) {
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());
        }

        String pageIdTemp = String.valueOf(pageId);
        // Page records are keyed by page id as a string. pageType is fixed by the first report of
        // that page.
        if (!bookPageReadInfo.getPageInfo().containsKey(pageIdTemp)) {
            PageInfo info1 = new PageInfo();
            info1.setPageId(pageId);
            info1.setPageType(pageType);
            bookPageReadInfo.getPageInfo().put(pageIdTemp, info1);
        }
        pageInfo = bookPageReadInfo.getPageInfo().get(pageIdTemp);
        mCurrentBook = bookId;
        mCurrentPage = pageId;
    }

    /**
     * While exactly three distinct body pages are read, the book is marked read once (readCounts
     * 1). The first time this happens, it forces an ALLPAGES upload.
     */
    private void bookCountAdd() {
        if (bookPageReadInfo == null) {
            return;
        }
        if (bookPageReadInfo.getPagesHasRead() == 3) {
            if (bookPageReadInfo.getReadCounts() != 1) {
                uploadData(ALLPAGES);
            }
            bookPageReadInfo.setReadCounts(1);
        }
    }

    private boolean hasBookReadFinish() {
        return bookPageReadInfo.getReadCounts() == 1 && bookPageReadInfo.getPageSize() == bookPageReadInfo.getPagesHasRead();
    }

    private long bookReadTime(Object obj) {
        HashMap<String, BookPageReadInfo> bookInfo_temp = (HashMap<String, BookPageReadInfo>) obj;
        long totalBookTime = 0;

        Iterator<String> iterator = bookInfo_temp.keySet().iterator();
        while (iterator.hasNext()) {
            BookPageReadInfo info = bookInfo_temp.get(String.valueOf(iterator.next().toString()));
            Collection<PageInfo> in = info.getPageInfo().values();
            for (PageInfo pageInfo : in) {
                if (pageInfo.getPageType() == PAGE_TYPE_FENGMIAN || pageInfo.getPageType() == PAGE_TYPE_ZHENGWEN) {
                    totalBookTime = totalBookTime + pageInfo.getReadTime();
                }
            }
            LogUtils.e(TAG, "totalBookTime = " + totalBookTime);
        }
        return totalBookTime;
    }

    /**
     * Messages come from the Message pool. A delay of 0 or less sends immediately.
     */
    private void sendMessage(int command, long delay, Object obj) {
        Message message = Message.obtain();
        message.what = command;
        message.obj = obj;
        if (delay > 0) {
            workHandler.sendMessageDelayed(message, delay);
        } else {
            workHandler.sendMessage(message);
        }
    }

    /**
     * Removes only the timer messages, so queued uploads and retries still run.
     */
    private void stopTimer() {
        workHandler.removeMessages(PAGETIMELOOPSTART);
        workHandler.removeMessages(PAGETIMELOOP);
        STATE = IDLE;
    }

    /**
     * Uploads when a cover page arrives after some book was tracked, or when ALLPAGES is forced,
     * and only once at least three body pages are read. Serializing to a string snapshots the
     * record, so later ticks do not change the queued data.
     */
    private synchronized void uploadData(int pageType) {
        if ((mCurrentBook != -1 && pageType == PAGE_TYPE_FENGMIAN) || pageType == ALLPAGES) {
            if (!bookInfo.isEmpty() && bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
                sendMessage(UPLOADDATA, 0, new Gson().toJson(bookPageReadInfo));
            }
        }
        if (pageType == PAGE_TYPE_FENGMIAN) {
            // Drops all book records at a cover page. The current record object stays referenced
            // until getCurrentBookInfo replaces it.
            bookInfo.clear();
        }
    }


    /**
     * Manual flush of the current book with the same three-page threshold and no page-type gate.
     */
    public void uploadData() {
        if (bookInfo != null && !bookInfo.isEmpty() && bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
            sendMessage(UPLOADDATA, 0, new Gson().toJson(bookPageReadInfo));
        }
    }

    private void jsonDataToServer(Object object) {
        // Runs on the worker thread. Each failure re-queues the same JSON as UPLOADFAILED after
        // 5000 ms, which tries again.
        VTBaseSDKManagerExt.getInstance().uploadReadRecord(getTrackJsonData(object), new UploadReadRecordCallback() {
            @Override
            public void onUploadReadRecordSuccess() {
            }

            @Override
            public void onUploadReadRecordFail(int errorCode, String errorMsg) {
                LogUtils.e(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                sendMessage(UPLOADFAILED, 5000, object);
            }
        });
    }

    private String getTrackJsonData(Object object) {
        // Parses the Gson snapshot back into a record, then builds the payload with org.json:
        // bookId, recognTimeStamp and one entry per page. A JSONException is logged and whatever
        // was built so far is returned.
        BookPageReadInfo bookTemp = new Gson().fromJson(object.toString(), BookPageReadInfo.class);

        JSONObject paramObj = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            paramObj.put("bookId", bookTemp.getBookId());
            paramObj.put("recognTimeStamp", bookTemp.getRecognTimeStamp());
            Collection<PageInfo> in = bookTemp.getPageInfo().values();
            for (PageInfo info : in) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("pageId", info.getPageId());
                jsonObj.put("pageType", info.getPageType());
                JSONObject readInfo = new JSONObject();
                readInfo.put("readCounts", info.getReadCounts());
                readInfo.put("readTime", info.getReadTime());
                // realreadTotalTime carries the same value as readTime.
                readInfo.put("realreadTotalTime", info.getReadTime());
                jsonObj.put("readInfo", readInfo);
                arr.put(jsonObj);
            }
            paramObj.put("pagesReadInfoArray", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj.toString();
    }

    /**
     * Per-book aggregate. pagesHasRead counts distinct body pages read for at least five seconds,
     * readCounts becomes 1 once three are read, and pageInfo maps a page id string to its record.
     */
    public class BookPageReadInfo {
        private int bookId;
        private int readCounts;
        private long readTime;
        private long recognTimeStamp;
        private int pagesHasRead;
        private int pageSize;
        private HashMap<String, PageInfo> pageInfo = new HashMap<>();

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getReadCounts() {
            return readCounts;
        }

        public void setReadCounts(int readCounts) {
            this.readCounts = readCounts;
        }

        public long getReadTime() {
            return readTime;
        }

        public void setReadTime(long readTime) {
            this.readTime = readTime;
        }

        public int getPagesHasRead() {
            return pagesHasRead;
        }

        public void setPagesHasRead(int pagesHasRead) {
            this.pagesHasRead = pagesHasRead;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public HashMap<String, PageInfo> getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(HashMap<String, PageInfo> pageInfo) {
            this.pageInfo = pageInfo;
        }


        public long getRecognTimeStamp() {
            return recognTimeStamp;
        }

        public void setRecognTimeStamp(long recognTimeStamp) {
            this.recognTimeStamp = recognTimeStamp;
        }
    }

    /**
     * Per-page counters in seconds: readTime accrues while audio has started, readCounts counts
     * visits lasting at least five seconds, and audioTime is the tick count when audio first
     * stopped.
     */
    public class PageInfo {
        private int pageId = 0;
        private int readTime = 0;
        private int readCounts = 0;
        private int pageType = 0;
        private int audioTime = 0;

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getPageId() {
            return this.pageId;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public int getPageType() {
            return this.pageType;
        }

        public void setReadCounts(int readCounts) {
            this.readCounts = readCounts;
        }

        public int getReadCounts() {
            return this.readCounts;
        }

        public void setReadTime(int readTime) {
            this.readTime = readTime;
        }

        public int getReadTime() {
            return this.readTime;
        }

        public int getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(int audioTime) {
            this.audioTime = audioTime;
        }
    }

}
