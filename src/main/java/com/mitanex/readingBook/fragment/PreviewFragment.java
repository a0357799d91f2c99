/*
 * Drives the picture-book preview screen: it shows the camera preview, the recognised book's cover
 * and details, download progress and the play, pause and replay controls. The host activity calls
 * the IMainActivityListener methods with recognition results, book info and UI events, and these
 * switch between the no-book, downloading and reading panels. Taps on play and replay are delayed
 * by 300 ms through AudioDelayHandler, whose messages call replayAudio, actionPause or showView.
 * The tag on ivPlayCtrl records the playback state and decides whether pause or resume may run.
 * LiveDataBus observers feed the book-resource label and the activation entry's visibility.
 */
package com.mitanex.readingBook.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.activity.BRBaseActivity;
import com.mitanex.readingBook.activity.BRMainU3dActivity;
import com.mitanex.readingBook.audiotips.ClickAudioListener;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.feature.MobEventRecord;
import com.mitanex.readingBook.fragment.dialog.BookSearchDialogFragment;
import com.mitanex.readingBook.fragment.dialog.FreeBookDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ReadRecordDialogFragment;
import com.mitanex.readingBook.listener.IMainActivityListener;
import com.mitanex.readingBook.preview.VTCameraPreview;
import com.mitanex.readingBook.utils.AntiShakeUtils;
import com.mitanex.readingBook.utils.GlideUtils;
import com.mitanex.readingBook.utils.LiveDataBus;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.ProtectEyeModuleUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.view.FitHeightTextView;

import java.lang.ref.WeakReference;

/**
 * The host must be a BRMainU3dActivity, because initView and onActivityCreated cast mActivity to
 * it to get the surface callback and the SDK manager.
 */
public class PreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener {

    public static final String TAG = "PreviewFragment";

    private LinearLayout llNoBookState; //识别---未识别书籍状态
    private LinearLayout llDownloadState; //识别---绘本下载状态
    private LinearLayout llReadState; //识别--开始读书
    private TextView tvPlayCtrl;

    private LinearLayout llBookInfo; //绘本识别后显示绘本信息
    private FitHeightTextView tvBookName; //识别绘本后显示的绘本名称
    private FitHeightTextView tvAuthor; //识别绘本后显示的绘本作者
    private FitHeightTextView tvPublisher; //识别绘本后显示的出版社信息
    private ImageView ivCoverImage; //识别绘本后显示的绘本封面

    private ProgressBar pbDownloadProgress; //下载进度条
    /**
     * Playback states stored as the tag of ivPlayCtrl. The checks use identity (==), which works
     * because the tag is only ever set to these same static Integer objects or to null.
     */
    public static final Integer TAG_PLAY = 1;
    public static final Integer TAG_RESUMED = 2;
    public static final Integer TAG_PAUSED = 3;
    private ImageView ivPlayCtrl;
    private ImageView ivRePlay;
    private ImageView ivReadCord, ivPreViewBg;
    private FrameLayout flPreviewMain;

    private VTCameraPreview svPreview; //用于显示识别相机预览效果

    private VTBRSDKManager mVTBRSDKManager;

    /**
     * Runs the delayed audio and view actions on the thread it was created on. It holds the
     * activity weakly, and once the activity has been collected every message is dropped without
     * acting.
     */
    public class AudioDelayHandler extends Handler {
        private WeakReference<Activity> weakReference;

        private AudioDelayHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            // Message codes are the HANDLER_* constants near the end of the class. Any other code
            // falls through and is ignored.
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

    /**
     * Created in onCreate. onDestroy clears its queue so a pending delayed replay or pause can't
     * run after the fragment is destroyed.
     */
    private AudioDelayHandler handler;

    private NetworkMonitor networkMonitor;

    private BookSearchDialogFragment mBookSearchDialog;
    private FreeBookDialogFragment mFreeBookDialog;
    private RelativeLayout llSelectBookResource;
    private TextView tvBookResource;
    private ReadRecordDialogFragment mReadRecordDialog;

