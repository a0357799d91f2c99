/*
 * Checks the eye-protection dimming on Robolectric's main looper, whose clock idle moves on by
 * whole seconds. Once switched on, the window goes to brightness 0.1 with the overlay's dark
 * colour after more than 29 and at most 31 seconds without a touch. A touch restores the light
 * state at once and restarts the wait, and switching off restores it for good. The counter passed
 * to getInstance goes up with each darkening seen here.
 */
package com.mitanex.readingBook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtectEyeModuleUtilsTest {
    private Activity activity;
    private View overlay;

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertDark(boolean dark) {
        assertEquals(dark ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(dark ? 0xB3000000 : Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void dimsAfterIdlingOnlyWhenSwitchedOnAndATouchRestores() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new View(activity);
        int[] blackened = {0};
        ProtectEyeModuleUtils eye = ProtectEyeModuleUtils.getInstance(() -> blackened[0]++);
        eye.setViewBg(overlay);
        // Switching off first makes the test start from the off state whatever the returned
        // instance held, so the touch and the minute after it must not dim.
        eye.closeOpenEyeMode(activity);
        eye.touchWindow(activity, null);
        idle(60);
        assertDark(false);

        eye.switchDark(activity);
        idle(29);
        assertDark(false);
        idle(2);
        assertDark(true);
        assertEquals(1, blackened[0]);
        eye.touchWindow(activity, null);
        assertDark(false);
        idle(31); // the touch started the wait again
        assertDark(true);

        eye.closeOpenEyeMode(activity);
        assertDark(false);
        idle(60);
        assertDark(false);
        assertEquals(2, blackened[0]);
    }
}
