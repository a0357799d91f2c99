/*
 * Builds the main screen: a two-page ViewPager holding the preview fragment and a Unity fragment,
 * bottom indicator images that switch pages, a settings button that posts to the drawer bus, and a
 * signal indicator. Paging stays locked until shouldShowView posts HANDLER_SHOW_VIEW to the
 * handler, which unlocks it and reveals the settings icon and dots; below API 23 initView requests
 * this itself. Round-trip times reach the indicator two ways: from the SDK's HTTP RTT listener and
 * from the "DATA_BUS_SIGNAL" bus. Five taps on the save-log text within three seconds zip the log
 * folder and upload it.
 */
package com.mitanex.readingBook.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.activity.BRBaseActivity;
import com.mitanex.readingBook.adapter.VPFragmentAdapter;
import com.mitanex.readingBook.fragment.dialog.LoadingFragment;
import com.mitanex.readingBook.utils.ConstantUtils;
import com.mitanex.readingBook.utils.LiveDataBus;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.utils.ZipUtil;
import com.mitanex.readingBook.view.AutoViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainFragment extends BaseFragment {

    private AutoViewPager vp;
    private List<Fragment> fragmentList;
    private LinearLayout llSelectPoint;
    private AiPreviewFragment previewFragment;
    private ImageView ivHomepage;
    private ImageView ivPreview;
    private TextView tvSaveLog;
    private ImageView ivSetting;

    private TextView tvTransmissionTime;
    private ImageView ivSignalType;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    private LoadingFragment mLoadingFragment;
    private ViewHandler viewHandler;
    private SignalState mSignalState;

    /**
     * Last RTT from the SDK listener, clamped to DEFAULT_NET_TIMEOUT; it starts at
     * DEFAULT_NET_INIT_TIME and is passed with every signal update.
     */
    private long rtt = DEFAULT_NET_INIT_TIME;
    /**
     * Tap-counter state for saveLogFile: when the current burst started, its length so far, and
     * how many taps it holds.
     */
    private long onClickStartTime = 0;
    private long onClickElapsedTime = 0;
    private int onClickCount = 0;
    public static final String TAG = "MainFragment";
    public static final String HOST = "HOST";
    public static final long DEFAULT_NET_TIMEOUT = 8000;
    /**
     * 网络初始化默认时间
     */
    public static final long DEFAULT_NET_INIT_TIME = 0;

    /**
     * Runs showView on the handler's looper while the activity is still reachable through the weak
     * reference; any other message code is ignored.
     */
    public class ViewHandler extends Handler {
        private WeakReference<Activity> weakReference;
        private ViewHandler(Activity activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null && msg.what == HANDLER_SHOW_VIEW) {
                showView();
            }
        }
    }

    private static final int HANDLER_SHOW_VIEW = 0x02;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewFragment = new AiPreviewFragment();
    }

    private TextView tvHost;
    // 用于测试网络switch
    private void test(View view){
        view.findViewById(R.id.rl_switch).setVisibility(View.GONE);
        view.findViewById(R.id.btn_login).setOnClickListener(view1 -> {
            if (mActivity instanceof BRBaseActivity){
                ((BRBaseActivity)mActivity).initializeLicense("");
            }
        });
        view.findViewById(R.id.btn_switch_url).setOnClickListener(view1 -> {
            try{
                UrlGenerator.setIndex();
            }catch (Exception e){
                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
        tvHost = view.findViewById(R.id.tv_host);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // The handler is created before initView because initView may call shouldShowView below
        // API 23; shouldShowView skips a null handler, so the reverse order would leave paging
        // locked.
        viewHandler = new ViewHandler(getActivity());
        initView(view);
        initLiveDataBus();
        showSignalState();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewHandler != null){
            // Drops pending show messages so showView cannot run against this fragment's views
            // after it is destroyed.
            viewHandler.removeCallbacksAndMessages(null);
        }
        // Unregisters the RTT listener set in showSignalState().
        VTBaseSDKManager.getInstance().setHttpRttListener(null);
    }

    private void initView(View view) {
        vp = view.findViewById(R.id.vp);
        // Swiping stays disabled until showView unlocks it.
        vp.setCanMove(false);
        llSelectPoint = view.findViewById(R.id.ll_select_point);
        ivSetting = view.findViewById(R.id.iv_setting);

        tvTransmissionTime = view.findViewById(R.id.tv_signal_transmission_time);
        ivSignalType = view.findViewById(R.id.preview_ic_signal_type);
        ivHomepage = view.findViewById(R.id.iv_homepage);
        ivPreview = view.findViewById(R.id.iv_preview);

        ivHomepage.setOnClickListener(v -> vp.setCurrentItem(OPEN_UNITY_PAGE));
        ivPreview.setOnClickListener(v -> vp.setCurrentItem(OPEN_PREVIEW_PAGE));
        ivSetting.setOnClickListener(v -> LiveDataBus.get().with(ConstantUtils.DATA_BUS_DRAWLAYOUT_OPEN_LEFT).setValue(""));

        fragmentList = new ArrayList<>();
        // List order fixes the page positions: 0 is the preview fragment, 1 the Unity fragment.
        fragmentList.add(previewFragment);
        fragmentList.add(new UnityFragment());
        VPFragmentAdapter adapter = new VPFragmentAdapter(getChildFragmentManager(), fragmentList);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshBottomPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        int openView = SharedPrefsUtil.getOpenView(getContext());
        // Restores the saved start page and sets the indicator directly, so the icons match the
        // restored page from the start.
        vp.setCurrentItem(openView);
        refreshBottomPoint(openView);

        tvSaveLog = view.findViewById(R.id.tv_savelog);
        tvSaveLog.setOnClickListener(v -> saveLogFile());
        // 兼容小于6.0的android系统
        if (Build.VERSION.SDK_INT < 23){
            shouldShowView();
        }
        // Created last, so updates that arrive earlier are skipped by the null check in
        // showSignalState(long).
        mSignalState = new SignalState(mActivity, ivSignalType, tvTransmissionTime);
    }

    private void saveLogFile() {
        // Counts taps in bursts. With taps at 0, 500, 1000, 1500 and 2000 ms the count reaches 5
        // at 2000 ms and the upload starts. A tap more than 3000 ms after the burst began resets
        // the count to 0 without counting itself, so the next tap starts a new burst.
        if (onClickCount == 0){
            onClickStartTime = System.currentTimeMillis();
        }
        onClickElapsedTime = System.currentTimeMillis() - onClickStartTime;
        if (onClickElapsedTime > 3000){
            onClickCount = 0;
            onClickStartTime = System.currentTimeMillis();
        }else{
            onClickCount++;
            if (onClickCount == 5){
                onClickCount = 0;
                showLoading();
                String logPath = LogUtils.getLogPath();
                // Names the archive from the current time, for example "2024-01-05_09:30:00.zip",
                // in the zip folder next to the log folder.
                String fileName = String.format("%s.zip", dateFormat.format(new Date(System.currentTimeMillis())));
                String zipFile = logPath + "/zip/" + fileName;
                FileUtils.createDir(logPath + "/zip");
                try {
                    ZipUtil.zipFile(zipFile, new File(logPath + "/log"));
                    File zip = new File(logPath + "/zip", fileName);
                    // The archive is uploaded only if it exists as a regular file; otherwise, or
                    // if zipping throws, the loading dialog is closed and nothing is sent.
                    if (zip.isFile()) {
                        uploadLog(zip);
                    } else {
                        dismissLoading();
                    }
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoading() {
        // Reuses a dialog already registered under the "LoadingFragment" tag and creates one only
        // when none exists; it is shown only when not already added, so repeated calls do not add
        // it twice.
        if (mLoadingFragment == null) {
            mLoadingFragment = (LoadingFragment) getFragmentManager().findFragmentByTag("LoadingFragment");
        }
        if (mLoadingFragment == null) {
            //说明调用LoadingFragment.show未初始化
            mLoadingFragment = new LoadingFragment();
        }
        if (!mLoadingFragment.isAdded()) {
            mLoadingFragment.show(getFragmentManager(),"LoadingFragment");
        }
    }

    private void dismissLoading() {
        // Dismisses only a dialog that exists and is showing, so calling this when nothing was
        // shown is harmless.
        if (mLoadingFragment != null && mLoadingFragment.getDialog() != null && mLoadingFragment.getDialog().isShowing()) {
            mLoadingFragment.dismiss();
        }
    }

    private void uploadLog(final File file) {
        // The toasts use the application context captured here, not the fragment's activity.
        final Context context = mActivity.getApplicationContext();
        VTBaseSDKManagerExt.getInstance().uploadLog(file, new UploadLogCallback() {
            @Override
            public void onSuccess(BaseEntityT<Object> result, long elapsed) {
                // On success the temporary zip and every file in the log folder are deleted; a
                // null list from sortByTimeDescend leaves the logs in place.
                file.delete();
                // 全量上传日志后，删除点阅日志
                dismissLoading();
                Toast.makeText(context,"反馈成功，请通知客服人员",Toast.LENGTH_SHORT).show();
                List<File> logFiles = FileUtils.sortByTimeDescend(LogUtils.getLogPath() + "/log");
                if (logFiles == null){
                    return;
                }
                int size = logFiles.size();
                for (int i = 0; i < size; i++) {
                    logFiles.get(i).delete();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                LogUtils.d(TAG, "code:" + code + ",msg:" + error);
                // On failure only the zip is deleted, so the logs stay for a later attempt.
                file.delete();
                dismissLoading();
                Toast.makeText(context,"反馈失败，请联系客服人员",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新下面的点
     *
     * @param position 当前是Preview页面还是Homepage页面,0是Preview,1是Homepage
     */
    private void refreshBottomPoint(int position) {
        // Returns early while the views are unbound.
        if (llSelectPoint == null || ivPreview == null || ivHomepage == null){
            return;
        }
        // 如果操作系统小于6.0
        if (Build.VERSION.SDK_INT < 23){
            // Below API 23 the dots stay hidden and the icons are not updated.
            llSelectPoint.setVisibility(View.GONE);
            return;
        }
        // Positions matching neither page constant leave both icons unchanged.
        if (position == OPEN_UNITY_PAGE) {
            homepageItem();
        } else if (position == OPEN_PREVIEW_PAGE) {
            readItem();
        }
    }

    private void homepageItem() {
        ivHomepage.setImageResource(R.mipmap.select_icon);
        ivPreview.setImageResource(R.mipmap.not_select_icon);
    }

    private void readItem() {
        ivHomepage.setImageResource(R.mipmap.not_select_icon);
        ivPreview.setImageResource(R.mipmap.select_icon);
    }

    /**
     * 是否可以显示底部区域
     */
    public void shouldShowView() {
        // Does nothing before onCreateView has created the handler.
        if (viewHandler != null){
            viewHandler.sendEmptyMessage(HANDLER_SHOW_VIEW);
        }
    }

    /**
     * 展示image,和选择小点
     */
    private void showView() {
        vp.setCanMove(true);
        if (ivSetting != null){
            ivSetting.setVisibility(View.VISIBLE);
        }
        // 如果操作版本大于6.0小点显示
        if (llSelectPoint != null && Build.VERSION.SDK_INT >= 23){
            llSelectPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化订阅
     */
    private void initLiveDataBus() {
        // Bound to this fragment's lifecycle; each value posted on the bus is shown with the last
        // stored RTT.
        LiveDataBus.get().with("DATA_BUS_SIGNAL", Long.class).observe(this, result -> {
            showSignalState(result);
        });
    }

    /**
     * 传递网络延时
     */
    public void showSignalState() {
        // 点阅信息接收
        VTBaseSDKManager.getInstance().setHttpRttListener(rtt -> {
            // Clamps the value to the timeout. For example, 12000 ms is stored as 8000 and 350 ms
            // stays 350.
            this.rtt = rtt > DEFAULT_NET_TIMEOUT ? DEFAULT_NET_TIMEOUT : rtt;
            Activity activity = mActivity;
            if (activity == null) {
                return;
            }
            // The listener may fire off the main thread, so the view update is posted to the UI
            // thread; it is skipped when the fragment has no activity.
            activity.runOnUiThread(() -> {
                // 主要用于回显板子的新号
                showSignalState(this.rtt);
            });
        });
    }

    /**
     * 设置信号信息
     * @param rtt  延迟时间
     */
    private void showSignalState(long rtt){
        if (mSignalState != null){
            // Passes the incoming value together with the last stored RTT; from the SDK listener
            // both are the same clamped number.
            mSignalState.showSignalState(rtt, this.rtt);
        }
    }
}