    public PreviewFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler has to exist before initView runs, because on devices below Android M
        // initView already posts HANDLER_SHOW_QR_VIEW through it.
        handler = new AudioDelayHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before the LiveData observers are registered, since the
        // observers write straight into tvBookResource and ivActivation.
        View view = inflater.inflate(R.layout.preview_fragment, container, false);
        initView(view);
        initLiveData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message, including delayed replays and pauses.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        networkMonitor = new NetworkMonitor(mActivity);
        // Registering as the activity listener routes the notify* callbacks from the host into
        // this fragment.
        mVTBRSDKManager = ((BRMainU3dActivity)mActivity).getVTBRSDKManager();
        ((BRBaseActivity)mActivity).setActivityListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        mReadRecordDialog = new ReadRecordDialogFragment();
        mFreeBookDialog = new FreeBookDialogFragment();
        mBookSearchDialog = new BookSearchDialogFragment();
        llNoBookState = view.findViewById(R.id.ll_no_book_state);
        llDownloadState = view.findViewById(R.id.ll_download_state);
        llReadState = view.findViewById(R.id.ll_read_state);
        llBookInfo = view.findViewById(R.id.ll_book_info);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);
        tvBookName = view.findViewById(R.id.tv_bookName);
        tvAuthor = view.findViewById(R.id.tv_author);
        tvPublisher = view.findViewById(R.id.tv_publisher);
        ivCoverImage = view.findViewById(R.id.iv_cover_image);
        ivReadCord=view.findViewById(R.id.iv_readRecord);
        ivPreViewBg = view.findViewById(R.id.iv_preview_bg);
        flPreviewMain = view.findViewById(R.id.fl__preview_main);

