/*
 * Feeds camera frames to a state-detection service, which decides whether a frame is uploaded for
 * book recognition, fingertip detection or both, and sends chosen frames with string parameters to
 * the cloud service. Each cloud reply is split into a book part and a finger part. The book part
 * updates location data, the current book id, whether finger detection is allowed, and the
 * detector state. The finger part stores the fingertip as the hot spot for the next upload and
 * maps it through the location service. Detector and location calls are skipped while those
 * service fields are null, so initServices must precede init and detectFrame.
 */
package com.dravaren.basesdk.recognize;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.recognize.alg.DetectorValue;
import com.dravaren.basesdk.recognize.alg.VTStateDetector;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;
import com.dravaren.basesdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 书籍识别和指尖识别管理类
 *
 *
 */
public class RecognizeManagerImpl implements RecognizeManager {
    private static final String TAG = "b";
    private static String path = Environment.getExternalStorageDirectory().getPath();

    /**
     * Held while a frame is processed; detectFrame returns at once when it sees the lock held, so
     * that frame is dropped rather than queued.
     */
    private final ReentrantLock frameLock = new ReentrantLock();

    private IAlgStateDetectService stateDetectService;
    private IAlgLocNativeService locService;

    private BrsRecognizeCallback brsCallback;
    private FingerDetectCallback fingerDetectCallback;
    private FingerDebugCallback fingerDebugCallback;

    /**
     * Milliseconds timestamp of the latest upload that included book recognition; handleBrsResult
     * ignores book replies whose start time is earlier than this.
     */
    private long lastRecognizeTime = 0;

    /**
     * Last fingertip point from a successful finger reply, sent with every later upload; both stay
     * 0 until the first such reply.
     */
    private float hotSpotX;
    private float hotSpotY;
    /**
     * With fingerSupported, bookAllowed and the global flag, decides isFingerEnabled; the first
     * two are refreshed by init, bookAllowed by each book reply with book data.
     */
    private boolean loggedIn = true;
    private boolean fingerSupported = false;
    private boolean bookAllowed = true;
    /**
     * -1 means no book; pendingBookId of -1 means nothing is waiting to be sent.
     */
    private int currentBookId = -1;
    private int pendingBookId = -1;

    private Gson gson = new Gson();

    /**
     * Reinitialises the state detector; does nothing before initServices or after release.
     */
    @Override
    public void reset() {
        if (stateDetectService != null) {
            stateDetectService.reInit();
        }
    }

    @Override
    public void initServices() {
        stateDetectService = VTServiceManager.getService(IAlgStateDetectService.class);
        locService = VTServiceManager.getService(IAlgLocNativeService.class);
    }

    /**
     * Returns null when the location service is missing, so callers must handle a null array.
     */
    @Override
    public int[] getAvailableFDFrameIndexes(float[][] picAreas, int[] shapeTypes, float pointX, float pointY) {
        if (locService != null) {
            return locService.getAvailableFDFrameIndexes(picAreas, shapeTypes, pointX, pointY);
        }
        return null;
    }

    @Override
    public HitResult getAvailableFDHitResult(float pointX, float pointY, int detectMode, float threshold) {
        if (locService!=null) {
            return locService.getAvailableFDHitResult(pointX,pointY, detectMode,threshold);
        }
        return null;
    }

    /**
     * Looks up the cloud service on each call and passes the id and callback straight through; the
     * result arrives through the callback.
     */
    @Override
    public void getBookInfo(String bookId, BookInfoCallback callback) {
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        baseCloudService.getBookInfo(bookId, callback);
    }

    @Override
    public void setLocHotSpot(float[][] picAreas, int[] shapeTypes) {
        if (locService!=null) {
            locService.setLocHotSpot(picAreas, shapeTypes);
        }}

    /**
     * The id is sent with the next upload only, and the detector is reset as well.
     */
    @Override
    public void setPendingBookId(int bookId) {
        this.pendingBookId = bookId;
        reset();
    }

    /**
     * All four conditions must hold; for example a book reply with resource type 1 sets
     * bookAllowed false, disabling finger detection until a later reply carries another type.
     */
    @Override
    public boolean isFingerEnabled() {
        return loggedIn && fingerSupported && bookAllowed && VTBaseConfigure.fingerDdEnable;
    }

