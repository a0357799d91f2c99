/*
 * Drives the main reading screen: it hosts a drawer with main and settings fragments, hands camera
 * surface events to the recognition manager, and turns paid-activation checks into on-screen
 * prompts. Startup goes through startApp, which fetches goods info. A successful fetch triggers
 * the activation query, and its result sets the activate button and, when requested, the expiry
 * dialog. Switching book resources runs from the request to the dialog, then the selection, then
 * re-recognition. The camera opens only once the preview surface exists and initialization has
 * run, and a device-logged-in-elsewhere error from the goods, activation or recognition calls
 * leads to the same logout dialog.
 */
package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.tencent.mm.opensdk.utils.Log;
import com.unity3d.player.UnityPlayer;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.paycloud.callback.ExpiredCallback;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.constant.OrderState;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.feature.AdvertMgr;
import com.mitanex.readingBook.fragment.BaseFragment;
import com.mitanex.readingBook.fragment.MainFragment;
import com.mitanex.readingBook.fragment.SettingFragment;
import com.mitanex.readingBook.fragment.dialog.BookResourceDialogFragment;
import com.mitanex.readingBook.fragment.dialog.DeviceLogoutDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ExpiredDialog;
import com.mitanex.readingBook.fragment.dialog.GuideDialogFragment;
import com.mitanex.readingBook.fragment.dialog.PayResultDialogFragment;
import com.mitanex.readingBook.listener.IDialogListener;
import com.mitanex.readingBook.preview.VTCameraCtrl;
import com.mitanex.readingBook.preview.VTCameraPreview;
import com.mitanex.readingBook.utils.LiveDataBus;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.utils.TimeUtils;
import com.mitanex.readingBook.view.VTDrawLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class BRMainU3dActivity extends UnityPlayerActivity implements ExpiredDialog.IExpiredListener, CustomAdapt, BookResourceDialogFragment.IBookResourceListener {

    /**
     * Number of days ahead of expiry, passed as activeDays to isNeedRenewTip, within which the
     * renewal prompt becomes visible.
     */
    public static final int ACTIVIE_TIME = 30;
    private static final String TAG = BRMainU3dActivity.class.getSimpleName();

    /**
     * Parses the end time returned by the activation query; sdf1 below formats the adjusted expiry
     * date for the dialog title.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    private MainFragment mainFragment;
    private FragmentManager fragmentManager;

    private VTDrawLayout vtDrawLayout;
    private BookResourceDialogFragment bookResourceDialogFragment;
    private GuideDialogFragment guideDialogFragment;

    private VTCameraCtrl mCameraCtrl;

    private AdvertMgr mAdvertMgr;
    private ExpiredDialog expiredDialog;
    /**
     * Written as a side effect of isNeedRenewTip and read by setExpiredDialogFragment, so the
     * button update has to run before the dialog is built.
     */
    private Date expiredDate;
    private Date warmDate;
    private boolean isExpired;
    /**
     * Set by showExpiredDialog and cleared once the dialog is shown, so ordinary goods or
     * activation refreshes do not open the dialog by themselves.
     */
    private boolean forceShowExpiredFragment;

    private PayResultDialogFragment payResultDialogFragment;
    private int paybackType;
    private GoodsInfoEntity goodsInfoEntity;
    private DeviceLogoutDialogFragment mLogoutDialog;

    /**
     * Tracks whether the preview surface exists; openCamera checks it together with mInitFlag.
     */
    private boolean mSurfaceCreateFlag = false;
    private BookResourceLibraryInfoEntity currentBookResource;
    /**
     * Allows only one resource-list request at a time; both callbacks set it back to true.
     */
    private boolean canSwitchResource = true;

    private IDialogListener mAdvertDialogListener = new IDialogListener() {
        @Override
        public void onShow() {

        }

        // On the advert path startApp does not start recognition. After the advert closes,
        // leftover audio is stopped first, then cover tips and recognition start.
        @Override
        public void onDismiss() {
            mVTBRSDKManager.stopAllAudio();
            mRecognizeAudioTips.startShowCoverTips();
            mVTBRSDKManager.startRecognize();
        }
    };

    private VTDrawLayout.OnPageChangeListener mDrawLayoutListener = new VTDrawLayout.OnPageChangeListener() {
        @Override
        public void onPageOpened(int i) {
            // With no recognized book (id -1), the cover-tip loop is paused while the settings
            // page is open and resumed when it closes.
            if (mCurBookId == -1 && i == BaseFragment.OPEN_SETTING_VIEW) {
                mRecognizeAudioTips.stopShowCoverTips();
            }
            // The drawer is unlocked only while a page is open. After closing it is locked closed,
            // so swiping cannot open it and it is reopened through code such as the drawer-open
            // bus channel.
            vtDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onPageClosed(int i) {
            if (mCurBookId == -1 && i == BaseFragment.OPEN_SETTING_VIEW) {
                mRecognizeAudioTips.startShowCoverTips();
            }
            vtDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    };

    private VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback = new VTCameraPreview.SurfaceStateCallback() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The holder is set before openCamera so the camera has a target; if init has not run
            // yet, opening waits for startApp or onResume.
            mSurfaceCreateFlag = true;
            mCameraCtrl.setSurfaceHolder(holder);
            openCamera();
        }

        @Override
        public void onSurfaceDestroyed() {
            mSurfaceCreateFlag = false;
            mCameraCtrl.setSurfaceHolder(null);
            closeCamera();
        }

        @Override
        public void onSurfaceChanged() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        hideBottomUIMenu();
        initLiveData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Publishes 0 on the signal channel each time the activity starts.
        LiveDataBus.get().with("DATA_BUS_SIGNAL").setValue(0L);
    }

    private void initLiveData() {
        // Opens the left settings drawer whenever a string arrives on this channel; the observer
        // is registered with this activity as owner.
        LiveDataBus.get().with("DATA_BUS_DRAWLAYOUT_OPEN_LEFT", String.class).observe(this, (s) -> {
            if(vtDrawLayout != null) {
                vtDrawLayout.openLeft();
            }
        });
    }

    public void getListBookResource() {
        // A tap while a request is pending is dropped, not queued.
        if (!canSwitchResource) {
            return;
        }
        canSwitchResource = false;
        VTBaseSDKManagerExt.getInstance().getListBookRepoPriority(mCurBookId, new ListBookRepoPriorityCallback() {
            @Override
            public void onGetListBookResourceSuccess(List<BookResourceLibraryInfoEntity> list) {
                if (list != null) {
                    showBookResourceDialogFragment(list);
                }
                canSwitchResource = true;
            }

            @Override
            public void onGetListBookResourceFailure(int errCode, String errMsg) {
                LogUtils.d(TAG, "code:" + errCode + " msg:" + errMsg);
                // Error code 1 shows a toast asking the user to recognize the cover again; other
                // codes are only logged.
                if (1 == errCode) {
                    Toast.makeText(BRMainU3dActivity.this, "请重新识别封面", Toast.LENGTH_SHORT).show();
                }
                canSwitchResource = true;
            }
        });
    }

    private void showBookResourceDialogFragment(List<BookResourceLibraryInfoEntity> infoList) {
        // Looks up the tag first, so a fragment the manager already holds is reused instead of
        // duplicated.
        if (bookResourceDialogFragment == null) {
            bookResourceDialogFragment = (BookResourceDialogFragment) getSupportFragmentManager().findFragmentByTag("BookResourceDialogFragment");
            if (bookResourceDialogFragment == null) {
                bookResourceDialogFragment = new BookResourceDialogFragment();
            }
        }
        bookResourceDialogFragment.setBookResourceListener(this);
        // Skips showing while the dialog is added, visible or being removed, so repeated list
        // results don't stack dialogs. The preselected row is the position of the current
        // resource.
        if (!bookResourceDialogFragment.isAdded() && !bookResourceDialogFragment.isVisible() && !bookResourceDialogFragment.isRemoving()) {
            bookResourceDialogFragment.show(getSupportFragmentManager(), "BookResourceDialogFragment", infoList, currentBookResourceIndex(currentBookResource, infoList));
        }
    }

    @Override
    public void onBookResource(BookResourceLibraryInfoEntity infoEntity) {
        if (infoEntity != null) {
            currentBookResource = infoEntity;
            LogUtils.d(TAG, infoEntity.toString());
            refreshPreviewBookResourceInfo(currentBookResource);
            // Points recognition at the chosen book, then stops audio and releases page audio
            // before reRecognize, so nothing from the previous resource keeps playing.
            mVTBRSDKManager.setRecognizeImplBookId(infoEntity.getBookId());
            mVTBRSDKManager.stopAllAudio();
            mVTBRSDKManager.releasePageAudio();
            mVTBRSDKManager.reRecognize();
        }
    }

    @Override
    public void onBookResourceFailure(int i, String s) {
        LogUtils.d(TAG, "code=" + i + "\terrMsg=" + s);
    }

    /**
     * 搜索列表中当前封面的对应位置
     */
    private int currentBookResourceIndex(BookResourceLibraryInfoEntity brBean, List<BookResourceLibraryInfoEntity> list) {
        // Returns 0 when there is no current resource, no list or no match. Example: with book ids
        // [7, 9, 12] and current id 9, the loop returns 1.
        if (brBean == null || list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            BookResourceLibraryInfoEntity libraryInfo = list.get(i);
            if (brBean.getBookId() == libraryInfo.getBookId()) {
                return i;
            }
        }
        return 0;
    }

    private void getActivationCodeInfo() {
        VTBaseSDKManagerExt.getInstance().getQrCodeGoodInfo(new ExpiredCallback() {
            @Override
            public void onExpiredCallback(String endTime, int renewDays) {
                // Visibility is set first because isNeedRenewTip stores the adjusted expiredDate
                // that setExpiredDialogFragment formats into its title.
                setActivateBtnVisibility(endTime, renewDays);
                setExpiredDialogFragment();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (errCode == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
                    // The isAdded check stops a second logout dialog while one is already shown;
                    // other failure codes are ignored here.
                    if (!mLogoutDialog.isAdded()) {
                        LogUtils.d(TAG, "code:" + errCode + ", errMsg:" + errMsg);
                        deviceLogout();
                    }
                }
            }
        });
    }

    @Override
    protected void handleNewBook() {
        super.handleNewBook();
        refreshBookResourceInfo(mBookInfo);
    }

    private void refreshBookResourceInfo(RecognizeEntity.BrsBean.DataBean.BookBean bookBean) {
        // Takes the book's current repository only when one is reported, and pushes it to the
        // preview through the refresh-book channel.
        if (mBookInfo != null && bookBean.getCurrentRepo() != null) {
            currentBookResource = bookBean.getCurrentRepo();
            LogUtils.d(TAG, currentBookResource.toString());
            refreshPreviewBookResourceInfo(currentBookResource);
        }
    }

    private void refreshPreviewBookResourceInfo(BookResourceLibraryInfoEntity infoEntity) {
        // Used both after a newly recognized book and after a manual resource choice, so the
        // preview reflects either source.
        LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK", BookResourceLibraryInfoEntity.class).postValue(infoEntity);
    }

    private void setActivateBtnVisibility(String endTime, int renewDays) {
        // Shows the button when the code is already expired, or when the renewal window has been
        // reached and goods info is known.
        boolean visible = (isNeedRenewTip(endTime, renewDays, ACTIVIE_TIME) && goodsInfoEntity != null) || isExpired;
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW", Boolean.class).setValue(visible);
    }

    private void getGoodsInfo() {
        VTBaseSDKManagerExt.getInstance().getQrCodeGoodsInfo(new GoodsInfoCallback() {
            @Override
            public void onGetGoodsInfoSuccess(GoodsInfoEntity data) {
                if (data != null) {
                    // Activation info is queried only after goods info is stored, since the button
                    // and dialog logic both read goodsInfoEntity.
                    goodsInfoEntity = data;
                    getActivationCodeInfo();
                }
            }

            @Override
            public void onGetGoodsInfoFail(int errCode, String errMsg) {
                if (errCode == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
                    //设备已在其它地方登录
                    if (!mLogoutDialog.isAdded()) {
                        LogUtils.d(TAG, "code:" + errCode + ", errMsg:" + errMsg);
                        deviceLogout();
                    }
                    return;
                }
                // For these three codes no activation query follows; any other failure still
                // queries activation info so the button state is refreshed.
                if (errCode == OrderState.INVALID_CODE.getCode() || errCode == OrderState.NO_SUPPORT.getCode()
                        || errCode == 1001) {

                } else {
                    getActivationCodeInfo();
                }
            }
        });
    }

    private void setExpiredDialogFragment() {
        // Builds the dialog lazily and reuses it, resetting listener, description and title on
        // every call before showing.
        if (goodsInfoEntity != null && forceShowExpiredFragment) {
            if (expiredDialog == null) {
                expiredDialog = new ExpiredDialog(this);
            }
            expiredDialog.setmExpiredListener(this);
            expiredDialog.setContent(goodsInfoEntity.getDesc());
            // A code that has not expired shows its adjusted expiry date in the title; an expired
            // one shows fixed text and passes true to the title setter.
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

    public void showGuideDialogFragment() {
        if (guideDialogFragment == null) {
            guideDialogFragment = new GuideDialogFragment(mContext);
        }
        guideDialogFragment.show(getSupportFragmentManager(), "GuideDialogFragment");
    }

    public boolean isNeedRenewTip(String endTime, int renewDays, int activeDays) {
        // A renewDays of -1 returns false without parsing and leaves expiredDate unchanged.
        if (renewDays == -1) {
            return false;
        }
        boolean needPopTip = false;
        try {
            // Expiry is endTime plus renewDays, and the warn date is now plus activeDays; Calendar
            // rolls day overflow into later months. Example: an endTime 10 days from now with
            // renewDays 5 gives an expiry 15 days out and a warn date 30 days out. Since 15 < 30,
            // the tip shows. A parse failure returns false.
            expiredDate = sdf.parse(endTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(expiredDate);
            calendar1.set(Calendar.DAY_OF_MONTH, calendar1
                    .get(Calendar.DAY_OF_MONTH) + renewDays);
            expiredDate = calendar1.getTime();
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.DAY_OF_MONTH, calendar2
                    .get(Calendar.DAY_OF_MONTH) + activeDays);
            warmDate = calendar2.getTime();
            if (expiredDate.compareTo(warmDate) < 0) {//激活码到期时间早于提醒时间
                needPopTip = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            needPopTip = false;
        }
        return needPopTip;
    }

    @Override
    public void showExpiredDialog(boolean isExpired) {
        // Records the expired state and arms the dialog, then fetches goods info again; that
        // success chain ends in setExpiredDialogFragment.
        this.isExpired = isExpired;
        forceShowExpiredFragment = true;
        getGoodsInfo();
    }

    public void hideExpiredDialog() {
        if (expiredDialog != null) {
            expiredDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, " >> onResume >> mInitFlag: " + mInitFlag);
        // Covers the case where the surface and init both exist before resume; openCamera itself
        // checks both flags.
        openCamera();

    }

    @Override
    protected void onPause() {
        Log.e(TAG, " >> onPause >> ");
        super.onPause();
        // The expiry dialog is dismissed whenever the activity leaves the foreground.
        hideExpiredDialog();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, " >> onStop >> ");
        super.onStop();
    }

    private void initView() {
        setContentView(R.layout.main_activity);
        fragmentManager = getSupportFragmentManager();
        vtDrawLayout = findViewById(R.id.vt_drawer_layout);
        mainFragment = MainFragment.newInstance();
        vtDrawLayout.addMainFragment(fragmentManager, mainFragment, "MainFragment");
        SettingFragment settingFragment = SettingFragment.newInstance();
        // The settings fragment reports back through the drawer layout, which is registered as its
        // listener.
        settingFragment.setListener(vtDrawLayout);
        vtDrawLayout.addLeftFragment(fragmentManager, settingFragment, SettingFragment.TAG);
        vtDrawLayout.setOnPageChangeListener(mDrawLayoutListener);

        mCameraCtrl = new VTCameraCtrl(this);

        mAdvertMgr = new AdvertMgr(this);
        // A single instance is created here; every logout path checks isAdded on this instance.
        mLogoutDialog = new DeviceLogoutDialogFragment();
    }

    private boolean isOverAWeek() {
        // Returns true at most once per week window: on true the current time is stored, so the
        // next check measures from now.
        long currentTime = System.currentTimeMillis();
        long preTime = SharedPrefsUtil.getTimeMillis(this);
        if (TimeUtils.isOverAWeek(preTime, currentTime)) {
            SharedPrefsUtil.setTimeMillis(this, currentTime);
            return true;
        }
        return false;
    }

    @Override
    protected void startApp() {
        // Stops leftover audio and starts the goods and activation chain, then takes one of three
        // paths: the advert, first initialization, or a plain restart of recognition.
        mVTBRSDKManager.stopAllAudio();
        getGoodsInfo();
        // On the advert path recognition starts from the advert listener's onDismiss, and
        // mInitFlag is left unchanged.
        if (mAdvertMgr.canShowAdvertDialog()) {
            mAdvertMgr.setDialogListener(mAdvertDialogListener);
            mAdvertMgr.showAdvertDialog();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.WELCOME_AUDIOS_ADVERT);
        } else if (!mInitFlag) {
            mInitFlag = true;
            openCamera();
            // The login-state flag is cleared when read, so the guide dialog shows once after each
            // login.
            if (SharedPrefsUtil.getLoginState(this)) {
                SharedPrefsUtil.setLoginState(this, false);
                showGuideDialogFragment();
            }
            // Once per week window the legal-book audio plays instead of the welcome audios, and
            // this branch does not start recognition.
            if (isOverAWeek()) {
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BS_LEGAL_BOOK);
            } else {
                VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS1);
                mVTBRSDKManager.startRecognize();
            }
        } else {
            mVTBRSDKManager.startRecognize();
        }
    }

    private void openCamera() {
        // Three things can make the last condition true: the surface callback, startApp or
        // onResume. Whichever comes last opens the camera.
        if (mSurfaceCreateFlag && mInitFlag) {
            mVTBRSDKManager.openCamera(mCameraCtrl);
        }
    }

    private void closeCamera() {
        mVTBRSDKManager.closeCamera();
    }

    @Override
    public void onRecognizeFail(int errCode, String errMsg) {
        super.onRecognizeFail(errCode, errMsg);
        // Handled like goods and activation failures: the logout dialog appears only if it is not
        // already added.
        if (errCode == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
            //设备已在其它地方登录
            if (!mLogoutDialog.isAdded()) {
                LogUtils.d(TAG, "code:" + errCode + ", errMsg:" + errMsg);
                deviceLogout();
            }
        }

    }

    public void deviceLogout() {
        // Stops recognition, cover and download tips and all audio before playing the logout
        // prompt, so nothing overlaps it.
        mVTBRSDKManager.stopRecognize();
        mRecognizeAudioTips.stopAllTips(true);
        mDownloadAudioTips.stopDownloadResTips();
        mVTBRSDKManager.stopAllAudio();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_LOGOUT_TIPS);

        // Continue runs license initialization again; exit quits the whole app through the
        // activity manager.
        mLogoutDialog.setDialogListener(new DeviceLogoutDialogFragment.ILogoutDialogListener() {
            @Override
            public void onContinueRead() {

                initializeLicense("");
            }

            @Override
            public void onExitApp() {
                AppActivityMgr.getInstance().AppExit(BRMainU3dActivity.this);
            }
        });
        mLogoutDialog.dismiss();
        mLogoutDialog.show(getSupportFragmentManager(), "DeviceLogoutDialogFragment");
    }

    public VTCameraPreview.SurfaceStateCallback getSurfaceStateCallback() {
        return mSurfaceStateCallback;
    }

    @Override
    protected void changeUI(int animIndex, int animType) {
        // Nothing is sent unless the index changes. A changed type is sent first, then the index,
        // both as strings to the Canvas object's ChangeFace. Example: from index 0 and type 0,
        // changeUI(3, 1) sends "1" then "3"; a later changeUI(3, 2) sends nothing because the
        // index is still 3.
        if (mCurAnimIndex != animIndex) {//动画索引不一样
            if (mCurAnimType != animType) {//动画类型不一样
                mCurAnimType = animType;
                UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", mCurAnimType + "");
            }
            mCurAnimIndex = animIndex;
            UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", mCurAnimIndex + "");
        }
    }

    /**
     * Last values sent to the Unity scene; both start at 0, so a first call with index 0 sends
     * nothing.
     */
    private int mCurAnimIndex = 0;
    private int mCurAnimType = 0;

    @Override
    public void onOk() {
        // Opens the payment screen for the loaded goods id; without goods info the confirm does
        // nothing.
        if (goodsInfoEntity != null) {
            Intent intent = new Intent(this, PayOrderActivity.class);
            intent.putExtra("INTENT_KEY_GOODSID", goodsInfoEntity.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onCancel(boolean exit) {
        // A true exit quits the whole app; otherwise only the expiry dialog is dismissed.
        if (exit) {
            AppActivityMgr.getInstance().AppExit(BRMainU3dActivity.this);
        } else {
            hideExpiredDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0; only the pay-back-to-logout value starts the logout flow.
        paybackType = intent.getIntExtra(BasePayActivity.INTENT_KEY_PAY_BACK, 0);
        if (paybackType == PayConstants.PAY_BACK_TO_LOGINOUT) {
            deviceLogout();
        }
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false this design size is a height: 360dp in landscape, 640dp in
        // portrait.
        return ScreenUtil.isLand(this) ? 360f : 640f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public Resources getResources() {
        // Density adaptation is applied again with a 360dp width base on every resources access,
        // so it stays in effect even if the system resets the density.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 360f, true);
        return super.getResources();
    }

}
