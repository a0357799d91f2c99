/*
 * Stand-in for the Unity engine's Android player (com.unity3d.player.UnityPlayer), which is not served by
 * the registries here. A plain view with no engine behind it: lifecycle calls do nothing, input is not
 * consumed, messages to the scene are accepted. It makes the engine's one call into the app that the code
 * waits for: after the first resume() the splash animation counts as ended and the activity's public
 * notifySplashAnimEnd() is called by name, as the scene script would call it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;

public class UnityPlayer extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean splashStarted;

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    /**
     * Dropped here; Unity delivers it to the scene object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
    }

    public void resume() {
        if (splashStarted) {
            return;
        }
        splashStarted = true;
        handler.post(() -> {
            try {
                getContext().getClass().getMethod("notifySplashAnimEnd").invoke(getContext());
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // the activity has no such public method: the call goes nowhere
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        });
    }

    public void pause() {
    }

    public void quit() {
        handler.removeCallbacksAndMessages(null);
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Always false; Unity's player passes events on to the engine.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