    /**
     * Hands the reply's location string to the location service; skipped when the reply has no
     * data or the service is missing.
     */
    private void unpackLocation(RecognizeEntity.BrsBean recognizeData) {
        if (recognizeData.getData() == null) {
            return;
        }
        final String locationData = recognizeData.getData().getLocationData();
        if (locService != null) {
            locService.locUnpack(locationData);
        }
    }

    /**
     * Login and device support are read first because both feed isFingerEnabled, which is then
     * given to the detector as its flag and as the 1 or 0 finger argument of initParams.
     */
    @Override
    public void init() {
        loggedIn = LoginState.isStatusOk();
        fingerSupported = DeviceConfig.isSupportFinger();
        if (stateDetectService != null) {
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }
        if (stateDetectService != null) {
            stateDetectService.initParams(
                    DeviceConfig.getPreviewWidth(),
                    DeviceConfig.getPreviewHeight(),
                    DeviceConfig.getRoiX(),
                    DeviceConfig.getRoiY(),
                    DeviceConfig.getRoiWidth(),
                    DeviceConfig.getRoiHeight(),
                    isFingerEnabled() ? 1 : 0,
                    DeviceConfig.isHandleEdge() ? 1 : 0,
                    DeviceConfig.isProposeHand() ? 1 : 0,
                    DeviceConfig.getFingerDelay(),
                    DeviceConfig.getFrontGap(),
                    DeviceConfig.getCoverGap(),
                    DeviceConfig.getUploadGap()
            );
        }
        if (locService != null) {
            locService.initParams(
                    DeviceConfig.getCloudParams(),
                    DeviceConfig.getImageParams(),
                    DeviceConfig.getPreviewWidth(),
                    DeviceConfig.getPreviewHeight()
            );
        }
    }

    /**
     * Only the service references are dropped; callbacks stay registered, and later frames and
     * replies skip all detector and location calls.
     */
    @Override
    public void release() {
        stateDetectService = null;
        locService = null;
    }

    @Override
    public void setBookId(int bookId) {
        currentBookId = bookId;
    }

    @Override
    public void setBrsCallback(BrsRecognizeCallback brsCallback) {
        this.brsCallback = brsCallback;
    }

    @Override
    public void setFingerDetectCallback(FingerDetectCallback fingerDetectCallback) {
        this.fingerDetectCallback = fingerDetectCallback;
    }

