/*
 * Handles finger-pointing reading on a book page. It loads a per-book JSON of frames (hot zones
 * with shapes and audio), finds which frames a touch point hits, and plays a short system effect
 * followed by the frame's audio. checkFingerAudioResUpdatable or loadFingerAudioConfig must
 * succeed first to fill mFingerAudios and mBookResPath; preparePlay then returns the hit frames,
 * and playFingerAudio plays one of them. After init registers the instance with VTAudioCtrl, the
 * frame audio normally starts in onAudioComplete once the hot-zone effect ends, or at once when
 * the effect is skipped. mCurFrameData carries the chosen frame between these calls.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.model.audio.FingerAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.util.List;

@Deprecated
class FingerAudioWrapper implements IAudioStateListener {
    private static final String TAG = FingerAudioWrapper.class.getSimpleName();

    /**
     * Given to the hot-zone effect as its id, so onAudioComplete can tell that effect's completion
     * apart from other system audio.
     */
    private static final int ID_SYS_EF_HOTZONE_FINGER_AUDIO = 65537;

    private Context mContext;
    private Handler mHandler;

    static final int TYPE_EFFECT_HOT_ZONE = 1;//热区指读
    static final int TYPE_EFFECT_NONE_HOT_ZONE = 2;//非热区指读

    /**
     * Replaced on each successful config load and compared with the server timestamp to decide
     * whether an update is needed.
     */
    private long mCurResTimeStamp = 0; // 当前已更新的资源时间戳，用于判断资源是否更新
    private int mCurBookId;// 当前正在操作的book id（绘本）
    /**
     * Rebuilt from scratch on each successful load, so it only ever holds frames of the book in
     * mCurBookId.
     */
    private SparseArray<List<FingerAudioBean.PagesBean.FramesBean>> mFingerAudios; // 摄像头在page中点读/指读的frames
    private String mBookResPath; // 当前绘本的资源文件本地路径

    /**
     * The frame last accepted by playFingerAudio. It is read when the hot-zone effect completes,
     * and it is used to ignore a repeat tap on a frame that is still playing.
     */
    private FingerAudioBean.PagesBean.FramesBean mCurFrameData;
    private long mLastFingerEffectTick = 0; // 用于控制指读音效播放间隔

    //保存指读热区音频数据
    public static final AudioItem SYS_FINGER_HOTZONE_EF = new AudioItem.Builder()
            .setUrl("sys_finger_hotzone_ef" + ".mp3")
            .setPriority(600)
            .setId(ID_SYS_EF_HOTZONE_FINGER_AUDIO)
            .build();
    //保存指读非热区音频数据
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder()
            .setUrl("sys_finger_nonehotzone_ef" + ".mp3")
            .setType(3)
            .setPriority(600)
            .build();

    FingerAudioWrapper(Context ctx) {
        mContext = ctx;
        // new Handler() binds to the Looper of the constructing thread, so the object must be
        // built on a thread that has a Looper.
        mHandler = new Handler();
    }

    //注册音频播放状态回调
    void init() {
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    /**
     * 检查绘本是否有新的指读音频文件
     *
     * @param bookInfo 检查的本地和服务器时间戳资源的实体
     * @return true - 有新的音频资源, false - 没有
     */
    boolean checkFingerAudioResUpdatable(BookInfoEntity bookInfo) {

        // Answers true (update needed) when the book path is null, when unzip.txt is absent, or
        // when the config fails to load. Only when all of these succeed does the timestamp
        // comparison decide. Loading the config here also replaces the current book state as a
        // side effect.
        int bookId = bookInfo.getBookId();
        String booksPath = PathUtils.getBookFilesPath(mContext, bookId);
        // 读取绘本路径
        if (booksPath != null) {
            //判断该路径下 unzip.txt 文件是否存在
            File f = new File(booksPath, "unzip.txt");
            if (!f.exists()) {
                return true;
            } else {
                //根据对应的配置文件路径加载对应的配置信息
                if (loadFingerAudioConfig(bookId)) {
                    LogUtils.i(TAG, "serverTimestamp=" + bookInfo.getTimestamp() + ", localTimestamp=" + mCurResTimeStamp);
                    return checkTimeStamp(bookInfo.getTimestamp(), mCurResTimeStamp);
                }
            }
        }

        return true;
    }

    /**
     * 从本地文件中加载配置信息
     *
     * @param bookId 正在操作的绘本Id
     * @return 是否加载成功
     */
    boolean loadFingerAudioConfig(int bookId){
        // A null path, a missing file, a parse exception or a null parse result all return false
        // and leave the previous book's state untouched.
        String jsonPath = PathUtils.getFingerAudioConfigPath(mContext, bookId);
        if (jsonPath == null) {
            return false;
        }
        File f = new File(jsonPath);
        if (!f.exists()) {
            return false;
        }

        LogUtils.d(TAG, "finger json path: " + f.getAbsolutePath());
        FingerAudioBean faud = null;
        try (JsonReader reader = new JsonReader(new FileReader(f))) {
            Gson gson = new Gson();
            faud = gson.fromJson(reader, FingerAudioBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "exception: " + e.getMessage());
            return false;
        }

        if (faud != null) {
            // 更新当前正在处理的书籍id和资源时间戳
            mCurBookId = bookId;
            mBookResPath = PathUtils.getBookFilesPath(mContext, bookId);
            mCurResTimeStamp = faud.getTimestamp();

            List<FingerAudioBean.PagesBean> pages = faud.getPages();
            mFingerAudios = new SparseArray<>();
            for(FingerAudioBean.PagesBean page : pages) {
                mFingerAudios.put(page.getPageId(), page.getFrames());
            }
        }

        return faud != null;
    }

    //根据点，得到点所对应要热区帧
    FingerAudioBean.PagesBean.FramesBean[] preparePlay(float x, float y, int pageId) {

        //配置信息未加载的情况下，不执行
        LogUtils.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        // Returns null when no config is loaded or the page has no frames. When the page's shapes
        // cannot be built it returns an empty array instead, because getAvailableFDFrameIDs
        // answers empty rather than null.
        if (mFingerAudios == null) {
            return null;
        }

        List<FingerAudioBean.PagesBean.FramesBean> frda = mFingerAudios.get(pageId);
        if (frda == null) {
            return null;
        }

        PointFrame aimFrame = getPointFrame(frda);

        int[] index = getAvailableFDFrameIDs(aimFrame, x, y);

        if (index == null) {
            return null;
        }

        LogUtils.d(TAG, "index.length=" + index.length);
        FingerAudioBean.PagesBean.FramesBean[] frames = new FingerAudioBean.PagesBean.FramesBean[index.length];
        for (int i = 0; i < index.length; i++) {
            // The SDK's indexes are positions in frda, since the shapes were built in list order.
            // setIndex writes that position onto the frame bean held in mFingerAudios.
            frames[i] = frda.get(index[i]);
            frames[i].setIndex(index[i]);
        }

        return frames;
    }

    /**
     * Flattens each frame's polygon points into x,y pairs in list order, next to its shape type.
     * For example, points (1,2),(3,4),(5,6) become [1,2,3,4,5,6]. A single frame without a
     * position or shape makes the whole result null, so no frame on that page can be hit.
     */
    private PointFrame getPointFrame(List<FingerAudioBean.PagesBean.FramesBean> frda){
        if(frda == null || frda.size() == 0){
            return null;
        }

        PointFrame aimFrame = new PointFrame();

        float[][] shapes = new float[frda.size()][];
        int[] type = new int[frda.size()];
        for (int i = 0; i < frda.size(); i++) {
            FingerAudioBean.PagesBean.FramesBean.PositionBean fdp = frda.get(i).getPosition();
            if (fdp == null) {
                return null;
            }

            List<FingerAudioBean.Shape> spe = fdp.getShape();
            if (spe == null || spe.size() == 0) {
                return null;
            }

            shapes[i] = new float[spe.size() * 2];
            for (int j = 0; j < spe.size(); j++) {
                shapes[i][j * 2] = spe.get(j).getX();
                shapes[i][j * 2 + 1] = spe.get(j).getY();
            }

            type[i] = fdp.getShapeType();
        }

        aimFrame.setShapes(shapes);
        aimFrame.setTypes(type);

        return aimFrame;
    }

    //得到可以用的热区
    private int[] getAvailableFDFrameIDs(PointFrame frame, float x, float y){

        int[] index = new int[0];
        if (frame == null) {
            return index;
        }

        float[][] shapes = frame.getShapes();
        if (shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return index;
        }

        // Hit testing is handed to the base SDK with the parallel shapes and types arrays and the
        // touch point; the result is the set of frame positions containing the point.
        return VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(shapes,
                frame.getTypes(),x, y);
    }
    //点读指令执行  加一些控制逻辑，Truly是真正的播放某个音频的方法
    void playFingerAudio(FingerAudioBean.PagesBean.FramesBean frameData) {
        if (frameData == null) {
            return;
        }

        LogUtils.d(TAG, "frameId=" + frameData.getFrameId());
        // A frame id of -1 is ignored.
        if (frameData.getFrameId() == -1) {
            return;
        }

        // 同一热区的指读音频正在播放时，不重复触发
        if (VTAudioCtrl.getInstance().isVoicePlaying() && VTAudioCtrl.getInstance().getCurrentVoiceType() == VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO) {
            if (mCurFrameData != null && mCurFrameData.getFrameId() == frameData.getFrameId()) {
                return;
            }
        }

        // Must be set before the effect starts, because onAudioComplete reads it to play this
        // frame's audio.
        mCurFrameData = frameData;

        // When the effect is not played (throttled or asset missing), the frame audio plays
        // directly instead of waiting for the effect to complete.
        if (!playFingerEffect(TYPE_EFFECT_HOT_ZONE)) {
            playFingerAudioTruly(frameData.getAudios());
        }

    }

    //播放指读音效
    boolean playFingerEffect(int type) {

        // A one-second throttle: an effect at t=0 ms blocks calls at t=400 ms, while a call at
        // t=1200 ms passes.
        if (System.currentTimeMillis() - mLastFingerEffectTick < 1000) {
            // protect effect int last 1s
            return false;
        }
        // The tick is stamped before the asset check, so a call whose asset is missing still
        // starts a new one-second window.
        mLastFingerEffectTick = System.currentTimeMillis();

        if (type == TYPE_EFFECT_HOT_ZONE) {
            AudioItem ef = SYS_FINGER_HOTZONE_EF;
            if (!AssetsUtils.isFileExist(ef.getUrl())) {
                return false;
            }
            VTAudioCtrl.getInstance().playSysAudio(ef);
        } else if (type == TYPE_EFFECT_NONE_HOT_ZONE) {
            AudioItem ef = SYS_FINGER_NONEHOTZONE_EF;
            if (!AssetsUtils.isFileExist(ef.getUrl())) {
                return false;
            }
            VTAudioCtrl.getInstance().playSysAudio(ef);
        }

        return true;
    }

    /**
     * Builds a finger-type PageAudio from the frame's three lists, resolving each file name
     * against mBookResPath with source type 2. A null list leaves its array unset, and items keep
     * the order given in the config.
     */
    private void playFingerAudioTruly(FingerAudioBean.PagesBean.FramesBean.AudiosBean audio) {
        if (audio == null) {
            return;
        }

        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO;
        pageAudio.priority = 600;

        // 添加指读背景音频
        List<VTAudioBean> audioBeanList;
        audioBeanList = audio.getBgMusic();
        if (audioBeanList != null) {
            AudioItem[] tmpItems = new AudioItem[audioBeanList.size()];
            AudioItem.Builder builer;
            for (int i = 0; i < audioBeanList.size(); i++) {
                VTAudioBean ab = audioBeanList.get(i);
                builer = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + ab.getFileName());
                // Only background music can loop, and only when the bean's loop flag is 1.
                tmpItems[i] = builer.setLoop(ab.getLoop() == 1)
                        .setStartTime(ab.getStartAt())
                        .setSrcType(2)
                        .build();
            }

            pageAudio.bgmItems = tmpItems;
        }

        // 添加背景音效
        audioBeanList = audio.getEffectSound();
        if (audioBeanList != null) {
            AudioItem[] tmpItems = new AudioItem[audioBeanList.size()];
            AudioItem.Builder builer;
            for (int i = 0; i < audioBeanList.size(); i++) {
                VTAudioBean ab = audioBeanList.get(i);
                builer = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + ab.getFileName());
                tmpItems[i] = builer.setStartTime(ab.getStartAt())
                        .setSrcType(2)
                        .build();
            }

            pageAudio.effectItems = tmpItems;
        }

        // 添加人声（包括文本）
        audioBeanList = audio.getVoice();
        if (audioBeanList != null) {
            AudioItem[] tmpItems = new AudioItem[audioBeanList.size()];
            AudioItem.Builder builer;
            for (int i = 0; i < audioBeanList.size(); i++) {
                VTAudioBean ab = audioBeanList.get(i);
                builer = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + ab.getFileName());

                // Voice items are the only ones given a priority of their own, 600.
                tmpItems[i] = builer.setStartTime(ab.getStartAt())
                        .setPriority(600)
                        .setSrcType(2)
                        .build();
            }

            pageAudio.voiceItems = tmpItems;
        }

        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }
    //播放音频之后的回调函数。
    @Override
    public void onAudioComplete(int type, int id) {
        // Only completion of the hot-zone effect, matched by both type and id, chains into the
        // frame audio. The non-hot-zone effect has no id set, so its completion triggers nothing.
        if (type == VTAudioCtrl.TYPE_SYS_AUDIO
                && id == SYS_FINGER_HOTZONE_EF.getId()) {
            //在指读特效播放后再播放指读语音
            playFingerAudioTruly(mCurFrameData.getAudios());
        }
    }

    @Override
    public void onAudioStart(int type, int id) {

    }

    //比较是否需要更新资源
    private boolean checkTimeStamp(long serverTimestamp, long localTimestamp){
        // The comparison is strict, so equal timestamps mean no update; server 5 against local 3
        // answers true.
        return serverTimestamp > localTimestamp;
    }

    /**
     * Holds shapes[i] and types[i] for frame i of a page as parallel arrays, the form the base
     * SDK's hit test takes.
     */
    private class PointFrame {
        private float[][] shapes;
        private int[] types;

        public float[][] getShapes() {
            return shapes;
        }

        public void setShapes(float[][] shapes) {
            this.shapes = shapes;
        }

        public int[] getTypes() {
            return types;
        }

        public void setTypes(int[] types) {
            this.types = types;
        }
    }
}
