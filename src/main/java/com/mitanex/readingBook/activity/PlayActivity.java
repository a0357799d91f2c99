/*
 * Runs the main reading screen on top of a Unity player activity. It connects a camera preview
 * surface to the recognition SDK, shows the recognized book's name, author, publisher and cover,
 * and lets the user switch the resource library for the current book. The camera opens only once
 * two flags are both set: the surface has been created and the first local initialization has run.
 * It is tried from onResume, from surface creation and from initLocalData. Activation-code expiry
 * runs as a chain: getGoodsInfo, then getActivationCodeInfo, then the renew-button state, then the
 * expiry dialog. An other-device-login error from any of these calls, or from recognition, leads
 * to deviceLogout.
 */
package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.paycloud.callback.ExpiredCallback;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.constant.OrderState;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.feature.AdvertMgr;
import com.mitanex.readingBook.fragment.dialog.BookResourceDialogFragment;
import com.mitanex.readingBook.fragment.dialog.DeviceLogoutDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ExpiredDialog;
import com.mitanex.readingBook.fragment.dialog.GuideDialogFragment;
import com.mitanex.readingBook.fragment.dialog.PayResultDialogFragment;
import com.mitanex.readingBook.listener.IDialogListener;
import com.mitanex.readingBook.listener.IMainActivityListener;
import com.mitanex.readingBook.preview.VTCameraCtrl;
import com.mitanex.readingBook.preview.VTCameraPreview;
import com.mitanex.readingBook.utils.GlideUtils;
import com.mitanex.readingBook.utils.LiveDataBus;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.PGTextUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 主页面
 */
