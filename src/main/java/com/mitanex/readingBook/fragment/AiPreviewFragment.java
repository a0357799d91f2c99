/*
 * Drives the camera-preview reading screen. It switches between the no-book, download and book
 * panels and shows the recognised book's cover, name, author and publisher. Once registered in
 * onActivityCreated, the host activity calls the notify methods with recognition results, download
 * progress and audio status codes. A small play/pause state lives in the tag of ivPlayCtrl; button
 * clicks change it, partly through AudioDelayHandler messages sent 300 ms later. A double tap on
 * the background overlay shows the navigation and read panels again after the eye-protection
 * helper hides them, and a LiveDataBus channel feeds the activation-view visibility.
 */
package com.mitanex.readingBook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.activity.AboutActivity;
import com.mitanex.readingBook.activity.BRBaseActivity;
import com.mitanex.readingBook.activity.BRMainU3dActivity;
import com.mitanex.readingBook.activity.HelpCenterActivity;
import com.mitanex.readingBook.activity.HistoryActivity;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.fragment.dialog.FreeBookDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ReadRecordDialogFragment;
import com.mitanex.readingBook.listener.IMainActivityListener;
import com.mitanex.readingBook.preview.VTCameraPreview;
import com.mitanex.readingBook.utils.AntiShakeUtils;
import com.mitanex.readingBook.utils.LiveDataBus;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.ProtectEyeModuleUtils;
import com.mitanex.readingBook.view.FitHeightTextView;

import java.lang.ref.WeakReference;

public class AiPreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener, View.OnTouchListener {

    public static final String TAG = "PreviewFragment";

    private ImageView llNoBookState, ivHelp, ivHistory, ivAbout, ivPlayCtrl, ivActivation, ivCoverImage, iv_player_bg, ivRePlay;
    private ProgressBar pbDownloadProgress;
    private LinearLayout llDownloadState, llReadState, llHeadNavigation, ll_book_cover, ll_bookinfo;
    private static final int PAGE_HELP = 100;
    private VTCameraPreview svPreview;
    /**
     * Set to false after the first recognition result that carries book info, so switchDark runs
     * once per fragment instance.
     */
    private boolean isFirstRecognition = true;
    /**
     * Values stored in ivPlayCtrl's tag. The tag is compared by reference, which matches only
     * because these same constant objects are stored; a null tag means the control has been reset.
     */
    public final static Integer TAG_PLAY = 1, TAG_RESUMED = 2, TAG_PAUSED = 3;
    public static final int HANDLER_AUDIO_DELAY = 0x01;//延时重播当前页音频
    public static final int HANDLER_AUDIO_PAUSE = 0x02;//延时暂停音频
    public static final int HANDLER_SHOW_QR_VIEW = 0x03;//刷新激活视图
    private AudioDelayHandler handler;//主线程handler
    private static final int HANDLER_UPLOAD_LOG = 0x04;

    private FitHeightTextView tvBookName, tvPublisher, tvAuthor;
    private VTBRSDKManager mVTBRSDKManager;
    private NetworkMonitor networkMonitor;

    /**
     * Last visibility received from DATA_BUS_ACTIVE_VIEW. It is kept so that showView can apply it
     * again when the handler message arrives.
     */
    private int activateVisibility = View.GONE;

    /**
     * Copies, made with MotionEvent.obtain, of the last up and down events on viewBg; the next
     * down is compared against them to detect a double tap.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    /**
     * Maximum gap in milliseconds between the previous up and the next down for the pair to count
     * as a double tap.
     */
    private final int DOUBLE_TAP_TIMEOUT = 300;
    private boolean mDoubleTapEnabled = true;
    private ProtectEyeModuleUtils protectEyeModuleUtils;
    private View viewBg;

