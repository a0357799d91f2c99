/*
 * Builds the settings screen: it inflates the layout, wires each row to an activity launch or a
 * child dialog, and restores the eye-protection switch from shared preferences. Dialogs are shown
 * through the child fragment manager. Before making a new instance, the book-report and
 * activation-code dialogs are looked up there by their class-name tag, so a restored one is
 * reused. The eye-protection switch only forwards its state to the LeftMenuListener given through
 * setListener, so that listener must be set before taps have any effect. Every activity launch
 * here passes through the overridden startActivity.
 */
package com.mitanex.readingBook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.activity.FeedBackActivity;
import com.mitanex.readingBook.activity.FingerDebugActivity;
import com.mitanex.readingBook.activity.HelpCenterActivity;
import com.mitanex.readingBook.activity.ScanActivity;
import com.mitanex.readingBook.feature.MobEventRecord;
import com.mitanex.readingBook.fragment.dialog.ActivationCodeDialogFragment;
import com.mitanex.readingBook.fragment.dialog.CopyrightDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ReadRecordDialogFragment;
import com.mitanex.readingBook.listener.LeftMenuListener;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.view.SwitchButtonView;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment {
    public static final String TAG = SettingFragment.class.getSimpleName();
    //扫码看共读报
    private ReadRecordDialogFragment mReadRecordDialog;
    //版权、使用协议
    private CopyrightDialogFragment mCopyrightDialogFragment;
    //激活码
    private ActivationCodeDialogFragment mActivationCodeDialogFragment;

    //版权
    private LinearLayout llCopyright;
    //保护机制
    private SwitchButtonView switchEye;
    //点读笔无反应界面
    private LinearLayout llCanNotRead;
    //版本名
    private TextView tvVersionName;

    //查看共读报
    private LinearLayout llBookReport;
    //共读报是否有未读
    private ImageView ivBookReportNew;

    //帮助中心
    private LinearLayout llHelp;

    /**
     * Receives the eye-protection open and close calls; while it is null, switch taps change
     * nothing here and record no event.
     */
    private LeftMenuListener listener;

    private View rootView;
    /**
     * Holds the switch state loaded from preferences in initView; later taps do not update it.
     */
    private boolean isOpenProtectEyeMode;
    //激活码按钮
    private LinearLayout llActivationCode;
    /**
     * These three fields track the hidden version-name gesture; the five-second window starts at
     * the first counted tap.
     */
    private long onClickStartTime = 0;
    private long onClickElapsedTime = 0;
    private int onClickCount = 0;
    //激活码分割线
    private View lineActivationCode;
    private FragmentManager manager;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the AutoSize design canvas to 360x640 dp, swapped to 640x360 in landscape, so
        // layouts inflated afterwards scale to it. The setting lives on a shared singleton and
        // stays in force after this fragment.
        if (ScreenUtil.isLand(mActivity)) {
            AutoSizeConfig.getInstance().setDesignHeightInDp(360);
            AutoSizeConfig.getInstance().setDesignWidthInDp(640);
        } else {
            AutoSizeConfig.getInstance().setDesignHeightInDp(640);
            AutoSizeConfig.getInstance().setDesignWidthInDp(360);
        }

        mCopyrightDialogFragment = new CopyrightDialogFragment();

        manager = getChildFragmentManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        initView(rootView);

        return rootView;
    }

    public void setListener(LeftMenuListener listener) {
        this.listener = listener;
    }

    public LeftMenuListener getListener() {
        return listener;
    }

    private void initView(View view) {
        //版权
        llCopyright = view.findViewById(R.id.ll_copyright);
        //保护机制
        switchEye = view.findViewById(R.id.switch_eye);

        tvVersionName = view.findViewById(R.id.tv_version_name);

        llActivationCode = view.findViewById(R.id.ll_activation_code);
        lineActivationCode = view.findViewById(R.id.line_activation_code);

        llBookReport = view.findViewById(R.id.ll_book_report);
        ivBookReportNew = view.findViewById(R.id.iv_book_report_new);

        // 点读笔无反应、帮助
        llCanNotRead = view.findViewById(R.id.ll_can_not_read);
        llCanNotRead.setOnClickListener((v) -> startActivity(new Intent(getContext(), ScanActivity.class)));

        llHelp = view.findViewById(R.id.ll_help);
        llHelp.setOnClickListener((v) -> startActivity(new Intent(getContext(), HelpCenterActivity.class)));

        // The unread dot is shown only while the stored flag is true; when the flag is false the
        // view keeps the visibility the layout gives it.
        if (SharedPrefsUtil.getBookReportState(getContext())) {
            ivBookReportNew.setVisibility(View.VISIBLE);
        }
        llBookReport.setOnClickListener((v) -> {
            // The row stays disabled until showBookReportDialogFragment re-enables it on either of
            // its return paths. The unread flag and dot are cleared before the dialog opens.
            llBookReport.setEnabled(false);
            SharedPrefsUtil.setBookReportState(getContext(), false);
            ivBookReportNew.setVisibility(View.GONE);
            showBookReportDialogFragment();
        });

        String versionName = DeviceUtils.getAPPLocalVersion(mActivity);
        // The activation-code row and its divider are made visible unconditionally, whatever the
        // layout sets.
        llActivationCode.setVisibility(View.VISIBLE);
        lineActivationCode.setVisibility(View.VISIBLE);
        llActivationCode.setOnClickListener((v) -> {
            showActivationCode();
        });

        // The label combines the fixed app name with the installed version name read from the
        // device.
        tvVersionName.setText(getString(R.string.version, "图书馆Ai伴读", versionName));

        tvVersionName.setOnClickListener((v) -> {
            // Five taps within five seconds of the first open the feedback screen. Example: taps
            // at 0, 1, 2, 3 and 4 s reach a count of 5 and launch it. If a tap comes more than 5 s
            // after the start, the counter and start time are reset and that tap is not counted,
            // so the next tap begins a new window.
            if (onClickCount == 0) {
                onClickStartTime = System.currentTimeMillis();
            }
            onClickElapsedTime = System.currentTimeMillis() - onClickStartTime;
            if (onClickElapsedTime > 5 * 1000) {
                onClickCount = 0;
                onClickStartTime = System.currentTimeMillis();
            } else {
                ++onClickCount;
                if (onClickCount == 5) {
                    onClickCount = 0;
                    startActivity(new Intent(getContext(), FeedBackActivity.class));
                }
            }
        });
        //保护机制
        switchEye.setOnClickListener((v) -> {
            // A missing listener returns before the analytics event, so nothing is recorded
            // either.
            if (listener == null) {
                return;
            }
            // Both the listener call and the analytics event follow the state read here, and the
            // event is recorded under the switch's view id.
            boolean opened = switchEye.isOpened();
            if (opened) {
                listener.openProtectEyeMode();
            } else {
                listener.closeProtectEyeMode();
            }
            if (opened) {
                MobEventRecord.recordEvent(mActivity, switchEye.getId(), MobEventRecord.MobEventState.OPEN);
            } else {
                MobEventRecord.recordEvent(mActivity, switchEye.getId(), MobEventRecord.MobEventState.CLOSE);
            }
        });

        //版权
        llCopyright.setOnClickListener((v) -> {
            // The row is re-enabled inside showCopyrightDialog on both of its paths.
            llCopyright.setEnabled(false);
            showCopyrightDialog();
        });

        // Restored last, so the switch starts out showing the saved mode.
        isOpenProtectEyeMode = SharedPrefsUtil.getOpenEyeMode(getContext());
        switchEye.setOpened(isOpenProtectEyeMode);
    }


    /**
     * 打开调试界面
     *
     * @param view
     */
    private void openFingerDebugActivity(View view) {
        // Goes through this class's startActivity, so the debug screen also opens without
        // animation; the view argument is not read.
        Intent fingerDebugActivity = new Intent(getActivity(), FingerDebugActivity.class);
        startActivity(fingerDebugActivity);
    }

    @Override
    public void startActivity(Intent intent) {
        // The transition override is applied after the launch so it affects the transition just
        // started; mActivity must be set, so the fragment must be attached.
        super.startActivity(intent);
        // 取消Activity跳转动画
        mActivity.overridePendingTransition(0, 0);
    }

    private void showBookReportDialogFragment() {
        // A dialog restored by the child manager is found by its class-name tag before a new one
        // is created.
        if (mReadRecordDialog == null) {
            mReadRecordDialog = (ReadRecordDialogFragment) getChildFragmentManager().findFragmentByTag(ReadRecordDialogFragment.class.getSimpleName());
        }
        if (mReadRecordDialog == null) {
            mReadRecordDialog = new ReadRecordDialogFragment();
        }
        // An already-added dialog is not shown a second time, but the row is still re-enabled so
        // it remains tappable.
        if (mReadRecordDialog.isAdded()) {
            llBookReport.setEnabled(true);
            return;
        }
        // The QR address is fetched from the SDK manager on each show and passed to the dialog's
        // three-argument show.
        mReadRecordDialog.show(getChildFragmentManager(), ReadRecordDialogFragment.class.getSimpleName(), VTBaseSDKManager.getInstance().getReadRecordQRUrl());
        llBookReport.setEnabled(true);
    }

    private void showActivationCode() {
        // Unlike the book-report path, this touches no enabled state. The tag lookup runs only
        // while the field is null.
        if (mActivationCodeDialogFragment == null) {
            mActivationCodeDialogFragment = (ActivationCodeDialogFragment) getChildFragmentManager().findFragmentByTag(ActivationCodeDialogFragment.class.getSimpleName());
            if (mActivationCodeDialogFragment == null) {
                mActivationCodeDialogFragment = new ActivationCodeDialogFragment();
            }
        }
        if (mActivationCodeDialogFragment.isAdded()) {
            return;
        }
        mActivationCodeDialogFragment.show(getChildFragmentManager(), (ActivationCodeDialogFragment.class.getSimpleName()));
    }

    private void showCopyrightDialog() {
        // Without a dialog the row is only re-enabled, so the tap has no other effect.
        if (mCopyrightDialogFragment == null) {
            llCopyright.setEnabled(true);
            return;
        }
        mCopyrightDialogFragment.show(manager, CopyrightDialogFragment.class.getSimpleName());
        llCopyright.setEnabled(true);
    }
}