public class PlayActivity extends UnityPlayerActivity implements ExpiredDialog.IExpiredListener, CustomAdapt,
        BookResourceDialogFragment.IBookResourceListener, IMainActivityListener {
    private static final String TAG = "PlayActivity";

    /**
     * unit天数
     */
    public static final int ACTIVIE_TIME = 30;
    /**
     * sdf parses the putOnTime string in isNeedRenewTip, and sdf1 formats the expiry date shown in
     * the expiry dialog title.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    /**
     * expiredDate is written as a side effect of isNeedRenewTip and read later by
     * setExpiredDialogFragment. warmDate is the current time plus the warning window.
     */
    private Date expiredDate, warmDate;      // expiredDate: 到期时间，warmDate：维权时间

    private VTBRSDKManager mVTBRSDKManager;
    private VTCameraPreview svPreview;
    private VTCameraCtrl mCameraCtrl;
    private AdvertMgr mAdvertMgr;
    private DeviceLogoutDialogFragment mLogoutDialog;

    private TextView tvBookName, tvPublisher, tvAuthor;
    private ImageView ivBookCover;

    private ExpiredDialog expiredDialog;
    private GuideDialogFragment guideDialogFragment;
    private BookResourceDialogFragment bookResourceDialogFragment;
    private PayResultDialogFragment payResultDialogFragment;

    /**
     * Set and cleared by the surface callbacks. Together with the inherited mInitFlag it gates
     * openCamera.
     */
    private boolean mSurfaceCreateFlag = false; // 预览控件是否初始化完成
    /**
     * Blocks a second repo-list request while one is in flight. Both the success and the failure
     * callback reset it.
     */
    private boolean canSwitchResource = true;
    /**
     * 是否强制显示到期提示（先获取激活码商品，再获取激活码信息，最后设置显示到期提示）
     */
    private boolean forceShowExpiredFragment;

    /**
     * Compared in onNewIntent to decide whether returning to this activity should start the logout
     * flow.
     */
    private int paybackType;  //扫码支付回调页面

    private NetworkMonitor networkMonitor;

    /**
     * Stays null until a goods request succeeds. A null value stops both the renew button and the
     * expiry dialog from appearing.
     */
    private GoodsInfoEntity goodsInfoEntity;
    private boolean isExpired;
    private BookResourceLibraryInfoEntity currentBookResource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because it sets the layout and creates the SDK manager and
        // dialogs that the later steps use.
        super.onCreate(savedInstanceState);
        initView();
        hideBottomUIMenu();
        initLiveData();
        initData();
    }


    private void initData() {
        String bookInfoJson = getIntent().getStringExtra("bookInfo");
        BookInfoEntity bookInfo = new Gson().fromJson(bookInfoJson, BookInfoEntity.class);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Pushes 0L on the signal channel each time the activity becomes visible, so subscribers
        // get a fresh value on every start.
        LiveDataBus.get().with("DATA_BUS_SIGNAL").setValue(0L);
    }

    private void initLiveData() {
    }

    /**
     * 获取书本资源列表
     */
    public void getListBookResource() {
        // If a request is already pending, the call returns at once without queuing anything.
        if (!canSwitchResource) {
            return;
        }
        canSwitchResource = false;
        // Requests the prioritized repo list for the inherited current book id.
        VTBaseSDKManagerExt.getInstance().getListBookRepoPriority(mCurBookId, new ListBookRepoPriorityCallback() {
            @Override
            public void onGetListBookResourceSuccess(List<BookResourceLibraryInfoEntity> bookRepoList) {
                // A null list shows no dialog, but the flag below is still reset so the user can
                // try again.
                if (bookRepoList != null) {
                    showBookResourceDialogFragment(bookRepoList);
                }
                canSwitchResource = true;
            }

            @Override
            public void onGetListBookResourceFailure(int errCode, String errMsg) {
                LogUtils.d(TAG, "code:" + errCode + " msg:" + errMsg);
                // Error code 1 gets a toast asking the user to recognize the book cover again.
                // Other codes are only logged.
                if (1 == errCode) {
                    Toast.makeText(PlayActivity.this, "请重新识别封面", Toast.LENGTH_SHORT).show();
                }
                canSwitchResource = true;
            }
        });
    }

    /**
     * 知识库切换弹窗
     */
    private void showBookResourceDialogFragment(List<BookResourceLibraryInfoEntity> repoList) {
        // First looks the fragment up by tag, so an instance already attached to the fragment
        // manager is reused instead of duplicated.
        if (bookResourceDialogFragment == null) {
            bookResourceDialogFragment = (BookResourceDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("BookResourceDialogFragment");
            if (bookResourceDialogFragment == null) {
                bookResourceDialogFragment = new BookResourceDialogFragment();
            }
        }
        bookResourceDialogFragment.setBookResourceListener(this);
        // The fragment is shown only when it is not added, not visible and not being removed. This
        // keeps repeated taps from adding the same fragment twice.
        boolean isShow = bookResourceDialogFragment.isAdded() || bookResourceDialogFragment.isVisible()
                || bookResourceDialogFragment.isRemoving();
        if (!isShow) {
            // Passes the index of the repo in use so the dialog can preselect it.
            bookResourceDialogFragment.show(getSupportFragmentManager(), "BookResourceDialogFragment",
                    repoList, currentBookResourceIndex(currentBookResource, repoList));
        }
    }

    /**
     * 知识库切换回调
     *
     * @param repoBean
     */
    @Override
    public void onBookResource(BookResourceLibraryInfoEntity repoBean) {
        // A null selection is ignored.
        if (repoBean != null) {
            this.currentBookResource = repoBean;
            LogUtils.d(TAG, repoBean.toString());
            refreshPreviewBookResourceInfo(currentBookResource);
            // The new book id must be set before reRecognize below, so that the restarted
            // recognition uses the chosen repo.
            mVTBRSDKManager.setRecognizeImplBookId(repoBean.getBookId());
            //切换资源时，停止所有已播放的音频，释放识别弹出的歌谣音频
            mVTBRSDKManager.stopAllAudio();
            mVTBRSDKManager.releasePageAudio();
            //重新发起识别，归0
            mVTBRSDKManager.reRecognize();
        }
    }

    @Override
    public void onBookResourceFailure(int code, String msg) {
        LogUtils.d(TAG, "code=" + code + "\terrMsg=" + msg);
    }

    /**
     * 获取当前正在使用的书本资源索引
     *
     * @param currentRepo
     * @param repoList
     * @return
     */
    private int currentBookResourceIndex(BookResourceLibraryInfoEntity currentRepo, List<BookResourceLibraryInfoEntity> repoList) {
        // Defaults to 0. With a null current repo, a null list or no match, the first entry is
        // preselected. For example, ids [5, 7, 9] with current 7 give 1, and current 3 gives 0.
        int index = 0;
        if (currentRepo != null && repoList != null) {
            for (int i = 0; i < repoList.size(); i++) {
                BookResourceLibraryInfoEntity bean = repoList.get(i);
                if (currentRepo.getBookId() == bean.getBookId()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获取激活码信息
     */
    private void getActivationCodeInfo() {
        // On success the button state is set first, because isNeedRenewTip fills expiredDate,
        // which setExpiredDialogFragment then uses in its title.
        VTBaseSDKManagerExt.getInstance().getQrCodeGoodInfo(new ExpiredCallback() {
            @Override
            public void onExpiredCallback(String putOnTime, int lastDays) {
                setActivateBtnVisibility(putOnTime, lastDays);
                setExpiredDialogFragment();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // Only the other-device-login code is handled. Any other failure is dropped
                // silently.
                if (code == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
                    // The isAdded check keeps a logout already on screen from running the logout
                    // sequence again.
                    if (!mLogoutDialog.isAdded()) {
                        LogUtils.d(TAG, "code:" + code + ", errMsg:" + errMsg);
                        deviceLogout();
                    }
                }
            }
        });
    }

    @Override
    protected void handleNewBook() {
        super.handleNewBook();
        // After the base class handles the new book, the current repo is taken from the inherited
        // mBookInfo.
        refreshBookResourceInfo(mBookInfo);
    }

    /**
     * 刷新当前正在使用的书籍信息
     *
     * @param bean
     */
    private void refreshBookResourceInfo(RecognizeEntity.BrsBean.DataBean.BookBean bean) {
        // Nothing changes when there is no book or the book carries no current repo.
        if (mBookInfo != null && bean.getCurrentRepo() != null) {
            currentBookResource = bean.getCurrentRepo();
            LogUtils.d(TAG, currentBookResource.toString());
            refreshPreviewBookResourceInfo(currentBookResource);
        }
    }

    /**
     * 更新预览书籍资源信息
     *
     * @param repoBean
     */
    private void refreshPreviewBookResourceInfo(BookResourceLibraryInfoEntity repoBean) {
        // Observers of the refresh channel receive the selected repo, including when it was picked
        // in the switch dialog.
        LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK", BookResourceLibraryInfoEntity.class).postValue(repoBean);
    }

    /**
     * 设置激活按钮是否显示
     *
     * @param putOnTime
     * @param lastDays
     */
    private void setActivateBtnVisibility(String putOnTime, int lastDays) {
        // Visible when renewal is due and goods info is known, or whenever the code is already
        // marked expired. For example, isExpired true shows the button even if isNeedRenewTip
        // returns false.
        boolean isVisible = (isNeedRenewTip(putOnTime, lastDays, ACTIVIE_TIME) && goodsInfoEntity != null)
                || isExpired;
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW", Boolean.class)
                .setValue(isVisible);
    }

    /**
     * 获取商品信息
     */
    private void getGoodsInfo() {
        VTBaseSDKManagerExt.getInstance().getQrCodeGoodsInfo(new GoodsInfoCallback() {
            @Override
            public void onGetGoodsInfoSuccess(GoodsInfoEntity entity) {
                // A successful call with a null entity ends the chain, and activation info is not
                // fetched.
                if (entity != null) {
                    goodsInfoEntity = entity;
                    getActivationCodeInfo();
                }
            }

            @Override
            public void onGetGoodsInfoFail(int code, String errMsg) {
                // Other-device login starts the logout flow, unless the logout dialog is already
                // added.
                if (code == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
                    if (!mLogoutDialog.isAdded()) {
                        LogUtils.d(TAG, "code:" + code + ", errMsg:" + errMsg);
                        deviceLogout();
                    }
                } else if (code == OrderState.INVALID_CODE.getCode() || code == OrderState.NO_SUPPORT.getCode()
                        || code == 1001) {

                } else {
                    // Any other failure still fetches activation info, with goodsInfoEntity kept
                    // at whatever it was before.
                    getActivationCodeInfo();
                }
            }
        });
    }

    private void setExpiredDialogFragment() {
        // Shows only when goods info exists and a show was requested through showExpiredDialog.
        // Clearing the flag at the end makes one request yield at most one dialog.
        if (goodsInfoEntity != null && forceShowExpiredFragment) {
            if (expiredDialog == null) {
                expiredDialog = new ExpiredDialog(this);
            }
            expiredDialog.setmExpiredListener(this);
            expiredDialog.setContent(goodsInfoEntity.getDesc());
            // Not expired means the title shows the formatted expiry date. Expired means a fixed
            // title, with true passed to the dialog.
            if (!isExpired) {
                expiredDialog.setTitleStr("您的激活码" + sdf1.format(expiredDate) + "到期", false);
            } else {
                expiredDialog.setTitleStr("您的激活码已经到期了~", true);
            }
            if (!expiredDialog.isShowing()) {
                expiredDialog.show();
            }
            forceShowExpiredFragment = false;
        }
    }

    /**
     * 引导弹窗
     */
    public void showGuideDialogFragment() {
        // Created once and then shown on every call.
        if (guideDialogFragment == null) {
            guideDialogFragment = new GuideDialogFragment(mContext);
        }
        guideDialogFragment.show(getSupportFragmentManager(), "GuideDialogFragment");
    }

    /**
     * 到期检查
     *
     * @param putOnTime 上架的时间字符串
     * @param lastDays  激活码时长
     * @param warmDay   维权的时长
     * @return 租赁类型激活码是否有到期风险
     */
    public boolean isNeedRenewTip(String putOnTime, int lastDays, int warmDay) {
        boolean warm = false;
        // A lastDays of -1 means no renewal tip, and expiredDate is left untouched.
        if (lastDays == -1) {
            return false;
        }
        try {
            // expiredDate becomes putOnTime plus lastDays, and warmDate becomes now plus warmDay.
            // For example, put on 340 days ago with lastDays 365 expires in 25 days, which is
            // before the 30-day warmDate, so it returns true. Put on 300 days ago, it expires in
            // 65 days and returns false.
            expiredDate = sdf.parse(putOnTime);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(expiredDate);
            // Calendar is lenient by default, so adding days past the end of a month rolls into
            // the following months.
            c1.set(Calendar.DATE, c1.get(Calendar.DATE) + lastDays);
            expiredDate = c1.getTime();

            Calendar c2 = Calendar.getInstance();
            // c2 keeps the current time of day, so the comparison is exact to the millisecond, not
            // per calendar day.
            c2.set(Calendar.DATE, c2.get(Calendar.DATE) + warmDay);
            warmDate = c2.getTime();
            if (expiredDate.compareTo(warmDate) < 0) {
                warm = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return warm;
    }

    /**
     * 显示到期或者即将到期弹窗
     *
     * @param finish false: 即将到期，true:已经到期
     */
    @Override
    public void showExpiredDialog(boolean finish) {
        // Records which title to use and requests a forced show, then restarts the
        // goods-then-activation chain that ends in setExpiredDialogFragment.
        isExpired = finish;
        forceShowExpiredFragment = true;
        getGoodsInfo();
    }

    /**
     * 隐藏到期或者即将到期弹窗
     */
    public void hideExpiredDialog() {
        // Does nothing if the dialog was never created.
        if (expiredDialog != null) {
            expiredDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until both the surface flag and the init flag are set.
        openCamera();
    }


    private void initView() {
        setContentView(R.layout.play_activity);
        svPreview = findViewById(R.id.vtc_preview);
        // The callback is registered before the surface exists, so onSurfaceCreated can hand over
        // the holder and try to open the camera.
        svPreview.setSurfaceStateCallback(getSurfaceStateCallback());
        mCameraCtrl = new VTCameraCtrl(this);
        mAdvertMgr = new AdvertMgr(this);
        // Created before initLocalData, because the goods and activation failure callbacks call
        // mLogoutDialog.isAdded.
        mLogoutDialog = new DeviceLogoutDialogFragment();
        networkMonitor = new NetworkMonitor(this);
        setActivityListener(this);

        mVTBRSDKManager = getVTBRSDKManager();

        tvBookName = findViewById(R.id.tv_book_name);
        tvPublisher = findViewById(R.id.tv_book_publisher);
        tvAuthor = findViewById(R.id.tv_play_author);
        ivBookCover = findViewById(R.id.iv_book_cover);

        // Must stay last, since it uses mAdvertMgr, mLogoutDialog and mVTBRSDKManager, which are
        // set above.
        initLocalData();
    }



    /**
     * 判断距离上次记录的时间是否超过一周，超过则记录当前时间
     *
     * @return
     */
    private boolean isOverAWeek() {
        long currentTimeMillis = System.currentTimeMillis();
        // When more than a week has passed, the stored timestamp is overwritten, so later calls in
        // the same week return false.
        if (TimeUtils.isOverAWeek(SharedPrefsUtil.getTimeMillis(this), currentTimeMillis)) {
            SharedPrefsUtil.setTimeMillis(this, currentTimeMillis);
            return true;
        }
        return false;
    }

    private void initLocalData() {
        // At startup forceShowExpiredFragment is false, so this call only updates the renew button
        // and never opens the expiry dialog.
        getGoodsInfo();
        // When an advert is shown, recognition starts in the advert listener's onDismiss instead
        // of here.
        if (mAdvertMgr.canShowAdvertDialog()) {
            mAdvertMgr.setDialogListener(mAdvertDialogListener);
            mAdvertMgr.showAdvertDialog();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.WELCOME_AUDIOS_ADVERT);
        } else {
            if (!mInitFlag) {
                // The flag is set before openCamera so that its gate can pass if the surface
                // already exists.
                mInitFlag = true;
                openCamera();
                // A stored login state of true shows the guide dialog, then is cleared so the
                // guide appears only once.
                if (SharedPrefsUtil.getLoginState(this)) {
                    SharedPrefsUtil.setLoginState(this, false);
                    showGuideDialogFragment();
                }
                // On the first run after a week, only the legal-book audio plays and recognition
                // is not started here. Otherwise the welcome audios play and recognition starts.
                if (isOverAWeek()) {
                    VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BS_LEGAL_BOOK);
                } else {
                    VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS1);
                    mVTBRSDKManager.startRecognize();
                }
            } else {
                // Once initialized, later calls only restart recognition.
                mVTBRSDKManager.startRecognize();
            }
        }
    }



    private IDialogListener mAdvertDialogListener = new IDialogListener() {
        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss() {
            // Stops the advert audio before starting the cover tips and recognition, so the sounds
            // do not overlap.
            mVTBRSDKManager.stopAllAudio();
            mRecognizeAudioTips.startShowCoverTips();
            mVTBRSDKManager.startRecognize();
        }
    };

    /**
     * 打开相机
     * 在 Activity的 onResume, Surface初始化完成时被调用
     */
    private void openCamera() {
        // Both the surface and the initialization must be ready. Each caller sets one condition
        // and then retries.
        if (mSurfaceCreateFlag && mInitFlag) {
            mVTBRSDKManager.openCamera(mCameraCtrl);
        }
    }

    /**
     * 关闭相机
     * 在 Surface销毁时调用
     */
    private void closeCamera() {
        mVTBRSDKManager.closeCamera();
    }

    private VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback = new VTCameraPreview.SurfaceStateCallback() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The holder is handed to the camera controller before openCamera, which needs a
            // surface to draw on.
            mSurfaceCreateFlag = true;
            mCameraCtrl.setSurfaceHolder(holder);
            openCamera();
        }

        @Override
        public void onSurfaceChanged() {

        }

        @Override
        public void onSurfaceDestroyed() {
            // Clearing the flag first stops a later onResume from reopening the camera on a
            // destroyed surface.
            mSurfaceCreateFlag = false;
            mCameraCtrl.setSurfaceHolder(null);
            closeCamera();
        }
    };

    @Override
    public void onRecognizeFail(int code, String errMsg) {
        // The base class handles the failure first. Then other-device login triggers the logout
        // flow, unless its dialog is already added.
        super.onRecognizeFail(code, errMsg);
        if (code == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
            if (!mLogoutDialog.isAdded()) {
                LogUtils.d(TAG, "code:" + code + ", errMsg:" + errMsg);
                deviceLogout();
            }
        }
    }

    public void deviceLogout() {
        // Stops recognition, the tips, the download tips and playing audio first, so that only the
        // logout tip is heard.
        mVTBRSDKManager.stopRecognize();
        mRecognizeAudioTips.stopAllTips(true);
        mDownloadAudioTips.stopDownloadResTips();
        mVTBRSDKManager.stopAllAudio();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_LOGOUT_TIPS);
        mLogoutDialog.setDialogListener(new DeviceLogoutDialogFragment.ILogoutDialogListener() {
            @Override
            public void onContinueRead() {
                // Choosing to continue calls initializeLicense. Choosing to exit closes the app
                // through AppActivityMgr.
                initializeLicense("");
            }

            @Override
            public void onExitApp() {
                AppActivityMgr.getInstance().AppExit(PlayActivity.this);
            }
        });
        // Dismisses any earlier instance before showing the dialog again under the same tag.
        mLogoutDialog.dismiss();
        mLogoutDialog.show(getSupportFragmentManager(), "DeviceLogoutDialogFragment");
    }


    public VTCameraPreview.SurfaceStateCallback getSurfaceStateCallback() {
        return mSurfaceStateCallback;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The expiry dialog is closed whenever the activity pauses.
        hideExpiredDialog();
    }

    private int mCurAnimIndex = 0;
    private int mCurAnimType = 0;

    @Override
    protected void changeUI(int nAnimIndex, int nAnimType) {
        // A message goes to Unity only when the animation index changes, and a changed type is
        // sent before the index. For example, going from index 2 type 0 to index 3 type 1 sends
        // "1" and then "3". Index 3 with type 0 sends only "3". Index 2 with type 1 sends nothing.
        if (mCurAnimIndex != nAnimIndex) {
            if (mCurAnimType != nAnimType) {
                mCurAnimType = nAnimType;
                UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "" + mCurAnimType);
            }
            mCurAnimIndex = nAnimIndex;
            UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "" + mCurAnimIndex);
        }
    }

    @Override
    public void notifyResetPlayCtrl() {

    }

    @Override
    public void notifyUIChange(int nAnimIndex, int nAnimType) {

    }

    @Override
    public void onCancel(boolean exitApp) {
        // When the dialog is cancelled, exitApp true closes the whole app, and false only hides
        // the expiry dialog.
        if (exitApp) {
            AppActivityMgr.getInstance().AppExit(this);
        } else {
            hideExpiredDialog();
        }
    }

    @Override
    public void onOk() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the logout payback type restarts the logout flow when a new intent arrives.
        if (paybackType == PayConstants.PAY_BACK_TO_LOGINOUT) {
            deviceLogout();
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        if (ScreenUtil.isLand(this)) {
            return 360;
        } else {
            return 640;
        }
    }

    @Override
    public void notifyRecognizeResult(VTBRBookDataModel bookInfo) {
        // A null model, or a model without book info, leaves the displayed book details unchanged.
        if (bookInfo == null)
            return;
        if (bookInfo.bookInfo != null) {
            updateBookInfo(bookInfo.bookId,bookInfo.bookInfo.getThumbnailCoverImage(),
                    bookInfo.bookInfo.getBookName(), bookInfo.bookInfo.getAuthor(), bookInfo.bookInfo.getPublisher());
        }
    }

    private void updateBookInfo(int bookId, String url, String bookname, String author, String publisher) {
        // The localized book-name string is passed to PGTextUtils.generateBookName with a limit of
        // 10, and the author text is set on its view through PGTextUtils.handleString.
        tvBookName.setText(PGTextUtils.generateBookName(getResources().getString(R.string.book_name, bookname), 10));
        tvPublisher.setText(getString(R.string.publisher, publisher));
        PGTextUtils.handleString(this,getString(R.string.author, author), tvAuthor);
        GlideUtils.getInstance().loadCircleBitmap(this, ivBookCover, url);

    }


    @Override
    public void notifyBookInfo(BookInfoEntity bookInfo) {
        // Used when full book details arrive directly. It fills the same views as recognition
        // results do.
        updateBookInfo(bookInfo.getBookId(), bookInfo.getThumbnailCoverImage(),
                bookInfo.getName(), bookInfo.getAuthor(), bookInfo.getPublisher());
    }

}
