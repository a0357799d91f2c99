/*
 * Abstract base that hosts a UnityPlayer and forwards the activity's lifecycle, memory,
 * configuration, focus, key and motion events to it. The player is created before the base class's
 * onCreate and quit before the base onDestroy, so it exists for the activity's whole life. Back
 * sends the task to the background instead of closing it, and volume keys stay with the system.
 */
package com.mitanex.readingBook.activity;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.tencent.mm.opensdk.utils.Log;
import com.unity3d.player.UnityPlayer;
import com.mitanex.readingBook.fragment.MainFragment;
import com.mitanex.readingBook.utils.LogUtils;

public abstract class UnityPlayerActivity extends BRBaseActivity {
    private final static String TAG = UnityPlayerActivity.class.getSimpleName();
    private UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Created before super.onCreate so the player already exists while the base class's
        // onCreate runs.
        mUnityPlayer = new UnityPlayer(this);

        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, " >> onResume >> " + "mInitFlag: " + mInitFlag);
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, " >> onPause >> ");
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, " >> onDestroy >> ");
        // The player is shut down before the base class tears down the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is passed on as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go to the player here; other key events reach it through
        // onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back keeps the activity alive by moving the whole task behind others.
            moveTaskToBack(true);
            return true;
        }

        // Volume keys get default handling; every other key goes to the player.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12 end*/
    public void notifySplashAnimEnd(){
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        // Nothing happens when no MainFragment is registered under that tag.
        if (mainFragment != null){
            mainFragment.shouldShowView();
        }
    }
}
