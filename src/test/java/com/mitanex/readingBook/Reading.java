package com.mitanex.readingBook;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the recognition tests share: beginning behind the licence (the SDK's LoginManager put into its
 * logged-in state, as a login answer would leave it) and camera frames made from the stand-in's page images.
 */
public final class Reading {
    /**
     * Frame size in pixels. An NV21 frame is W*H = 307200 luma bytes followed by W*H/2 = 153600
     * chroma bytes, 460800 in all.
     */
    public static final int W = 640, H = 480;

    private Reading() {
    }

    /**
     * Begins behind the licence: the login answered, LoginManager fetches the device parameters and reports
     * the SDK initialised to {@code sdk} and on to {@code listener}, as after a successful login.
     */
    public static void beginBehindLicence(VTBRSDKManager sdk, IInitializeListener listener) {
        VTBaseSDKManager base = VTBaseSDKManager.getInstance();
        // The presenter is read first. Its callback is then pointed at base, so the initialised
        // report travels base -> sdk -> listener.
        Object login = get(base, "mLoginPresenter");
        set(base, "mInitCallback", sdk);
        set(sdk, "mInitializeListener", listener);
        set(login, "callback", base);
        set(login, "context", RuntimeEnvironment.getApplication());
        set(login, "initialized", false);
        // the detector is built at the first init of the process: let this init reach the native too
        set(VTServiceManager.getService(IAlgStateDetectService.class), "vtStateDetector", null);
        set(get(base, "mRecognizePresenter"), "bookAllowed", true); // no book read yet, as in a new process
        // Status 0 goes with the logged-in state. endBehindLicence puts -1 back.
        LoginState.setStatus(0);
        try {
            Method m = login.getClass().getDeclaredMethod("fetchDeviceParams");
            m.setAccessible(true);
            // Failures to find or invoke the method fail the test as an AssertionError rather than
            // passing silently.
            m.invoke(login);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // initialized was set false above, so this wait cannot pass on a value left over from an
        // earlier test.
        await(() -> (Boolean) get(login, "initialized"), 5000, "device parameters");
    }

    /** Leaves the SDK as the refused licence leaves it, for the tests that follow. */
    public static void endBehindLicence() {
        set(get(VTBaseSDKManager.getInstance(), "mLoginPresenter"), "initialized", false);
        LoginState.setStatus(-1);
    }

    /** The frame receiver the SDK hands to the camera. */
    public static VTRecognizeMgr camera(VTBRSDKManager sdk) {
        return (VTRecognizeMgr) get(sdk, "mVTRecognizeMgr");
    }

    /** An NV21 preview frame of page {@code n} of book {@code bookId}: Y = the page's grey, chroma 128. */
    public static byte[] page(int bookId, int n) {
        return page(bookId, n, -1, -1);
    }

    /** The same with a finger from the bottom edge up to its tip at (x, y), in 0..1 page coordinates. */
    public static byte[] page(int bookId, int n, float x, float y) {
        BufferedImage img;
        try {
            img = ImageIO.read(new File("stubs/server/data/pages/" + bookId + "/" + n + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] f = frame();
        for (int j = 0; j < H; j++) {
            for (int i = 0; i < W; i++) {
                // Nearest-neighbour sampling that works for any image size. For a 1280-wide image,
                // i = 639 reads source column 1278; multiplying before dividing keeps the last
                // column in range.
                int rgb = img.getRGB(i * img.getWidth() / W, j * img.getHeight() / H);
                // Luma with weights 0.299/0.587/0.114 in thousandths. White gives
                // (299+587+114)*255/1000 = 255.
                int g = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                // The finger is the columns with |i - x*W| < 12, from row y*H down to the bottom
                // edge. For x = 0.5 that is columns 309..331. The -1 default never draws it.
                if (x >= 0 && Math.abs(i - x * W) < 12 && j >= y * H) {
                    // The pixel flips to the opposite extreme, so the finger contrasts with
                    // whatever grey lies under it.
                    g = g < 128 ? 255 : 0;
                }
                f[j * W + i] = (byte) g;
            }
        }
        return f;
    }

    /** A frame that matches no page: a coarse checkerboard. */
    public static byte[] noPage() {
        byte[] f = frame();
        for (int j = 0; j < H; j++) {
            for (int i = 0; i < W; i++) {
                // The squares are 40 px, so the frame holds 16 x 12 of them.
                f[j * W + i] = (byte) (((i / 40 + j / 40) & 1) == 0 ? 0 : 255);
            }
        }
        return f;
    }

    private static byte[] frame() {
        byte[] f = new byte[W * H * 3 / 2];
        // Chroma at 128 is neutral, so the frame is grey. Callers fill only the Y plane.
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** Settles in small steps until {@code done}, at most {@code millis}. */
    public static void await(BooleanSupplier done, long millis, String what) {
        // done is checked before each step, so a condition already true returns at once. Time is
        // counted in settle steps, not wall clock.
        for (long waited = 0; !done.getAsBoolean(); waited += 50) {
            if (waited >= millis) {
                throw new AssertionError("timed out waiting for " + what);
            }
            TestHost.settle(50);
        }
    }

    public static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        // getDeclaredField sees only a class's own fields, so the loop climbs the superclasses.
        // The most derived declaration wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // the superclass may declare it
            }
        }
        throw new AssertionError("no field " + name);
    }
}