        // The background and preview sizes are recomputed only in portrait. In landscape the
        // layout XML sizes are kept.
        if (!ScreenUtil.isLand(getContext())) {
            handleImageView();
        }
        ivReadCord.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                // The button is disabled here and re-enabled on every path through
                // showReadRecordDialog, which blocks a second tap before the dialog is added.
                ivReadCord.setEnabled(false);
                showReadRecordDialog();
            }
        });
        llSelectBookResource = view.findViewById(R.id.ll_select_book_resource);
        tvBookResource = view.findViewById(R.id.tv_book_resource);
        llSelectBookResource.setOnClickListener(v -> {
            // AntiShakeUtils filters repeated taps. Accepted taps only act when the host is a
            // BRMainU3dActivity.
            if (AntiShakeUtils.isInvalidClick(v))
                return;
            if (getActivity() instanceof BRMainU3dActivity) {
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                ((BRMainU3dActivity) getActivity()).getListBookResource();
            }
        });
        initLeftEarView(view.findViewById(R.id.ll_left_ear_container));
        ivPlayCtrl = view.findViewById(R.id.iv_play_ctrl);
        ivRePlay = view.findViewById(R.id.iv_replay);
        tvPlayCtrl = view.findViewById(R.id.tv_play_ctrl);
        ivRePlay.setOnClickListener(this);
        ivPlayCtrl.setOnClickListener(this);

        svPreview = view.findViewById(R.id.sv_preview);
        svPreview.setSurfaceStateCallback(((BRMainU3dActivity)mActivity).getSurfaceStateCallback());

        // Starts with only the no-book panel visible, book info hidden and the play control reset.
        showNoBookState();

        ivActivation = view.findViewById(R.id.iv_activation);
        ivActivation.setOnClickListener(v -> {
            if (getActivity() instanceof BRMainU3dActivity) {
                ((BRMainU3dActivity) getActivity()).showExpiredDialog(false);
            }
        });
        // Below Android M a message is posted at once so showView applies activateVisibility,
        // which is GONE until onVisibility changes it. From M onward only the LiveData observer
        // drives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shouldShowView();
        }
    }

    /**
     * Scales the window background to the measured height of flPreviewMain and places the camera
     * preview and resource selector relative to it. The first decode reads only the bitmap bounds,
     * so the aspect ratio is known without allocating pixels.
     */
    private void handleImageView() {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        decodeResource(getContext().getResources(), R.mipmap.preview_bg_window, op);
        float wI = op.outWidth;
        float hI = op.outHeight;

        // Runs after layout so getMeasuredHeight returns a real value. Example: an 800 px tall
        // image in a 1200 px frame gives a scale of 1.5. An image 600 px wide then gets perWidth
        // 900, and on a 1080 px screen leftMargin is (1080 - 826.2) / 2 = 126 and rightMargin is
        // 126 - 73.8 = 52.
        flPreviewMain.post(() -> {
            int realHeight = flPreviewMain.getMeasuredHeight();
            float perHeight = (float) realHeight / hI;
            int perWidth = (int) (wI * perHeight);

            // The same Options object is reused, so the full decode keeps the inTargetDensity set
            // by the bounds pass.
            op.inJustDecodeBounds = false;
            Bitmap img = decodeResource(getContext().getResources(), R.mipmap.preview_bg_window, op);
            ivPreViewBg.setImageBitmap(img);
            LogUtils.d(TAG, realHeight +"");
            float screenWidth = ScreenUtil.getScreenWidth(getContext());
            int leftMargin = (int) ((screenWidth - 0.91803277F * perWidth) / 2.0F);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ivPreViewBg.getLayoutParams();
            param.leftMargin = leftMargin;
            param.rightMargin = (int) (leftMargin - 0.08196721F * perWidth);
            param.width = perWidth;
            param.height = realHeight;
            ivPreViewBg.setLayoutParams(param);

            // Preview height is a fixed fraction of the frame height plus the background's
            // vertical margins. Its width is a fixed fraction of the scaled background width, so
            // both follow the same scale.
            int height = (int) ((float) realHeight * 0.76086956F + param.topMargin + param.bottomMargin);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) svPreview.getLayoutParams();
            lp.width = (int) ((float) perWidth * 0.73770493F);
            lp.height = height;
            svPreview.setLayoutParams(lp);

            //选择绘本资源按键
            int topMargin = (int) ((float) realHeight * 0.905788F + param.topMargin);
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) llSelectBookResource.getLayoutParams();
            lp1.topMargin = topMargin;
            llSelectBookResource.setLayoutParams(lp1);
        });

        // Width is the measured height times a fixed ratio. It is applied only if it fits inside
        // the screen minus 15 dp on each side, otherwise the XML width stays. Example: height 100
        // px gives 479 px, which fits a 1080 px screen at density 3 (limit 990 px).
        llBookInfo.post(() -> {
            //按高度比例计算图书信息宽度
            int realWidth = (int) (llBookInfo.getMeasuredHeight() * 4.7977786F);
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) llBookInfo.getLayoutParams();
            if (realWidth < (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 15) * 2)) {
                param1.width = realWidth;
                param1.leftMargin = 0;
                param1.rightMargin = 0;
            }
            llBookInfo.setLayoutParams(param1);
        });
    }

    /**
     * Decodes a resource at the density of its own resource bucket. Setting inTargetDensity to
     * that density keeps the outWidth and outHeight used above equal to the scale-free pixel size.
     */
    private static Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options opts) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        //修正用户所使用机子的密度，避免因为密度问题给图片制造缩放
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * Always shows the empty left-ear layout and hides the alternative one.
     */
    private void initLeftEarView(View parentView) {
        LinearLayout llLeftEarEmpty = parentView.findViewById(R.id.ll_left_ear_empty);
        RelativeLayout rlLeftEarHht = parentView.findViewById(R.id.rl_left_ear_hht);
        rlLeftEarHht.setVisibility(View.GONE);
        llLeftEarEmpty.setVisibility(View.VISIBLE);
    }

    private void showBookSearchDialog(View view) {
        mBookSearchDialog.show(getFragmentManager(), "BookSearchDialogFragment");
    }

    /**
     * IMainActivityListener
     * @param vtbrBookDataModel
     */
    @Override
    public void notifyRecognizeResult(VTBRBookDataModel vtbrBookDataModel) {
        // Results with no bookInfo are ignored, and so are results that arrive before the views
        // exist, so the panels keep their current state.
        if (vtbrBookDataModel == null || llBookInfo == null || vtbrBookDataModel.bookInfo == null)
            return;
        llBookInfo.setVisibility(View.VISIBLE);
        int bookId = vtbrBookDataModel.bookId;
        updateBookInfo(bookId, vtbrBookDataModel.bookInfo.getThumbnailCoverImage(), vtbrBookDataModel.bookInfo.getBookName(),
                vtbrBookDataModel.bookInfo.getAuthor(), vtbrBookDataModel.bookInfo.getPublisher());
        llNoBookState.setVisibility(View.GONE);
    }

    /**
     * IMainActivityListener
     * @param bookInfoEntity
     */
    @Override
    public void notifyBookInfo(BookInfoEntity bookInfoEntity) {
        // Unlike notifyRecognizeResult, this neither checks for null nor changes panel visibility.
        // It only refreshes the text and cover, and bookInfoEntity must not be null.
        updateBookInfo(bookInfoEntity.getBookId(), bookInfoEntity.getThumbnailCoverImage(),
                bookInfoEntity.getName(), bookInfoEntity.getAuthor(), bookInfoEntity.getPublisher());
    }

    /**
     * The book id is kept as the tag of llBookInfo, so repeated notifications for the same id skip
     * reformatting and reloading the cover. A different id or a null tag refreshes everything.
     */
    private void updateBookInfo(int bookId, String imageUrl, String name, String author, String publisher) {
        Integer currentBookId = (Integer) llBookInfo.getTag();

        if(currentBookId == null || currentBookId != bookId){
            llBookInfo.setTag(bookId);
            // The truncation is applied to the already formatted R.string.book_name text, so any
            // characters the format adds count toward the 10-character limit.
            tvBookName.setText(generateBookName(getResources().getString(R.string.book_name, name), 10));
            tvPublisher.setText(getString(R.string.publisher, publisher));
            handleString(getString(R.string.author, author), tvAuthor);
            GlideUtils.getInstance().loadCircleBitmap(getContext(), ivCoverImage, imageUrl, 4);
            // Posted so it runs after tvPublisher has laid out and computed its fitted size. The
            // author line then takes the same text height, and both lines match.
            tvPublisher.post(() -> {
                float trySize = tvPublisher.getTrySize();
                tvAuthor.setTextHeight(trySize);
            });
        }


    }

    /**
     * Keeps the first length characters and appends an ellipsis with a closing book-title bracket.
     * Example: a 14-character string with length 10 becomes the first 10 characters followed by
     * "...》". A string of 10 or fewer characters is returned unchanged.
     */
    private String generateBookName(String name, int length) {
        StringBuilder builder = new StringBuilder();
        if (name.length() > length) {
            builder.append(name.substring(0, length)).append("...》");
        } else {
            builder.append(name);
        }
        return builder.toString();
    }

    private void handleString(String str, TextView tv) {
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.full_transparent));
        // Makes only the character at index 1 transparent. The formatted string needs at least two
        // characters for this span range.
        ss.setSpan(fcs, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    /**
     * IMainActivityListener
     */
    @Override
    public void notifyUIChange(int index, int type) {
        LogUtils.d(TAG, "index=" + index + ", type=" + type);
        // For type -2, index 3 marks playback as started, so the control becomes pausable and the
        // reading panel shows. Index 8000 posts MainFragment.DEFAULT_NET_TIMEOUT on the signal
        // bus, and indices 8 and 8001 post 0L.
        switch (type) {
            case -2:
                if (index == 3) {
                    resetPlayCtrl();
                    ivPlayCtrl.setTag(TAG_PLAY);
                    showReadState();
                }
                if (index == 8000) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(MainFragment.DEFAULT_NET_TIMEOUT);
                } else if (index == 8 || index == 8001) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(0L);
                }
                break;
            // For type -3, index carries the download progress value given straight to the
            // progress bar.
            case -3:
                //下载进度更新
                showDownloadState();
                LogUtils.d(TAG, "progress=" + index);
                LogUtils.d(TAG, "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(index);
                break;
        }

    }

    /**
     * Touches the eye-protection window first, then shows the QR record dialog only if it exists
     * and isn't already added, so a second show of the same fragment instance is avoided.
     */
    private void showReadRecordDialog() {
        /*保护眼罩功能*/
        ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter(){
            @Override
            public void blackWindows(){
                return;
            }
        }).touchWindow(mActivity, null);
        if (mReadRecordDialog==null)
        {
            ivReadCord.setEnabled(true);
            return;
        }
        // An added dialog is already on screen, so re-showing it is skipped.
        if (mReadRecordDialog.isAdded())
        {
            ivReadCord.setEnabled(true);
            return;
        }
        mReadRecordDialog.show(getChildFragmentManager(),"ReadRecordDialogFragment", VTBaseSDKManager.getInstance().getReadRecordQRUrl());
        ivReadCord.setEnabled(true);
    }

    private void showFreeBookDialog() {
        /*保护眼罩功能*/
        ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter(){
            @Override
            public void blackWindows(){
                return;
            }
        }).touchWindow(mActivity, null);
        if (mFreeBookDialog==null)
        {

            return;
        }
        if (mFreeBookDialog.isAdded())
        {
            return;
        }
        mFreeBookDialog.show(getChildFragmentManager(),"FreeBookDialogFragment");
    }

    /**
     * IMainActivityListener
     */
    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    /**
     * Exactly one of the three state panels is visible after each of these show* methods.
     */
    private void showDownloadState() {
        llDownloadState.setVisibility(View.VISIBLE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);

    }

    private void showNoBookState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the book info's space in the layout while hiding it.
        llBookInfo.setVisibility(View.INVISIBLE);

        resetPlayCtrl();
    }

    @Override
    public void onClick(View v) {
        if (AntiShakeUtils.isInvalidClick(v))
            return;
        // Each tap is first filtered by AntiShakeUtils. Replay and pause are only scheduled here
        // and run 300 ms later through the handler, so they don't start while the click sound is
        // playing.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.iv_replay:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY, 300);
                break;
            case R.id.iv_play_ctrl:
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                if (VTAudioCtrl.getInstance().isVoicePlaying()) {
                    handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                } else {
                    // If no voice is playing, resume is attempted only from the paused state.
                    // actionResume checks this again.
                    if (ivPlayCtrl.getTag() == TAG_PAUSED) {
                        actionResume();
                    }
                }
                break;
            default:
                break;
        }
        v.setEnabled(true);
    }

    /**
     * Does nothing without an SDK manager or a network connection. After replaying it resets the
     * control, which leaves the tag null, so pause won't act until notifyUIChange sets TAG_PLAY
     * again.
     */
    private void replayAudio() {
        //判断网络
        if (mVTBRSDKManager == null || !networkMonitor.checkNetworkAvailable())
            return;
        VTAudioCtrl.getInstance().replayPageAudio();
        MobEventRecord.recordEvent(getContext(), R.id.iv_replay, MobEventRecord.MobEventState.CLICK);
        resetPlayCtrl();
    }

    private void actionPause() {
        // Pause is allowed only from TAG_PLAY or TAG_RESUMED. A null tag, after a reset, or an
        // existing pause makes the delayed message a no-op.
        if (ivPlayCtrl.getTag() == null || (ivPlayCtrl.getTag() != TAG_PLAY && ivPlayCtrl.getTag() != TAG_RESUMED)) {
            return;
        }
        ivPlayCtrl.setTag(TAG_PAUSED);
        ivPlayCtrl.setImageResource(R.mipmap.ic_play);
        MobEventRecord.recordEvent(getContext(), MobEventRecord.VIEW_ID_PUASE_AUDIO, MobEventRecord.MobEventState.CLICK);
        ((BRBaseActivity) mActivity).pauseAllAudio();
    }

    private void actionResume() {
        // Resume is only valid from TAG_PAUSED. The icon switches back to pause and all audio is
        // resumed through the host activity.
        if (ivPlayCtrl.getTag() == null || ivPlayCtrl.getTag() != TAG_PAUSED)
            return;
        ivPlayCtrl.setTag(TAG_RESUMED);
        ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
        MobEventRecord.recordEvent(getContext(), MobEventRecord.VIEW_ID_RESUME_AUDIO, MobEventRecord.MobEventState.CLICK);
        ((BRBaseActivity) mActivity).resumeAllAudio();
    }

    /**
     * Clearing the tag returns the control to its neutral state, where neither pause nor resume
     * acts. The null check covers calls that arrive before initView has run.
     */
    private void resetPlayCtrl() {
        if (ivPlayCtrl == null)
            return;
        ivPlayCtrl.setTag(null);
        ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
    }

    /**
     * A null book leaves the selector and its label unchanged. A non-null book makes the selector
     * visible and shows its name.
     */
    public void refreshBookResource(BookResourceLibraryInfoEntity book) {
        if (book != null) {
            llSelectBookResource.setVisibility(View.VISIBLE);
            if (tvBookResource != null)
                tvBookResource.setText(book.getName());
        }
    }

    private ImageView ivActivation;
    /**
     * The last visibility received from onVisibility. It is stored so a later showView, for
     * example from the handler, applies the same value.
     */
    private int activateVisibility = View.GONE;

    /**
     * Safe to call before initView, since a null ivActivation is skipped.
     */
    public void showView() {
        if (ivActivation != null)
            ivActivation.setVisibility(activateVisibility);
    }

    public void shouldShowView() {
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_SHOW_QR_VIEW);
        }
    }

    /**
     * Stores the value first, so a later HANDLER_SHOW_QR_VIEW message still applies it.
     */
    public void onVisibility(int visibility) {
        LogUtils.d(TAG, "visibility：" + (visibility == View.VISIBLE));
        activateVisibility = visibility;
        showView();
    }

    /**
     * Codes sent to AudioDelayHandler. The first two are used with a 300 ms delay in onClick.
     */
    public static final int HANDLER_AUDIO_DELAY = 1;  //延时复读
    public static final int HANDLER_AUDIO_PAUSE = 2; //暂停延时器
    public static final int HANDLER_SHOW_QR_VIEW = 3; //显示激活入口
    private static final int HANDLER_UPLOAD_LOG = 4;

    /**
     * Both observers use this fragment as the lifecycle owner, so updates follow the fragment's
     * lifecycle. The activation flag maps true to VISIBLE and false to GONE.
     */
    private void initLiveData() {
        LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK", BookResourceLibraryInfoEntity.class)
                .observe(this, this::refreshBookResource);
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW", Boolean.class)
                .observe(this, isActive -> {
                    if (isActive) {
                        onVisibility(View.VISIBLE);
                    } else {
                        onVisibility(View.GONE);
                    }
                });
    }
}
