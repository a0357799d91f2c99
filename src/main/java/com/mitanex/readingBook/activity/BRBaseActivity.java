/*
 * Base activity that runs the book-recognition SDK for its subclasses and turns SDK events into
 * audio prompts and UI state changes. onCreate builds the SDK manager, network monitor and prompt
 * helpers. Each onResume re-registers the SDK listeners, and onPause and onStop tear them down and
 * clear the current book and page. License initialization runs from network-available and from
 * retries. On success it opens the camera. Recognition, book-info, audio and download callbacks
 * share mCurBookId, mCurPageId, mCurPageType and mIsDownloadForeground to decide which prompt to
 * play. UI codes are routed through notifyUIChange.
 */
package com.mitanex.readingBook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.utils.Log;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.basesdk.recognize.RecognizeCode;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.recognize.BookReadingAudioWrapper;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.audiotips.AppAudioTips;
import com.mitanex.readingBook.audiotips.BookPredictTips;
import com.mitanex.readingBook.audiotips.DownloadAudioTips;
import com.mitanex.readingBook.audiotips.RecognizeAudioTips;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.entity.SimilarBooks;
import com.mitanex.readingBook.listener.IMainActivityListener;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.utils.WeakNetwork;
import com.mitanex.readingBook.view.zxing.QRCodeEncoder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class BRBaseActivity extends BaseActivity implements IInitializeListener,
		IAudioStateListener, IRecognizeListener, IFingerDetectListener, NetworkMonitor.INetworkStateCallback {

	private static final String TAG = "BRBaseActivity";

	protected VTBRSDKManager mVTBRSDKManager;//SDK入口类
	protected NetworkMonitor mNetMonitor;//网络监听
	/**
	 * Set only by startApp and cleared in onStop. onAvailable reads it to choose between
	 * restarting recognition and initializing the license again.
	 */
	protected boolean mInitFlag = false;//初始化结果

	protected Context mContext;
	private IMainActivityListener mActivityListener;
	/**
	 * True while the SDK reports a foreground download. While it is set, HTTP error prompts in
	 * onRecognizeFail are skipped and handleNewPage plays the download-page prompt. It is cleared
	 * on a new book, on pause, on disconnect, on unzip end and by the delayed re-recognize.
	 */
	private boolean mIsDownloadForeground = false;
	/**
	 * -1 means no current book or page, so the next recognized book always counts as new. onStop
	 * and onDownloadFail reset it this way.
	 */
	protected int mCurBookId = -1;
	protected int mCurPageId = -1;
	protected int mCurPageType = -1;
	private Disposable delayInitDisposable;
	protected RecognizeEntity.BrsBean.DataBean.BookBean mBookInfo; //当前识别到的图书信息
	protected DownloadAudioTips mDownloadAudioTips;//下载图书资源音频提示相关类
	protected AppAudioTips mAppAudioTips;//APP音频提示相关类
	protected RecognizeAudioTips mRecognizeAudioTips;//识别音频提示相关类
	private static final int MSG_DELAY_DOWN = 1;
	private DelayDownHandler delayDownHandler;
	public static final String LICENSE = "";
	private SimilarBooks mSimilarBooks;
	protected BookPredictTips mBookPredictTips; //图书预判提示相关类

	protected WeakNetwork mWeakNetwork;     //网络的判断类
	private BookReadingAudioWrapper bookReadingAudioWrapper;
	/**
	 * Immediate license retries left before switching to the 15-second timer. recoverInitCount
	 * restores it to 3.
	 */
	protected int retryInitCount = 3;
	private ExecutorService mExecutorService;//线程池

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before mContext is assigned, and it also creates DelayDownHandler. Because
		// onCreate runs on the main thread, that handler is bound to the main looper.
		init();
		mContext = this;
		// Two worker threads. saveActivationCode is the only user here, for encoding and writing
		// the QR image.
		mExecutorService = Executors.newFixedThreadPool(2);
		LogUtils.d(TAG, "AppVersion: 1.0.0");
		AppActivityMgr.getInstance().addActivity(this);

		bookReadingAudioWrapper = new BookReadingAudioWrapper();
		mSimilarBooks = new SimilarBooks();
	}

	private void init() {
		mVTBRSDKManager = new VTBRSDKManager(this);
		mNetMonitor = new NetworkMonitor(this);
		mDownloadAudioTips = new DownloadAudioTips();
		mAppAudioTips = new AppAudioTips();
		mRecognizeAudioTips = new RecognizeAudioTips();
		mBookPredictTips = new BookPredictTips();
		mWeakNetwork = new WeakNetwork(this);
		delayDownHandler = new DelayDownHandler(this);
		initSdk();
	}

	@Override
	protected void onResume() {
		LogUtils.d(TAG, " >> onResume >> mInitFlag: " + mInitFlag);
		super.onResume();
		// Listeners are set again on every resume. This pairs with stopRecognize, closeCamera and
		// exit in onPause, which are also run on every pause.
		mVTBRSDKManager.init();
		mVTBRSDKManager.setDownloadListener(mDownloadListener);
		mVTBRSDKManager.setFingerDetectListener(this);
		mVTBRSDKManager.setRecognizeListener(this);
		mVTBRSDKManager.setAudioStateListener(this);
		mNetMonitor.registerNetMonitor(this);

		// Without a network, the activity shows the offline UI state and starts the no-network
		// prompt at once. Otherwise it waits for onAvailable.
		if (!mNetMonitor.checkNetworkAvailable()) {
			notifyUIChange(8, -2);
			mAppAudioTips.startNoNetTips();
		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, " >> onPause >> ");
		super.onPause();
		BehaviorTracker.getInstance().uploadData();
		mIsDownloadForeground = false;
		mVTBRSDKManager.stopRecognize();
		mVTBRSDKManager.closeCamera();
		mVTBRSDKManager.exit();
		mNetMonitor.unregisterNetMonitor();

		// Passing null removes every pending callback and message on each prompt helper, so no
		// prompt fires while the activity is paused.
		mDownloadAudioTips.removeCallbacksAndMessages(null);
		mAppAudioTips.removeCallbacksAndMessages(null);
		mRecognizeAudioTips.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		Log.e(TAG, " >> onStop >> ");
		VTAudioCtrl.getInstance().stopAllAudios();
		// Clearing the flag and the ids makes the first recognition after a restart go through the
		// new-book path again.
		mInitFlag = false;
		mCurBookId = -1;
		mCurPageId = -1;
		super.onStop();
	}

	public VTBRSDKManager getVTBRSDKManager() {
		return mVTBRSDKManager;
	}

	private void initSdk() {
		UdidType udidType = UdidType.valueOf("DRAVAREN_ID");
		LogUtils.d(TAG, "udidType=" + udidType);
		VTBRConfigure.setUdidType(udidType);
	}

	public void setActivityListener(IMainActivityListener mActivityListener) {
		this.mActivityListener = mActivityListener;
	}

	public void initializeLicense(String license) {
		LogUtils.d(TAG, " >> initializeLicense");

		// startTime is recorded here so that onInitFail can log how long each attempt took.
		startTime = System.currentTimeMillis();
		mVTBRSDKManager.initialize(license, this);
	}

	protected boolean isInitSuccess() {
		return mInitFlag;
	}

	@Override
	public void onInitSuccess() {
		// The code is saved before startApp, so the QR image is written even though the camera
		// opens right away.
		saveActivationCode(mVTBRSDKManager.getQrCode());
		startApp();
	}

	protected void startApp() {
		mInitFlag = true;
		mVTBRSDKManager.openCamera();
	}

	protected abstract void changeUI(int animIndex, int animType);

	private long startTime = 0l;

	@Override
	public void onInitFail(int code, String msg) {
		LogUtils.d(TAG, "code=" + code + ", msg=" + msg);
		// HTTP errors and code 311 are not retried. Only other failure codes count down
		// retryInitCount.
		if (HttpErrCode.isHttpErr(code)) {
			VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_LICENSELOW);
		} else if (code == 311) {
			showExpiredDialog(true);
		} else {
			long l = 0;
			// Example: counts go from 3 to 2 to 1 to 0 over three immediate retries. The fourth
			// failure sees 0, cancels any pending timer and schedules a retry in 15 seconds. It
			// also plays the license-failed prompt.
			if (retryInitCount > 0) {
				l = System.currentTimeMillis() - startTime;
				initializeLicense(LICENSE);
				retryInitCount--;
			} else {
				l = System.currentTimeMillis() - startTime;
				dispose();
				delayInitializeLicense();
				VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_LICENSE_FALSE);
			}
			LogUtils.d(TAG, "retryInitLicenseCount: " + retryInitCount + ",initLicenseTime: " + l + " ms");
		}
	}

	private void delayInitializeLicense() {
		// A single timer tick resets the retry count and calls initializeLicense again. If the
		// timer errors, it resets the count and schedules itself again.
		Observable.timer(15, TimeUnit.SECONDS).subscribe(new Observer<Long>() {
			@Override
			public void onSubscribe(Disposable d) {
				// The subscription is kept so that dispose() can cancel a pending timer before
				// another one is started.
				delayInitDisposable = d;
			}

			@Override
			public void onNext(Long aLong) {
				recoverInitCount();
				initializeLicense(LICENSE);
			}

			@Override
			public void onError(Throwable e) {
				recoverInitCount();
				delayInitializeLicense();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private void recoverInitCount() {
		retryInitCount = 3;
	}

	public abstract void showExpiredDialog(boolean isRecheck);

	private void dispose() {
		if (delayInitDisposable != null && !delayInitDisposable.isDisposed()) {
			delayInitDisposable.dispose();
		}
	}

	private void saveActivationCode(String qrCode) {
		// Empty codes and codes equal to the cached value return early, so the image is only
		// encoded when the code changes.
		if (TextUtils.isEmpty(qrCode)) {
			return;
		}
		String activationCodeCache = SharedPrefsUtil.getActivationCode(this);
		if (qrCode.equals(activationCodeCache)) {
			return;
		}
		SharedPrefsUtil.setActivationCode(this, qrCode);
		//异步保存激活码二维码图片
		mExecutorService.execute(() -> {
			// The QR bitmap is 400 dp square, converted to pixels, and is saved as qr_code.png
			// under the app files directory off the main thread.
			Bitmap qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(qrCode, ScreenUtil.dip2px(mContext, 400));
			FileUtils.saveFile(qrCodeBitmap, getFilesDir().getAbsolutePath(), "qr_code.png");
		});
	}

	@Override
	public boolean onRecognizeSuccess(VTBRBookDataModel data) {
		//识别成功：新书或新页时刷新当前图书信息

		LogUtils.i(TAG, "data=" + data);
		// The book info is stored before the new-book check, so tipsFingerDdAudio can use it
		// later, even for a page that was seen before.
		mBookInfo = data.bookInfo;
		if (mActivityListener != null) {
			mActivityListener.notifyRecognizeResult(data);
		}

		// The book id is checked before the page id, so a page id that matches on a different book
		// still goes down the new-book path. A result with the same book and the same page falls
		// through and returns false with no action.
		if (isNewBook(data.bookId)) {

			mSimilarBooks.updateSimilarBooks(data.similarBooks);

			setCurBookInfo(data);
			handleNewBook();
			return false;
		} else if (isNewPage(data.pageId)) {
			mRecognizeAudioTips.stopAllTips(true);
			//判断是否弱网
			int checkWeakNetwork = mWeakNetwork.checkWeakNetwork(data.elapsedTime);
			if (checkWeakNetwork == WeakNetwork.NETWORK_UNSTABLE) {
				setCurBookInfo(data);
				return true;
			}
			// In these cases the ids are not stored, so the same page counts as new again on the
			// next result.
			if (checkWeakNetwork == WeakNetwork.NETWORK_LOW ||
					checkWeakNetwork == WeakNetwork.NETWORK_TIMEOUT ||
					checkWeakNetwork == WeakNetwork.NETWORK_LOWDATA) {
				notifyUIChange(2, -2);
				return true;
			}
			// Only the normal case stores the ids and runs handleNewPage together.
			if (checkWeakNetwork == WeakNetwork.NETWORK_NORMAL) {
				setCurBookInfo(data);
				handleNewPage();
				return false;
			}
			if (checkWeakNetwork == WeakNetwork.NETWORK_TIMEOUT_NO_PLAY_AUDIO) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRecognizeFail(int code, String msg) {
		if (code != 10007) {
			LogUtils.w(TAG, "code=" + code + ", msg=" + msg);
		}

		if (HttpErrCode.isHttpErr(code)) {
			// During a foreground download, every HTTP error returns here and the book-predict,
			// resource and prohibit checks below are skipped.
			if (mIsDownloadForeground) {// 资源下载前台执行，则不做提示处理
				return;
			}
			// netErrorTips returns true when a prompt was taken on, and only then is the UI state
			// changed. The timeout code additionally sends 8000, which goes only to the listener.
			if (mRecognizeAudioTips.netErrorTips(code, msg)) {
				notifyUIChange(2, -2);
			}
			if (code == HttpErrCode.CODE_TIMEOUT_EXCEPTION) {
				notifyUIChange(8000, -2);
			}
		}
		if (code == RecognizeCode.BOOK_PREDICT) {
			mBookPredictTips.actionBookPredict(msg);
		}
		if (code == RecognizeCode.BOOK_RESOURES_WORKING) {
			mRecognizeAudioTips.stopAllTips(true);
			// Other audio is stopped only when the predict helper's flag says the resource prompt
			// will play.
			if (mBookPredictTips.getActionResourceFlag()) {
				mVTBRSDKManager.stopAllAudio();
			}

			mBookPredictTips.actionResourceTips(msg);
		}
		if (code == RecognizeCode.BOOK_PROHIBIT) {
			mRecognizeAudioTips.stopAllTips(true);
			if (mBookPredictTips.getActionProhibitFlag()) {
				mVTBRSDKManager.stopAllAudio();
			}

			mBookPredictTips.actionProhibitTips(msg);
		}
	}

	@Override
	public boolean onGetBookInfoSuccess(BookInfoEntity data, boolean isDownload) {
		LogUtils.d(TAG, data.toString());
		if (mActivityListener != null) {
			mActivityListener.notifyBookInfo(data);
		}
		// For a download this returns false. Otherwise it returns whether the physical-book prompt
		// started.
		return isDownload ? false : tipsFingerDdAudio();
	}

	@Override
	public void onGetBookInfoFail(int code, String msg) {
		LogUtils.w(TAG, "code=" + code + ", msg=" + msg);
		if (HttpErrCode.isHttpErr(code)) {
			mRecognizeAudioTips.actionNetErrTips(code, msg);
		}
	}

	private void setCurBookInfo(VTBRBookDataModel data) {
		mCurBookId = data.bookId;
		mCurPageId = data.pageId;
		mCurPageType = data.pageType;
		LogUtils.d(TAG, "mCurBookId" + mCurBookId + "\tmCurPageId=" + mCurPageId);
	}

	private boolean isNewBook(int bookId) {
		return mCurBookId != bookId;
	}

	private boolean isNewPage(int pageId) {
		return mCurPageId != pageId;
	}

	/**
	 * 处理新书
	 */
	protected void handleNewBook() {
		// A new book ends any foreground-download state, stops all SDK audio and clears pending
		// recognize prompts. onDownloadStart may then set the download state again.
		mIsDownloadForeground = false;
		notifyUIChange(2, -2);
		mVTBRSDKManager.stopAllAudio();
		mRecognizeAudioTips.stopAllTips(true);
	}

	/**
	 * 处理新页
	 */
	protected void handleNewPage() {
		if (mIsDownloadForeground) {
			VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_DOWNLOAD_BRPAGE);
		}
		mRecognizeAudioTips.stopPageTurnTips();
	}

	private boolean tipsFingerDdAudio() {
		// The prompt plays only when all of these hold: book info is known, the finger feature is
		// enabled, the book resources are on disk and the resource type is above 1. Its completion
		// is handled in onAudioComplete, which then plays the current page.
		if (mBookInfo != null && VTBRConfigure.isFingerDdEnable()) {
			if (mVTBRSDKManager.checkBookResExists(mBookInfo.getBookId())) {
				if (mBookInfo.getResourceType() > 1) {
					VTAudioCtrl.getInstance().stopAllAudios();
					VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_FINGER_TANGIBLE_BOOK);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onFingerDetectSuccess(Point2f[] fingersPos, Point2f[] indexFingerPoints, int[] frameIndexs, String[] extraDatas) {
		if (frameIndexs != null) {
			LogUtils.d(TAG, "frameIndex=" + Arrays.toString(frameIndexs));
		}
		return false;
	}

	@Override
	public void onFingerDetectFail(int code, String msg) {
		LogUtils.d(TAG, "code=" + code + ", msg=" + msg);
	}

	@Override
	public void onAudioStart(int audioType, int audioId) {
		// System prompts do not change the UI. Only book and page audio do.
		if (audioType != VTAudioCtrl.TYPE_SYS_AUDIO) {
			notifyUIChange(3, -2);
		}
	}

	@Override
	public void onAudioComplete(int audioType, int audioId) {
		if (audioType != VTAudioCtrl.TYPE_SYS_AUDIO) {
			//音频播放完成
			notifyUIChange(2, -2);
			// The page-turn prompt is armed only after page reading audio finishes.
			if (audioType == VTAudioCtrl.TYPE_PAGE_READING_AUDIO) {
				mRecognizeAudioTips.startPageTurnTips();
			}
			if (mActivityListener != null) {
				runOnUiThread(() -> mActivityListener.notifyResetPlayCtrl());
			}
		} else {
			// The prologue and the legal-book prompt both chain into the cover prompt and the
			// second welcome list. Only the legal-book prompt also starts recognition.
			if (audioId == SysAudioConstant.SYS_BR_PROLOGUE.getId()) {
				mRecognizeAudioTips.startShowCoverTips();
				VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS2);
			}
			if (audioId == SysAudioConstant.SYS_BS_LEGAL_BOOK.getId()) {
				mRecognizeAudioTips.startShowCoverTips();
				VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS2);
				mVTBRSDKManager.startRecognize();
			}
			// This completes the UNSTABLE branch of onRecognizeSuccess. The page stored there is
			// played once the network prompt ends.
			if (audioId == SysAudioConstant.SYS_NETWORK_UNSTABLE.getId()) {
				handleNewPage();
				boolean b = mVTBRSDKManager.playPageAudio(mCurBookId, mCurPageId, mCurPageType);
				if (!b) {
					LogUtils.d(TAG, "mCurBookId:" + mCurBookId + "," +
							"mCurPageId:" + mCurPageId + "," +
							"mCurPageType:" + mCurPageType + " , playAudio false");
				}
			}
			if (audioId == SysAudioConstant.SYS_FINGER_TANGIBLE_BOOK.getId()) {
				boolean b = mVTBRSDKManager.playPageAudio(mCurBookId, mCurPageId, mCurPageType);
				if (!b) {
					LogUtils.d(TAG, "mCurBookId:" + mCurBookId + "," +
							"mCurPageId:" + mCurPageId + "," +
							"mCurPageType:" + mCurPageType + " , playAudio false");
				}
			}
		}
	}

	/**
	 * 恢复播放声音
	 */
	public void resumeAllAudio() {
		// A null check guards against the manager not existing yet. changeUI is called directly,
		// so the listener is not told of this state.
		if (mVTBRSDKManager != null) {
			mVTBRSDKManager.resumeAllAudio();
			changeUI(3, -2);
		}
	}

	/**
	 * 暂停播放声音
	 */
	public void pauseAllAudio() {
		if (mVTBRSDKManager != null) {
			mVTBRSDKManager.pauseAllAudio();
			changeUI(2, -2);
		}
	}

	//监测网络可用
	@Override
	public void onAvailable() {
		LogUtils.d(TAG, "network is available");
		mAppAudioTips.stopNetDisconnectTips();//停止网络断开提示音
		// Audio is stopped and the UI is reset before recognition restarts, so nothing from before
		// the outage keeps playing.
		mVTBRSDKManager.stopAllAudio();
		notifyUIChange(2, -2);
		notifyUIChange(8001, -2);
		if (mActivityListener != null) {
			runOnUiThread(() -> mActivityListener.notifyResetPlayCtrl());
		}
		// Both checks read mInitFlag, so exactly one branch runs: recognition restarts if
		// initialized, and license initialization runs if not.
		if (isInitSuccess()) {
			mVTBRSDKManager.startRecognize();//开始识别
		}
		if (!mInitFlag) {
			initializeLicense(LICENSE);
		}
	}

	//监测网络断开
	@Override
	public void onDisconnect() {
		LogUtils.d(TAG, "network is disconnect");
		BehaviorTracker.getInstance().stopTrack();
		if (mInitFlag) {
			mIsDownloadForeground = false;
			mVTBRSDKManager.stopRecognize();// 停止识别
		}
		mVTBRSDKManager.stopAllAudio();//强制性停止，所有音频播放
		notifyUIChange(8, -2);
		if (mActivityListener != null) {
			runOnUiThread(() -> mActivityListener.notifyResetPlayCtrl());//重置播放状态
		}
		// Pending download and recognize prompts are dropped so that only the disconnect prompt
		// plays.
		mDownloadAudioTips.removeCallbacksAndMessages(null);
		mRecognizeAudioTips.removeCallbacksAndMessages(null);
		mAppAudioTips.startNetDisconnectTips();
	}

	private IDownloadListener mDownloadListener = new IDownloadListener() {
		@Override
		public void onDownloadPrepare(int bookId, boolean isForeground) {

		}

		//SDK isForeground true 前台下载 false 后台下载
		@Override
		public void onDownloadStart(int bookId, boolean isForeground) {
			LogUtils.d(TAG, "isForeground=" + isForeground);
			// Download callbacks are ignored while offline, so an offline foreground download
			// never sets mIsDownloadForeground.
			if (!mNetMonitor.checkNetworkAvailable()){
				return;
			}
			mIsDownloadForeground = isForeground;
			mDownloadAudioTips.startDownloadResTips(isForeground);//下载资源提示
			if (isForeground) {//停止所有语音
				mVTBRSDKManager.stopAllAudio();
				//识别结果是相似书并且识别的图书正在下载，则播放相似图书的提示音
				if (mCurPageType != VTRecognizeMgr.PAGE_TYPE_FENGMIAN && mSimilarBooks.isSimilarBook(bookId)) {
					LogUtils.d("lyx","download similar book");
					VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BR_RES_UPDATE);
					return;
				}
				VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.SYS_RES_DOWNLOAD_START_TIPS);
			}
		}

		@Override
		public void onDownloading(int progress, int bookId, boolean isForeground) {
			LogUtils.d(TAG, "isForeground=" + isForeground);
			if (!mNetMonitor.checkNetworkAvailable()){
				return;
			}
			mIsDownloadForeground = isForeground;
			mDownloadAudioTips.updateDownloadResState(isForeground);
			//前台下载时展示进度，最多显示到95
			if (isForeground) {
				// Example: a reported progress of 98 shows as 95. 100 is sent only from
				// onUnzipComplete or onUnzipError.
				int progress_new = progress > 95 ? 95 : progress;
				notifyUIChange(progress_new, -3);
			}
		}

		@Override
		public void onDownloadEnd(int bookId, boolean isForeground) {
			LogUtils.d(TAG, "isForeground=" + isForeground);
		}

		@Override
		public void onDownloadFail(int bookId, boolean isForeground) {
			LogUtils.d(TAG, "isForeground=" + isForeground);
			// The ids are cleared before the network check, so even offline the next recognition
			// is treated as a new book.
			mCurBookId =-1;
			mCurPageId =-1;
			if (!mNetMonitor.checkNetworkAvailable()){
				return;
			}

			mIsDownloadForeground = isForeground;
			//下载失败后延时重新识别
			LogUtils.d(TAG, "thread" + Thread.currentThread());
			if (delayDownHandler != null) {
				// After 1000 ms, DelayDownHandler re-runs recognition and ends the foreground
				// download state with a failure prompt.
				delayDownHandler.sendEmptyMessageDelayed( MSG_DELAY_DOWN, 1000);
			}
		}

		@Override
		public void onUnzipStart(int bookId, boolean isForeground) {

		}

		@Override
		public boolean onUnzipComplete(int bookId, boolean isForeground) {
			if (!mNetMonitor.checkNetworkAvailable()){
				return false;
			}
			mIsDownloadForeground = isForeground;
			LogUtils.i(TAG, "bookId=" + bookId + ", isForeground=" + isForeground);
			// The download prompts stop for both foreground and background unzips. Only a
			// foreground unzip touches audio and the UI.
			mDownloadAudioTips.stopDownloadResTips();
			/**
			 * 解压成功确认回调
			 */
			if (isForeground){
				mIsDownloadForeground = false;
				mVTBRSDKManager.stopAllAudio();

				notifyUIChange(100, -3);
				notifyUIChange(2, -2);

				// The physical-book prompt is tried first. If it does not play, the stored page is
				// played directly.
				boolean b = tipsFingerDdAudio();
				if (!b) {
					boolean b1 = mVTBRSDKManager.playPageAudio(mCurBookId, mCurPageId, mCurPageType);
					if (!b1) {
						LogUtils.d(TAG, "mCurBookId:" + mCurBookId + "," +
								"mCurPageId:" + mCurPageId + "," +
								"mCurPageType:" + mCurPageType + " , playAudio false");
					}
				}
			}

			return false;
		}

		@Override
		public void onUnzipError(int bookId, String errmsg, boolean isForeground) {
			LogUtils.e(TAG, "errMsg=" + errmsg);
			mIsDownloadForeground = isForeground;
			LogUtils.i(TAG, "bookId=" + bookId + ", isForeground=" + isForeground);
			mDownloadAudioTips.stopDownloadResTips();
			/**
			 * 解压失败回调
			 */

			if (isForeground){
				mIsDownloadForeground = false;
				mVTBRSDKManager.stopAllAudio();
				// Unlike unzip complete, this callback does not check the network and always
				// updates mIsDownloadForeground.
				VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_DOWNLOAD_EF_DECOMPRESS);
				notifyUIChange(100, -3);
				notifyUIChange(2, -2);
			}

		}
	};

	private void notifyUIChange(int code, int type) {
		if (mActivityListener != null) {
			// The listener is always called on the UI thread, because download and SDK callbacks
			// may come from other threads.
			runOnUiThread(() -> mActivityListener.notifyUIChange(code, type));
		}
		// 8000 及以上的状态只通知监听者
		if (code < 8000){
			changeUI(code, type);
		}
	}

	/**
	 * 延时识别Handler
	 */
	private class DelayDownHandler extends Handler {

		/**
		 * The handler holds its Context through a weak reference and does nothing once that
		 * reference is cleared.
		 */
		private WeakReference<Context> weakReference;

		public DelayDownHandler(Context context) {
			this.weakReference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (weakReference == null || weakReference.get() == null) {
				return;
			}
			if (msg.what == MSG_DELAY_DOWN) {
				// Recognition is re-run on every delayed message. The failure prompt and UI reset
				// happen only if a foreground download was still marked as running.
				mVTBRSDKManager.reRecognize();
				if (mIsDownloadForeground) {
					mIsDownloadForeground = false;
					mVTBRSDKManager.stopAllAudio();
					mDownloadAudioTips.stopDownloadResTips();
					VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DOWNLOADFAILED);
					notifyUIChange(2, -2);
				}
			}
		}
	}
}
