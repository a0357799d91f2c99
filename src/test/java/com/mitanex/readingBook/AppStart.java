package com.mitanex.readingBook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitanex.readingBook.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cloudstub.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, with Robolectric as the host. Not part of the test run
 * (README: "Start"). It starts the cloud stand-in on loopback and points the SDK at it, grants the four
 * permissions SplashActivity asks for (the user's "allow"), starts SplashActivity as the launcher does, then
 * starts each activity the app asks for, in turn, printing each screen and the texts it shows. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Caps the run, so screens that keep opening each other can't loop forever.
     */
    private static final int MAX_SCREENS = 6;
    /**
     * How long each screen gets to open the next one before the run ends.
     */
    private static final long SCREEN_MILLIS = 8000;

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0);
        // Set before any activity starts, so that the SDK reads the stub's address.
        System.setProperty("vt.server", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the splash screen starts, so it finds the permissions already given
            // and shows no prompt.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
            for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
                // The class comes from the intent's component; asSubclass throws if it is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                Intent next = null;
                // Every 100 ms, real time passes for background work and the main looper's clock
                // is moved on by the same amount.
                for (long waited = 0; waited < SCREEN_MILLIS && next == null; waited += 100) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // Takes the next started intent off Robolectric's queue; null while the screen
                    // has opened none.
                    next = shadowOf(app).getNextStartedActivity();
                }
                // The texts are printed after the wait, so they show the screen after its loading.
                System.out.println("== " + type.getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                intent = next;
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view's children are skipped along with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