    @Override
    public void detectFrame(byte[] frame) {
        // 上一帧仍在处理时丢弃当前帧
        if (frameLock.isLocked()) {
            return;
        }
        frameLock.lock();
        try {
            if (stateDetectService != null) {
                UploadInfo uploadInfo = stateDetectService.detectFrame(frame);
                // A NO_DST result means this frame is not uploaded at all.
                if (uploadInfo.uploadDst != VTStateDetector.NO_DST) {
                    uploadFrame(uploadInfo);
                }
            }
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * The destination becomes the "index" string, which recognizeImage2 parses back to route the
     * reply to the right handlers.
     */
    private void uploadFrame(UploadInfo uploadInfo) {
        int index = uploadInfo.uploadDst;
        HashMap<String, String> params = new HashMap<>();
        params.put("algContext", uploadInfo.algContextJson);
        params.put("dstate", "" + uploadInfo.dState);
        params.put("doLocation", String.valueOf(isFingerEnabled()));
        params.put("device", DeviceUtils.getDeviceBrand());
        params.put("index", "" + index);//上传类型标志，1=书籍识别 2=指尖识别 3=两者
        params.put("imageRows", "" + uploadInfo.height);
        params.put("imageCols", "" + uploadInfo.width);
        // A pending id takes priority over the current one and is cleared after one use; for
        // example setPendingBookId(42) makes the next upload send bookId 42 with bookIdFrom 1, and
        // the one after send currentBookId.
        if (pendingBookId != -1) {
            params.put("bookId", "" + pendingBookId);
            params.put("bookIdFrom", "1");
            pendingBookId = -1;
        } else {
            params.put("bookId", "" + currentBookId);
        }
        recognizeImage2(uploadInfo.imgData, params);
    }

    @Override
    public void onStateChange(int bookId,int pageId){
       // 不做处理
    }

    /**
     * 更新BRS识别状态
     *
     * @param bookId
     * @param pageId
     */
    private void updateBrsState(int bookId, int pageId) {
        // Callers pass -1,-1 after any book failure to clear the detector's book state.
        if (stateDetectService == null) {
            return;
        }
        stateDetectService.updateBrsState("" + bookId, "" + pageId);
    }

    /**
     * Only resource type 1 forbids finger detection; the updated flag is pushed to the detector at
     * once so it follows the current book.
     */
    private void updateBookState(RecognizeEntity.BrsBean recognizeData) {
        if (recognizeData.getData() == null) {
            return;
        }
        if (recognizeData.getData().getBook() == null) {
            return;
        }
        bookAllowed = recognizeData.getData().getBook().getResourceType() != 1;
        if (stateDetectService != null) {
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }
    }

    /**
     * Sends the frame with the current hot spot and keeps index in the reply callback so each
     * outcome goes to the handlers for what was requested.
     */
    private void recognizeImage2(byte[] imageData, HashMap<String, String> params) {
        int index = Integer.parseInt(params.get("index"));
        // Finger-only uploads leave lastRecognizeTime alone, so they never cause a book reply to
        // be treated as stale.
        if (index == VTStateDetector.DST_BRS || index == VTStateDetector.DST_BRS_FDS) {
            lastRecognizeTime = System.currentTimeMillis();
        }
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        baseCloudService.recognizeImage(imageData, params, hotSpotX, hotSpotY, new RecognizeCallback() {
            @Override
            public void onRecognizeFail(int code, String msg) {
                // Each requested destination gets its fail callback and a -1,-1 state reset; any
                // other index value produces no action.
                switch (index) {
                    case VTStateDetector.DST_BRS://brs
                        if (brsCallback != null) {
                            brsCallback.onBrsRecognizeFail(code, msg);
                        }
                        updateBrsState(-1, -1);
                        break;
                    case VTStateDetector.DST_FDS://fDs
                        if (fingerDetectCallback != null) {
                            fingerDetectCallback.onFingerDetectFail(code, msg);
                        }
                        updateFdsState(-1, -1);
                        break;
                    case VTStateDetector.DST_BRS_FDS://all
                        if (brsCallback != null) {
                            brsCallback.onBrsRecognizeFail(code, msg);
                        }
                        if (fingerDetectCallback != null) {
                            fingerDetectCallback.onFingerDetectFail(code, msg);
                        }
                        updateFdsState(-1, -1);
                        updateBrsState(-1, -1);
                        break;
                }
            }

            @Override
            public void onRecognizeSuccess(RecognizeEntity baseResp, long startTime, long latencyMillis) {
                // The book and finger parts are handled independently; each handler returns early
                // when its part is null.
                handleBrsResult(baseResp.getBrs(), startTime, latencyMillis);
                if (baseResp.getBrs() != null && baseResp.getBrs().getCode() != 0) {
                    if (fingerDebugCallback != null) {
                    }
                }
                if (index == VTStateDetector.DST_BRS) {//brs
                    if (fingerDebugCallback != null) {
                    }
                }
                handleFdsResult(baseResp.getFds(), latencyMillis, imageData, index);
            }
        });
    }

    private void handleBrsResult(RecognizeEntity.BrsBean brs, long sendTime, long latencyMillis) {
        if (sendTime < lastRecognizeTime) {
            return;
        }
        if (brs == null) {
            return;
        }
        // A nonzero code is a failure; if the reply still holds a successful category prediction,
        // the callback first gets BOOK_PREDICT with that category and then the server code, so one
        // reply can produce two fail calls.
        if (brs.getCode() != 0) {
            String msg = getPredictCategory(brs);
            if (msg != null) {
                if (brsCallback != null) {
                    brsCallback.onBrsRecognizeFail(RecognizeCode.BOOK_PREDICT, msg);
                }
            }
            if (brsCallback != null) {
                brsCallback.onBrsRecognizeFail(brs.getCode(), brs.getMsg());
            }
            updateBrsState(-1, -1);
            return;
        }
        unpackLocation(brs);
        updateBookState(brs);
        // Later uploads without a pending id send this recognized book.
        if (brs.getData() != null
                && brs.getData().getPage() != null) {
            currentBookId = brs.getData().getPage().getBookId();
        }
        //更新BRS识别状态

        try {
            // Without algContext the detector gets only the ids; otherwise the JSON is parsed into
            // DetectorValue and its value goes in as a third state argument.
            if (TextUtils.isEmpty(brs.getData().getAlgContext())) {
                updateBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
            } else {
                DetectorValue detectorValue = gson.fromJson(brs.getData().getAlgContext(), DetectorValue.class);
                if (detectorValue != null) {
                    onStateChange(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId(),detectorValue.getValue());
                } else {
                    updateBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
                }
            }
        } catch (Exception e) {
            // Any exception above, including missing data or page, falls back to updating the
            // detector with the ids when both exist.
            if (brs.getData() != null && brs.getData().getPage() != null) {
                updateBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
            }
            LogUtils.e(TAG, e.getLocalizedMessage());
        }

        // Success is reported even when the state update failed; total is 0 when performance data
        // is absent.
        if (brsCallback != null) {
            long total = brs.getData() != null && brs.getData().getPerformance() != null
                    ? brs.getData().getPerformance().getRecognitionTotal() : 0;
            brsCallback.onBrsRecognizeSuccess(brs, total, latencyMillis);
        }
    }

    /**
     * Private overload that the public no-op onStateChange does not call; it passes the parsed
     * detector value along with the ids.
     */
    private void onStateChange(int bookId, int pageId, int state) {
        if (stateDetectService == null) {
            return;
        }
        LogUtils.d(TAG, state+"");
        stateDetectService.updateBrsState("" + bookId, "" + pageId, state);
    }

    private void handleFdsResult(RecognizeEntity.FdsBean fds, long latencyMillis, byte[] imageData, int index) {
        if (fds == null) {
            return;
        }
        // Finger replies treat 200 as success, unlike book replies, which treat 0 as success.
        if (fds.getCode() != 200) {
            updateFdsState(-1, -1);
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(fds.getCode(), fds.getMsg());
            }
            return;
        }
        // Multiple fingers and any other non-normal state both reset the detector to -1,-1; state
        // 2 reports FINGER_DETECT_STATE_MUTIL, while for example state 0 reports
        // FINGER_DETECT_STATE_ERROR.
        if (fds.getState() == RecognizeCode.FINGER_DETECT_STATE_MUTIL) {
            updateFdsState(-1, -1);
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(RecognizeCode.FINGER_DETECT_STATE_MUTIL, RecognizeCode.FINGER_DETECT_STATE_MUTIL_MSG);
            }
            return;
        }
        if (fds.getState() != RecognizeCode.FINGER_DETECT_STATE_NORMAL) {
            updateFdsState(-1, -1);
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(RecognizeCode.FINGER_DETECT_STATE_ERROR, RecognizeCode.FINGER_DETECT_STATE_ERROR_MSG);
            }
            return;
        }
        RecognizeEntity.FdsBean.PredictionBean prediction = fds.getPrediction();
        // A null prediction leaves the hot spot unchanged and reports nothing.
        if (prediction != null) {
            hotSpotX = prediction.getX();
            hotSpotY = prediction.getY();
            updateFdsState(prediction.getX(), prediction.getY());
            Point2f detectPoint = new Point2f(prediction.getX(), prediction.getY());

            Point2f[] detectPoints = new Point2f[1];
            detectPoints[0] = detectPoint;
            // Success is only reported when the location service exists, since the callback
            // receives both the detected point and its mapped location.
            if (locService != null) {
                Point2f[] locPoints = locService.locPoint(detectPoints);
                if (fingerDetectCallback != null) {
                   fingerDetectCallback.onFingerDetectSuccess(detectPoints, locPoints);
                }
            }
        }
    }

    /**
     * Returns the category only when a prediction exists and is marked successful, otherwise null.
     */
    private String getPredictCategory(RecognizeEntity.BrsBean brs) {
        if (brs.getData() != null) {
            RecognizeEntity.BrsBean.DataBean.PredictBean predict = brs.getData().getPredict();
            if (predict != null && predict.isSuccess()) {
                return predict.getCategory();
            }
        }
        return null;
    }

    private void updateFdsState(float x, float y) {
        if (stateDetectService == null) {
            return;
        }
        // The int cast truncates toward zero, so 12.9 becomes 12 and -1 stays -1.
        stateDetectService.updateFdsState((int) x, (int) y);
    }
}
