package com.mitanex.readingBook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dravaren.basesdk.network.base.HttpRttHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import cloudstub.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app in the tests: the cloud stand-in on loopback with the SDK pointed at it, the
 * four permissions the user allows at the splash screen, the storage state a phone reports for a missing
 * memory card, sounds that play for 100 ms, and time passing while background work runs.
 */
public final class TestHost {
    private static CloudServer server;

    private TestHost() {
    }

    /** Call from each test's @Before. */
    public static CloudServer setUp() {
        if (server == null) {
            try {
                server = CloudServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("vt.server", server.baseUrl());
        HttpRttHelper.getInstance().setRttListener(null); // an earlier test's main screen is gone
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The card path reports MEDIA_UNKNOWN, as a phone does when the card is absent.
        ShadowEnvironment.setExternalStorageState(new File("/storage/sdcard1"), Environment.MEDIA_UNKNOWN);
        // Every media source gets this info, videos included, so each plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> sound(100));
        return server;
    }

    /**
     * A sound of {@code millis} ms: it completes at its end unless it loops, and then plays on. (Robolectric's
     * own restart of a looping sound posts each next loop twice, so a short looping sound floods the looper.)
     */
    public static ShadowMediaPlayer.MediaInfo sound(int millis) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
        // Robolectric's default events are dropped so only the events below run.
        info.events.clear();
        // Completion is reported only for a non-looping sound; a looping one is left playing.
        info.scheduleEventAtOffset(millis, (player, shadow) -> {
            if (!player.isLooping()) {
                shadow.doStop();
                shadow.invokeCompletionListener();
            }
        });
        // This no-op event lies past any test's run. A looping sound therefore plays on instead of
        // reaching an end that Robolectric would restart.
        info.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        return info;
    }

    /** Lets {@code millis} pass on the main looper's clock and in real time, for background work. */
    public static void settle(long millis) {
        // Each 50 ms step sleeps in real time, so background threads can work, then advances the
        // main looper by the same 50 ms. A millis that is not a multiple of 50 rounds up: 120
        // gives 150.
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the rest of the time is not passed.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits up to {@code millis} for the app to start an activity, and starts it as Android would. */
    public static <T extends Activity> T next(Class<T> type, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        for (long waited = 0; intent == null && waited < millis; waited += 50) {
            settle(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        // getNextStartedActivity consumes the intent. Only the first activity started is checked,
        // and any other type fails rather than being skipped.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup() brings the activity to resumed with the app's own intent, so its extras are
        // seen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
