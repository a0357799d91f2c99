package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Plays a video ad full screen with ExoPlayer, then moves on to the next screen. The video URL and
 * the mini program QR code URL come from intent extras. The player is built in onResume and
 * released in onPause, so each return to the foreground starts the video again from the beginning.
 * Playback end, playback errors and the skip button all lead to gotoNextActivity. That method
 * opens AdActivateActivity when a QR code URL is present, otherwise QRCodeScanActivity, and
 * finishes this activity through AppActivityMgr. Layout scales by screen height: 360 dp in
 * landscape, 640 dp in portrait.
 */
public class AdVideoActivity extends BaseActivity implements CustomAdapt {

    private static final String TAG = AdVideoActivity.class.getSimpleName();

    private SimpleExoPlayer mVideoPlayer;
    private PlayerView pvVideo;
    private String mVideoUrl, mMiniProgramQRCodeUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_video_activity);
        AppActivityMgr.getInstance().addActivity(this);
        Intent intent = getIntent();
        mVideoUrl = intent.getStringExtra("video_url");
        mMiniProgramQRCodeUrl = intent.getStringExtra("mini_program_qrcode_url");

        pvVideo = findViewById(R.id.playerView);

        findViewById(R.id.ll_player_ctrl_skip).setOnClickListener((view)->{
            // The button is disabled at once, so a second tap cannot start the next screen twice.
            // The player is released before leaving, so playback stops.
            view.setEnabled(false);
            release();
            gotoNextActivity();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stored value is only read back and logged in onRestoreInstanceState.
        outState.putString("test", "lyx");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String test = savedInstanceState.getString("test");
        LogUtils.i(TAG, "test=" + test);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pvVideo.setVisibility(View.VISIBLE);
        // With a null URL the view is shown, but no player is attached to it.
        startVideo(mVideoUrl);
    }

    private Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only STATE_ENDED acts here; buffering and ready states are ignored.
            if (playbackState == Player.STATE_ENDED) {
                LogUtils.d(TAG, "Complete");
                gotoNextActivity();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // There is no retry: an error moves on just as the end of the video does.
            LogUtils.e(TAG, error.getMessage());
            gotoNextActivity();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Because the player is released here, startVideo builds a fresh player on every resume.
        release();
    }

    private void startVideo(String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The progressive source streams the single file at uri, with a user agent built from this
        // activity's TAG.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, TAG))).createMediaSource(uri);
        mVideoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        mVideoPlayer.addListener(playerEventListener);
        // playWhenReady is set before prepare, so playback begins as soon as enough data is
        // buffered.
        mVideoPlayer.setPlayWhenReady(true);
        mVideoPlayer.prepare(videoSource);

        pvVideo.setPlayer(mVideoPlayer);
        // With the controller disabled and hidden, the viewer cannot pause or seek the ad.
        pvVideo.setUseController(false);
        pvVideo.hideController();
    }

    private void replay() {
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.seekTo(0);
        mVideoPlayer.setPlayWhenReady(true);
    }

    private void release() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void gotoNextActivity() {
        Intent intent;
        // An empty string counts as no QR code URL, the same as null.
        if (!TextUtils.isEmpty(mMiniProgramQRCodeUrl)) {
            intent = new Intent(this, AdActivateActivity.class);
            intent.putExtra("mini_program_qrcode_url", mMiniProgramQRCodeUrl);
        } else {
            intent = new Intent(this, QRCodeScanActivity.class);
        }
        startActivity(intent);
        AppActivityMgr.getInstance().finishActivity(this);
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        float ret = 0.0f;
        if (ScreenUtil.isLand(this)) {
            ret= 360.0f;
        } else {
            ret = 640.0f;
        }
        return ret;
    }

}
