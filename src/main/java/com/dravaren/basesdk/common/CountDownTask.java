/*
 * Runs a Runnable once after a delay timed on SystemClock.elapsedRealtime, with pause and resume.
 * start resets state, parks the delay as paused time and calls resume, which sets an absolute stop
 * time and posts a message. The handler re-posts itself until no time is left, then runs the task
 * and cancels. A positive mPauseTimeRemaining marks the paused state, and state changes lock the
 * instance.
 */
package com.dravaren.basesdk.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时线程
 */
public class CountDownTask {
    private static final int MSG = 1;

    private Handler mHandler;
    private Runnable mRunnable;

    /** 倒计时结束的时间点（elapsedRealtime） */
    private long mStopTimeInFuture;
    /**
     * Remaining millis saved while paused; start also uses it to hand the delay to resume. Zero
     * means not paused.
     */
    private long mPauseTimeRemaining;

    /**
     * Length of the current running stretch; after a resume it is the remaining time, not the full
     * delay.
     */
    private long mMillisInFuture;

    /**
     * Full delay given to start, unchanged by pause and resume, so timePassed stays correct.
     */
    private long mTotalCountdown;

    private boolean mStarted = false;
    private boolean mFinished = true;

    /**
     * The Handler binds to the calling thread's Looper, so the task runs on that thread.
     */
    public CountDownTask() {
        mHandler = new CountdownHandler();
    }

    public CountDownTask(final Looper looper) {
        mHandler = new CountdownHandler(looper);
    }

    private synchronized void reset() {
        mStopTimeInFuture = 0;
        mMillisInFuture = 0;
        mTotalCountdown = 0;
        mPauseTimeRemaining = 0;
        mHandler.removeMessages(MSG);
        mStarted = false;
        mFinished = false;
        mRunnable = null;
    }

    private void runTask() {
        if (null != mRunnable) {
            mRunnable.run();
        }
        mFinished = true;
    }

    public synchronized void cancel() {
        reset();
        mHandler.removeMessages(MSG);
    }

    public boolean hasBeenStarted() {
        return mStarted && mPauseTimeRemaining <= mMillisInFuture;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isPaused() {
        return mPauseTimeRemaining > 0;
    }

    public boolean isRunning() {
        return mStarted && !isPaused();
    }

    public synchronized void pause() {
        if (isRunning()) {
            mPauseTimeRemaining = timeLeft();
            mHandler.removeMessages(MSG);
        }
    }

    public synchronized void resume() {
        if (isPaused()) {
            mMillisInFuture = mPauseTimeRemaining;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            mPauseTimeRemaining = 0;
        }
    }

    public synchronized void start(final long millisInFuture, final Runnable runnable) {
        reset();
        mStarted = true;
        mMillisInFuture = millisInFuture;
        mTotalCountdown = millisInFuture;
        mRunnable = runnable;

        // A zero or negative delay runs the task at once and leaves pause time zero, so the resume
        // below does nothing.
        if (millisInFuture <= 0) {
            runTask();
        } else {
            mPauseTimeRemaining = mMillisInFuture;
        }

        resume();
    }

    public long timeLeft() {

        // Example: stop time 13000 and clock 11800 give 1200; while paused the frozen value is
        // returned instead.
        long millisLeft = isPaused() ? mPauseTimeRemaining : mStopTimeInFuture - SystemClock.elapsedRealtime();

        if (millisLeft < 0) {
            millisLeft = 0;
        }

        return millisLeft;
    }

    public long timePassed() {
        // Example: total 3000 with 1200 left gives 1800, even after pauses, since mTotalCountdown
        // keeps the original delay.
        return mTotalCountdown - timeLeft();
    }

    public long totalCountdown() {
        return mTotalCountdown;
    }

    private class CountdownHandler extends Handler {

        CountdownHandler() {

        }

        CountdownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTask.this) {
                final long millisLeft = timeLeft();
                if (millisLeft <= 0) {
                    runTask();
                    // cancel resets mFinished to false, so it must be set true again afterwards.
                    cancel();
                    mFinished = true;
                } else {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                }
            }
        }
    }
}