    private ReadRecordDialogFragment mReadRecordDialog;
    private FreeBookDialogFragment mFreeBookDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so shouldShowView in initView finds a non-null
        // handler. It is built on the thread that runs onCreate, the main thread, so its messages
        // are handled there.
        handler = new AudioDelayHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aipreview_fragment, container, false);
        initView(view);
        initLiveData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity was set in BaseFragment.onAttach, and the host must be a BRMainU3dActivity or
        // the cast throws. Registering as the listener is what makes the activity call the notify
        // methods below.
        networkMonitor = new NetworkMonitor(mActivity);
        mVTBRSDKManager = ((BRMainU3dActivity) mActivity).getVTBRSDKManager();
        //注册监听器
        ((BRBaseActivity) mActivity).setActivityListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        mReadRecordDialog = new ReadRecordDialogFragment();
        mFreeBookDialog = new FreeBookDialogFragment();
        llNoBookState = view.findViewById(R.id.ll_no_book_state);
        llDownloadState = view.findViewById(R.id.ll_download_state);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);
        llHeadNavigation = view.findViewById(R.id.ll_header_navigation);
        ivHelp = view.findViewById(R.id.iv_help);
        ivHistory = view.findViewById(R.id.iv_history);
        ivAbout = view.findViewById(R.id.iv_about);
        ivHelp.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        ivAbout.setOnClickListener(this);
        llReadState = view.findViewById(R.id.ll_read_state);
        ivPlayCtrl = view.findViewById(R.id.iv_play_ctrl);
        ivRePlay = view.findViewById(R.id.iv_replay);
        ivRePlay.setOnClickListener(this);
        ivPlayCtrl.setOnClickListener(this);
        tvBookName = view.findViewById(R.id.tv_book_name);
        tvPublisher = view.findViewById(R.id.tv_book_publisher);
        tvAuthor = view.findViewById(R.id.tv_book_author);
        ivCoverImage = view.findViewById(R.id.iv_book_cover);
        iv_player_bg = view.findViewById(R.id.iv_player_bg);
        ll_book_cover = view.findViewById(R.id.ll_book_cover);
        ll_bookinfo = view.findViewById(R.id.ll_bookinfo);
        svPreview = view.findViewById(R.id.sv_preview);
        // The surface callback comes from the host activity, so initView also requires a
        // BRMainU3dActivity.
        svPreview.setSurfaceStateCallback(((BRMainU3dActivity) mActivity).getSurfaceStateCallback());
        //初始化默认视图状态
        showNoBookState();
        // Below API 23 the activation-view visibility is applied right away through a handler
        // message.
        if (Build.VERSION.SDK_INT < 23) {
            shouldShowView();
        }
        viewBg = view.findViewById(R.id.translate);
        viewBg.setOnTouchListener(this);
        // When the helper's blackWindows callback fires, the navigation and read panels are
        // hidden; a double tap in onTouch brings them back.
        protectEyeModuleUtils = ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter() {
            @Override
            public void blackWindows() {
                llHeadNavigation.setVisibility(View.GONE);
                llReadState.setVisibility(View.GONE);
            }
        });
        protectEyeModuleUtils.setViewBg(viewBg);
        protectEyeModuleUtils.openWindowLight(getActivity(), viewBg, false);
    }

    /**
     * Reads the resource's density into a TypedValue and uses it as the target density. The
     * decoded bitmap therefore keeps the resource's own pixel size instead of being scaled to the
     * screen density.
     */
    private Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options opts) {
        TypedValue tmp = new TypedValue();
        resources.openRawResource(id, tmp);
        opts.inTargetDensity = tmp.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    @Override
    public void notifyRecognizeResult(VTBRBookDataModel vtbrBookDataModel) {
        // Results without book info are ignored entirely and leave the current panels unchanged.
        if (vtbrBookDataModel != null && vtbrBookDataModel.bookInfo != null) {
            if (isFirstRecognition) {
                protectEyeModuleUtils.switchDark(getActivity());
                isFirstRecognition = false;
            }
            if (vtbrBookDataModel.bookInfo != null) {
                showBookState();
                protectEyeModuleUtils.touchWindow(mActivity, viewBg);
                updateBookInfo(vtbrBookDataModel.bookId, vtbrBookDataModel.bookInfo.getThumbnailCoverImage(), vtbrBookDataModel.bookInfo.getBookName(), vtbrBookDataModel.bookInfo.getAuthor(), vtbrBookDataModel.bookInfo.getPublisher());
            }
        }
    }

    /**
     * 提供在线绘本的封面图，书籍名，出版社，作者数据
     *
     * @param bookInfoEntity
     */
    @Override
    public void notifyBookInfo(BookInfoEntity bookInfoEntity) {
        // bookInfoEntity must be non-null. Its fields go through the same update path as
        // recognition results.
        updateBookInfo(bookInfoEntity.getBookId(), bookInfoEntity.getThumbnailCoverImage(), bookInfoEntity.getName(), bookInfoEntity.getAuthor(), bookInfoEntity.getPublisher());
    }

    private void updateBookInfo(int id, String cover, String bookName, String author, String publisher) {
        // The tag on ll_bookinfo holds the id of the book currently shown, so a repeated result
        // for the same id skips reloading the text and cover. Example: ids 5, 5, 7 reload on the
        // first and third calls only.
        Integer bookId = (Integer) ll_bookinfo.getTag();
        if (bookId == null || (bookId != null && bookId != id)) {
            ll_bookinfo.setTag(id);
            // The formatted name string is cut to 10 characters by generateBookName.
            tvBookName.setText(generateBookName(getResources().getString(R.string.book_name, bookName), 10));
            tvPublisher.setText(getString(R.string.publisher, publisher));
            handleString(getString(R.string.author, author), tvAuthor);
            Glide.with(getContext()).load(cover).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivCoverImage);
            // Posted to the view's queue so that it runs after the new texts are set. The author
            // view then takes the size value read from the publisher view.
            tvPublisher.post(() -> {
                float trySize = tvPublisher.getTrySize();
                tvAuthor.setTextHeight(trySize);
            });
        }
    }

    /**
     * 生成书籍名称字符串
     *
     * @param name 原始书籍名字符串
     * @return 经过处理后的字符串
     */
    private String generateBookName(String name, int length) {
        StringBuilder strBuilder = new StringBuilder();
        // Example: a 14-character input becomes its first 10 characters followed by "...》". An
        // input of 10 characters or fewer is returned unchanged.
        if (name.length() > length) {
            strBuilder.append(name.substring(0, length));
            strBuilder.append("...》");
        } else {
            strBuilder.append(name);
        }
        return strBuilder.toString();
    }

    private void handleString(String value, TextView textView) {
        SpannableString ss = new SpannableString(value);
        // Recolours only the second character (index 1 up to 2) with the transparent colour, which
        // hides it while keeping its width. value must have at least two characters, otherwise
        // setSpan throws.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.full_transparent)), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    @Override
    public void notifyUIChange(int index, int type) {
        LogUtils.d(TAG, "index=" + index + ", type=" + type);
        // Only types -3 and -2 are handled. For -3, index is a progress value; for -2, it is a
        // status code.
        switch (type) {
            case -3://下载内容
                showDownloadState();
                LogUtils.d(TAG, "progress=" + index);
                LogUtils.d(TAG, "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(index);
                break;
            case -2:/*播放音频*/
                // Status 3 resets the control and then marks it as playing, so a later pause click
                // is accepted by actionPause.
                if (index == 3) {
                    resetPlayCtrl();
                    ivPlayCtrl.setTag(TAG_PLAY);
                    showReadState();
                }
                // Status 8000 posts MainFragment.DEFAULT_NET_TIMEOUT on DATA_BUS_SIGNAL, and
                // statuses 8 and 8001 post 0 there; other codes post nothing.
                if (index == 8000) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(MainFragment.DEFAULT_NET_TIMEOUT);
                } else if (index == 8 || index == 8001) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(0L);
                }
                break;
            default:
                break;
        }
    }


    private void showFreeBookDialog() {
        // The eye-protection helper is touched even when the dialog ends up not being shown.
        protectEyeModuleUtils.touchWindow(mActivity, null);
        if (mFreeBookDialog == null)
            return;
        // Showing a dialog fragment that is already added would throw, so a second call while the
        // dialog is open returns early.
        if (mFreeBookDialog.isAdded())
            return;
        mFreeBookDialog.show(getChildFragmentManager(), "FreeBookDialogFragment");
    }

    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    private void showDownloadState() {
        llReadState.setVisibility(View.GONE);
        llDownloadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);
    }

    /**
     * Only hides the download panel. The read panel's visibility is left as showBookState or
     * onTouch set it.
     */
    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
    }

    private void showNoBookState() {
        llReadState.setVisibility(View.GONE);
        llDownloadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        iv_player_bg.setVisibility(View.GONE);
        ll_book_cover.setVisibility(View.GONE);
        ll_bookinfo.setVisibility(View.GONE);
        llHeadNavigation.setVisibility(View.GONE);
        resetPlayCtrl();
    }

    private void showBookState() {
        // INVISIBLE rather than GONE, so the no-book panel still takes up its layout space.
        llNoBookState.setVisibility(View.INVISIBLE);
        iv_player_bg.setVisibility(View.VISIBLE);
        ll_book_cover.setVisibility(View.VISIBLE);
        ll_bookinfo.setVisibility(View.VISIBLE);
        llHeadNavigation.setVisibility(View.VISIBLE);
        llReadState.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat clicks filtered by AntiShakeUtils are dropped. The view is disabled for the
        // rest of the handling and enabled again at the end.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.iv_help:
                Intent helpIntent = new Intent(getActivity(), HelpCenterActivity.class);
                startActivityForResult(helpIntent, PAGE_HELP);
                break;
            case R.id.iv_history:
                Intent historyIntent = new Intent(getActivity(), HistoryActivity.class);
                startActivityForResult(historyIntent, PAGE_HELP);
                break;
            case R.id.iv_about:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivityForResult(aboutIntent, PAGE_HELP);
                break;
            case R.id.iv_replay:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                // The replay runs 300 ms after the click sound, through HANDLER_AUDIO_DELAY.
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY, 300);
                break;
            case R.id.iv_play_ctrl:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                /**
                 * 如果语音播放中，则延时 300ms 后暂停；否则在暂停状态下恢复播放
                 */
                if(VTAudioCtrl.getInstance().isVoicePlaying()){
                    handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                } else {
                    if (ivPlayCtrl.getTag() == TAG_PAUSED) {//没有资源在播放且状态为暂停时，点击是继续播放
                        actionResume();
                    }
                }
                ((BRBaseActivity) mActivity).resumeAllAudio();
                break;
        }
        v.setEnabled(true);
    }

    private void replayAudio() {
        // Without the SDK manager or an available network the replay request is dropped. When the
        // replay is requested, the control is reset to a null tag.
        if (mVTBRSDKManager == null || !networkMonitor.checkNetworkAvailable()) return;
        VTAudioCtrl.getInstance().replayPageAudio();
        resetPlayCtrl();
    }


    private void actionPause() {
        // Pausing is allowed only from the playing or resumed state; from a null (reset) tag this
        // has no effect.
        if (ivPlayCtrl.getTag() != null &&
                (ivPlayCtrl.getTag() == TAG_PLAY || ivPlayCtrl.getTag() == TAG_RESUMED)) {
            ivPlayCtrl.setTag(TAG_PAUSED);
            ivPlayCtrl.setImageResource(R.mipmap.audio_start);
            ((BRBaseActivity) mActivity).pauseAllAudio();
        }
    }

    private void actionResume() {
        // Resuming is allowed only from the paused state, after which the icon shows pause again.
        if (ivPlayCtrl.getTag() != null && ivPlayCtrl.getTag() == TAG_PAUSED) {
            ivPlayCtrl.setTag(TAG_RESUMED);
            ivPlayCtrl.setImageResource(R.mipmap.audio_pause);
            ((BRBaseActivity) mActivity).resumeAllAudio();
        }
    }

    private void resetPlayCtrl() {
        // Can be called before initView has bound the view, in which case it does nothing.
        if (ivPlayCtrl == null) {
            return;
        }
        ivPlayCtrl.setTag(null);
        ivPlayCtrl.setImageResource(R.mipmap.audio_pause);
    }

    public void showView() {
        // Does nothing while ivActivation is null.
        if (ivActivation != null) {
            ivActivation.setVisibility(activateVisibility);
        }
    }

    private boolean isMove = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down counts as the second tap only when a previous down and up are stored, the
                // time and distance checks pass and double taps are enabled. Even then, the panels
                // are shown only if external storage is mounted.
                if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event) && mDoubleTapEnabled) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        protectEyeModuleUtils.touchWindow(mActivity, viewBg);
                        llHeadNavigation.setVisibility(View.VISIBLE);
                        llReadState.setVisibility(View.VISIBLE);
                    }
                }
                // Copies are kept because the framework may reuse the event object after dispatch.
                mCurrentDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
                mPreviousUpEvent = MotionEvent.obtain(event);
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                break;
        }
        // Returning true consumes every event, so viewBg keeps receiving the up events needed for
        // the next comparison.
        return true;
    }

    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // Example: with the previous up at 1000 ms, a next down at 1250 ms passes this check and
        // one at 1350 ms fails it.
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        // The squared distance must stay under 10000, that is, under 100 pixels. Example: dx 60
        // and dy 70 give 8500 and count; dx 80 and dy 70 give 11300 and do not.
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }


    /**
     * 通知主线程刷新激活视图的可见性
     */
    public void shouldShowView() {
        // Sending a message defers showView to the handler's thread instead of running it in the
        // caller.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_SHOW_QR_VIEW);
        }
    }

    public void onVisibility(int status) {
        LogUtils.d(TAG, "visibility：" + (status == View.VISIBLE));
        // Stored before being applied, so a later shouldShowView message applies the same value
        // again.
        activateVisibility = status;
        showView();
    }

    public class AudioDelayHandler extends Handler {

        /**
         * Messages are handled only while the activity passed at construction is still reachable;
         * once it has been collected, they are dropped.
         */
        private WeakReference<Activity> weakReference;

        private AudioDelayHandler(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case HANDLER_AUDIO_DELAY:
                        replayAudio();
                        break;
                    case HANDLER_AUDIO_PAUSE:
                        actionPause();
                        break;
                    case HANDLER_SHOW_QR_VIEW:
                        showView();
                        break;
                }
            }
        }
    }

    private void initLiveData() {
        // Both observers are bound to the fragment's lifecycle, so they receive values only while
        // the fragment is active.
        LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK", BookResourceLibraryInfoEntity.class).observe(this, this::refreshBookResource);
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    onVisibility(View.VISIBLE);
                } else {
                    onVisibility(View.GONE);
                }
            }
        });
    }


    public void refreshBookResource(BookResourceLibraryInfoEntity info) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
