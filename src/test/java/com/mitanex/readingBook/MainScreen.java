package com.mitanex.readingBook;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.mitanex.readingBook.activity.BRBaseActivity;
import com.mitanex.readingBook.activity.VTBRU3dActivity;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The main screen as SplashActivity's path opens it (a stored licence), with the sounds it plays named: each
 * asset sound handed to a MediaPlayer is recorded by name (assets are told apart by their offset in the
 * resource APK); those named {@code longSounds} play 60 s, the rest 100 ms. {@link #start} returns once the
 * licence server's refusal has been told, so that a test can begin behind the licence from there. RxJava's
 * timers run on a test clock ({@link #timers}), so that one test's 15 s licence retry never fires in another:
 * call {@link #done()} from @After.
 */
public final class MainScreen {
    /**
     * Replaced on every build; tests advance it to fire RxJava timers.
     */
    public static TestScheduler timers;
    private static final List<String> played = Collections.synchronizedList(new ArrayList<>());

    private MainScreen() {
    }

    public static ActivityController<VTBRU3dActivity> build(String... longSounds) {
        TestHost.setUp();
        timers = new TestScheduler();
        // Every computation-scheduler lookup gets the test clock until done() resets the plugins.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        // played is static, so each build starts it empty.
        played.clear();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        Map<Long, String> byOffset = new HashMap<>();
        Map<DataSource, String> names = new HashMap<>();
        try {
            for (String name : assets.list("")) {
                if (name.endsWith(".mp3")) {
                    try (AssetFileDescriptor fd = assets.openFd(name)) {
                        // Assets share one APK, so each is identified by its start offset there.
                        byOffset.put(fd.getStartOffset(), name);
                    }
                    // The transform below turns an asset's descriptor into its name, so the
                    // DataSource made for that asset matches this key.
                    names.put(DataSource.toDataSource(name), name);
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // An unknown offset gives "fd" plus the offset, which matches no key. Such a sound is
        // recorded as null and plays 100 ms.
        DataSource.setFileDescriptorTransform((fd, offset) -> byOffset.getOrDefault(offset, "fd" + offset));
        List<String> longOnes = Arrays.asList(longSounds);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = names.get(source);
            played.add(name);
            return TestHost.sound(longOnes.contains(name) ? 60000 : 100);
        });
        // A stored licence sends SplashActivity's path on to the main screen; the stub licence
        // server then refuses it.
        SharedPrefsUtil.setAppAuthFlag(RuntimeEnvironment.getApplication(), true);
        SharedPrefsUtil.setLicense(RuntimeEnvironment.getApplication(), "stored-licence");
        return Robolectric.buildActivity(VTBRU3dActivity.class);
    }

    /** Starts the main screen and waits until the licence server's refusal has been retried and told. */
    public static ActivityController<VTBRU3dActivity> start(String... longSounds) {
        return refused(build(longSounds).setup());
    }

    /** Waits until the licence server's refusal of a started main screen has been retried and told. */
    public static ActivityController<VTBRU3dActivity> refused(ActivityController<VTBRU3dActivity> main) {
        // settleUntil gives up after 5 s without failing, so a test goes on even if the refusal
        // sound never played.
        settleUntil(() -> played.contains("sys_startup_license_false.mp3"));
        return main;
    }

    /** Settles in small steps until {@code done} holds, for at most 5 s. */
    public static void settleUntil(BooleanSupplier done) {
        // At most 100 steps of 50 ms each.
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 50) {
            TestHost.settle(50);
        }
    }

    public static void done() {
        RxJavaPlugins.reset();
    }

    /** The asset sounds played so far, oldest first. */
    public static List<String> played() {
        // A copy, so sounds played later don't change the caller's list.
        return new ArrayList<>(played);
    }

    /** Whether the SDK's recognition is on (VTRecognizeMgr takes frames). */
    public static boolean recognizing(BRBaseActivity activity) {
        // Both fields are private and read by name. A renamed field fails with "no field"; a
        // non-Boolean value fails the cast.
        return (Boolean) field(field(activity.getVTBRSDKManager(), "mVTRecognizeMgr"), "canRecognize");
    }

    public static Object field(Object owner, String name) {
        // Searches from the runtime class upward, so a field declared in a subclass hides one of
        // the same name above it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
