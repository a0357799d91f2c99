/*
 * Plays a list of AudioItems one at a time on a single MediaPlayer, each no earlier than its start
 * time. playNext advances mIndex and either starts the item or posts a delayed start on the main
 * looper. The completion and error callbacks release the player and call playNext again, and
 * onComplete fires once when the list runs out. init must run before playAudios, since starting an
 * item uses its handler and context.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.utils.LogUtils;

/**
 * @function 作用内容：一个声道的播放器，按顺序播放一组音频
 * startTime 为相对 playAudios 调用的开始时间（秒）；一组播放完（或无法播放）时回调一次 onComplete
 */
class VTAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "VTAudioPlayer";

    private final String mName;
    private Context mContext;
    private Handler mHandler;
    private IInnerAudioListener mListener;

    private MediaPlayer mPlayer;
    /**
     * Non-null only while a list is active; isPlaying and getPriority test it.
     */
    private AudioItem[] mItems;
    private int mIndex;
    /**
     * Uptime when playAudios was called; item start times count from it.
     */
    private long mStartTick;
    private boolean mPrepared;
    private boolean mPaused;

    /**
     * mItems is checked again because stopAudio may have run before this got the lock.
     */
    private final Runnable mPlayNextRunnable = () -> {
        synchronized (VTAudioPlayer.this) {
            if (mItems != null) {
                startItem(mItems[mIndex]);
            }
        }
    };

    VTAudioPlayer(String name) {
        mName = name;
    }

    void init(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    synchronized void release() {
        stopAudio();
        mListener = null;
    }

    synchronized void setListener(IInnerAudioListener listener) {
        mListener = listener;
    }

    /**
     * Stops the current list first, without onComplete; mIndex -1 makes the first playNext land on
     * item 0.
     */
    synchronized void playAudios(AudioItem[] items) {
        stopAudio();
        mItems = items;
        mIndex = -1;
        mStartTick = SystemClock.uptimeMillis();
        playNext();
    }

    synchronized void pauseAudio() {
        if (mItems == null || mPaused) {
            return;
        }
        mPaused = true;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * An item that isn't prepared yet isn't started here; onPrepared starts it once mPaused is
     * false.
     */
    synchronized void resumeAudio() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    synchronized void stopAudio() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mPlayNextRunnable);
        }
        releasePlayer();
        mItems = null;
        mPaused = false;
    }

    synchronized boolean isPlaying() {
        return mItems != null && !mPaused;
    }

    synchronized int getPriority() {
        return mItems != null ? mItems[mIndex].getPriority() : 0;
    }

    /**
     * Callbacks from a player already released are ignored; the listener is told even while
     * paused.
     */
    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mPrepared = true;
        if (!mPaused) {
            mp.start();
        }
        AudioItem item = mItems[mIndex];
        if (mListener != null) {
            mListener.onPrepared(item.getUrl(), item.getId());
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        releasePlayer();
        playNext();
    }

    /**
     * Returning true marks the error handled, so MediaPlayer won't also call onCompletion.
     */
    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mPlayer) {
            onItemError("what=" + what + ", extra=" + extra);
        }
        return true;
    }

    // 播放下一个，到达 startTime 之前先等待；全部播放完时回调 onComplete
    private void playNext() {
        // The list is cleared before onComplete, which reports the last item even if that item
        // failed.
        mIndex++;
        if (mIndex >= mItems.length) {
            AudioItem last = mItems[mItems.length - 1];
            mItems = null;
            if (mListener != null) {
                mListener.onComplete(last.getUrl(), last.getId());
            }
            return;
        }
        // Example: playAudios at uptime 1000, an item at 0.5 s, reached at 1050: 1000 + 500 - 1050
        // = 450 ms to wait; a start time already passed plays at once.
        long delay = mStartTick + (long) (mItems[mIndex].getStartTime() * 1000) - SystemClock.uptimeMillis();
        if (delay > 0) {
            mHandler.postDelayed(mPlayNextRunnable, delay);
        } else {
            startItem(mItems[mIndex]);
        }
    }

    private void startItem(AudioItem item) {
        mPlayer = new MediaPlayer();
        mPrepared = false;
        try {
            // Types 2 and 3 go to MediaPlayer as a path or URL; any other is opened from the app's
            // assets.
            if (item.getSrcType() == 2 || item.getSrcType() == 3) {
                mPlayer.setDataSource(item.getUrl());
            } else {
                try (AssetFileDescriptor fd = mContext.getAssets().openFd(item.getUrl())) {
                    mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            mPlayer.setLooping(item.isLoop());
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure, such as a missing asset, skips the item within this call.
            onItemError(e.toString());
        }
    }

    // 无法播放的音频跳过，继续播放下一个
    private void onItemError(String msg) {
        AudioItem item = mItems[mIndex];
        LogUtils.w(TAG, mName + " can't play " + item + ": " + msg);
        if (mListener != null) {
            mListener.onError(item.getUrl(), item.getId(), -1, msg);
        }
        releasePlayer();
        playNext();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
