/*
 * Keeps finger-reading frame data for one book, keyed by page id, and turns a page's frames into
 * hot-spot shapes for the base SDK's locator. Frames come either from the book's local finger JSON
 * or, asynchronously, from the cloud service. Both paths clear and refill the same SparseArray,
 * then register the requested page through setHitFrames. A later getHitFrames call asks the SDK
 * what lies at a point, using the current detectMode and threshold. The returned indexes are read
 * as positions in that page's frame list, which is the order setHitFrames registers shapes in.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.List;

public class FingerDataHelper {
    private static final String TAG = FingerDataHelper.class.getSimpleName();

    private int detectMode;      //检测模式，默认垂直方向近邻
    private float thre;                //允许偏离点击中心的阈值

    /**
     * Frames of every page of the last loaded book, keyed by page id. Null until the first
     * successful load, then cleared and refilled, not replaced, on later loads.
     */
    private SparseArray<List<BookFingerData.PagesBean.FramesBean>> mFingerFrames;

    /**
     * detectRatio is stored as the hit threshold. detectMode is expected to be a FingerDetectMode
     * code.
     */
    public FingerDataHelper(int detectMode, float detectRatio){
        this.detectMode = detectMode;
        this.thre = detectRatio;
    }

    public FingerDataHelper(){
        this.detectMode = FingerDetectMode.NearByVertical.getCode();
        this.thre = 0.01f;
    }

    public void setThre(float thre) {
        this.thre = thre;
    }

    public void setDetectMode(int detectMode) {
        this.detectMode = detectMode;
    }

    /**
     * Reads the book's finger JSON synchronously and returns false when loadBookFingerJson yields
     * null, for example because the path is unknown or the file can't be read.
     */
    public boolean loadLocalFingerData(Context ctx, int bookId, int pageId) {
        BookFingerData data = LocalBookDataHelper.loadBookFingerJson(ctx, bookId);
        return loadFingerFrames(data, pageId);
    }

    /**
     * Returns true as soon as the request is sent, not when data arrives. Frames are replaced and
     * the page registered only in the success callback; on failure the frames loaded earlier stay
     * in place.
     */
    boolean loadOnlineFingerData(RecognizeEntity.BrsBean.DataBean.BookBean bookBean, final int pageId) {
        if (bookBean == null) {
            return false;
        }
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        baseCloudService.getBookFingerData(bookBean.getBookId(), bookBean.getSecurityId(),
                new GetBookFingerDataCallback() {
                    @Override
                    public void onGetBookFingerDataSuccess(BookFingerData bookFingerData) {
                        loadFingerFrames(bookFingerData, pageId);
                    }

                    @Override
                    public void onGetBookFingerDataFail(int errorCode, String errorMsg) {
                        LogUtils.w(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                    }
                });
        return true;
    }

    /**
     * Rebuilds the page map from a whole book, so frames of any earlier book are dropped. If two
     * pages share an id, the later page's frames win.
     */
    private boolean loadFingerFrames(BookFingerData data, int pageId) {
        if (data == null) {
            return false;
        }
        if (mFingerFrames != null) {
            mFingerFrames.clear();
        } else {
            mFingerFrames = new SparseArray<>();
        }

        List<BookFingerData.PagesBean> pagesBeans = data.getPages();
        for (BookFingerData.PagesBean pagesBean : pagesBeans) {
            mFingerFrames.put(pagesBean.getPageId(), pagesBean.getFrames());
        }
        // Only the requested page is registered now; other pages wait in the map until
        // setHitFrames is called with their id.
        setHitFrames(pageId);

        return true;
    }

    /**
     * Returns silently when nothing is loaded, the page id is unknown, or any frame of the page
     * lacks a position or points.
     */
    public void setHitFrames(int pageId) {
        if (mFingerFrames == null) {
            return;
        }
        List<BookFingerData.PagesBean.FramesBean> frames = mFingerFrames.get(pageId);
        if (frames == null) {
            return;
        }
        PointFrame setFrame = getPointFrame(frames);
        if(setFrame == null){
            return;
        }
        float[][] shapes = setFrame.getShapes();
        if (shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return;
        }
        LogUtils.e(TAG, "setLocHotSpotshapesize = " + shapes.length + "typesize = " + setFrame.getTypes().length);
        VTBaseSDKManager.getInstance().setLocHotSpot(shapes, setFrame.getTypes());
        LogUtils.e(TAG, "setLocHotSpotEnd");
    }

    /**
     * Returns the frames at (x, y) on the page, nearest first in the neighbour modes, or null when
     * nothing is loaded or nothing is found. Each returned frame gets its list index written into
     * it through setIndex.
     */
    BookFingerData.PagesBean.FramesBean[] getHitFrames(float x, float y, int pageId) {
        LogUtils.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        if (mFingerFrames == null || mFingerFrames.size() == 0) {
            return null;
        }
        List<BookFingerData.PagesBean.FramesBean> frames = mFingerFrames.get(pageId);
        if (frames == null || frames.size() == 0) {
            return null;
        }
        getPointFrame(frames);

        // Indexes from the SDK are used directly as positions in this page's frames list, so they
        // must follow the order in which shapes were registered.
        int[] index = getAvailableFDFrameIDs(x, y);
        if (index != null && index.length != 0) {
            LogUtils.d(TAG, "index.length=" + index.length);
            BookFingerData.PagesBean.FramesBean[] ret = new BookFingerData.PagesBean.FramesBean[index.length];
            for (int i = 0; i < index.length; ++i) {
                ret[i] = frames.get(index[i]);
                ret[i].setIndex(index[i]);
            }
            return ret;
        }
        return null;
    }

    /**
     * Flattens each frame's points into an interleaved array, for example (1,2),(3,4) becomes
     * [1,2,3,4], with the frame's shape type at the same index. A single frame without a position
     * or points makes the whole result null.
     */
    private PointFrame getPointFrame(List<BookFingerData.PagesBean.FramesBean> frames){
        if (frames == null || frames.size() == 0) {
            return null;
        }
        PointFrame frame = new PointFrame();
        float[][] shapes = new float[frames.size()][];
        int[] types = new int[frames.size()];
        for (int i = 0; i < frames.size(); ++i) {
            BookFingerData.PagesBean.FramesBean.PositionBean position = frames.get(i).getPosition();

            if (position == null) {
                return null;
            }
            List<BookFingerData.Shape> shape = position.getShape();
            if (shape == null || shape.size() == 0) {
                return null;
            }

            shapes[i] = new float[shape.size() * 2];
            for (int j = 0; j < shape.size(); ++j) {
                shapes[i][j * 2] = shape.get(j).getX();
                shapes[i][j * 2 + 1] = shape.get(j).getY();
            }
            types[i] = position.getShapeType();
        }
        frame.setShapes(shapes);
        frame.setTypes(types);
        return frame;
    }

    private int[] getAvailableFDFrameIDs(PointFrame frame, float x, float y) {
        int[] index = new int[0];
        if(frame == null){
            return index;
        }
        float[][] shapes = frame.getShapes();
        if(shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return index;
        }
        return VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(shapes, frame.getTypes(), x, y);
    }

    /**
     * Returns null only when the SDK gives no result; otherwise returns either one direct-hit
     * index or the neighbour candidate ids.
     */
    private int[] getAvailableFDFrameIDs(float x, float y) {
        HitResult hitReuslt = VTBaseSDKManager.getInstance().getAvailableFDHitResult(x, y, detectMode, thre);
        if(hitReuslt == null){
            return null;
        }
        //有命中的情况直接返回命中的,不需要匹配距离
        if(hitReuslt.HitId >= 0){
            return new int[]{hitReuslt.HitId};
        }
        //判断一下如果是近邻需要排序
        if(detectMode != FingerDetectMode.Hit.getCode()){
            int hitIdseq[] = hitReuslt.HitIdseq;
            int hitInnb[] = hitReuslt.HitInnb;
            float[] dist = hitReuslt.HitNbdist;
            int n = dist.length;
            float temp1 = 0;
            int temp2 = 0;
            for (int i = 0; i < n - 1; i++){
                for(int j = 0; j < n - i - 1; j++){
                    if(dist[j] > dist[j + 1]){
                        temp1 = dist[j];
                        dist[j] = dist[j + 1];
                        dist[j + 1] = temp1;

                        if(j + 1 < hitIdseq.length){
                            temp2 = hitIdseq[j];
                            hitIdseq[j] = hitIdseq[j + 1];
                            hitIdseq[j + 1] = temp2;
                        }

                        if(j + 1 < hitInnb.length){
                            temp2 = hitInnb[j];
                            hitInnb[j] = hitInnb[j + 1];
                            hitInnb[j + 1] = temp2;
                        }

                    }
                }
            }
            for(int i=0;i<hitIdseq.length;i++)
            {
                LogUtils.d(TAG,"i："+ i +" hitIdseq = "+hitIdseq[i] + "  hitInnb = "+hitInnb[i] +"  hitNbdist = "+dist[i] + "\n" );

            }
        }

        // In Hit mode this is the candidate array exactly as the SDK returned it, unsorted.
        return hitReuslt.HitIdseq;
    }

    /**
     * Pairs the flattened shapes with their shape types; both arrays are indexed by frame
     * position.
     */
    private static class PointFrame{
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
