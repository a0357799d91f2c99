package com.mitanex.readingBook;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** What the tests read of the phone and the SDK: the asset sounds played, private fields, a cloud call answered. */
public final class Probe {
    /**
     * The SDK's own service, kept while a proxy stands in for it.
     */
    private static IBaseCloudService realCloud;

    private Probe() {
    }

    /** Names of the asset sounds that MediaPlayers are given from now on, in order (reset by DataSource.reset()). */
    public static List<String> recordSounds() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        Map<Long, String> byOffset = new HashMap<>();
        for (String name : assets.list("")) {
            if (name.endsWith(".mp3")) {
                try (AssetFileDescriptor fd = assets.openFd(name)) {
                    byOffset.put(fd.getStartOffset(), name);
                }
            }
        }
        // A plain list: it is filled on whichever thread hands a MediaPlayer its source.
        List<String> played = new ArrayList<>();
        // Replaces any earlier transform, MainScreen's included. Unknown offsets are recorded as
        // "fd@" plus the offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String name = byOffset.getOrDefault(offset, "fd@" + offset);
            played.add(name);
            return name;
        });
        return played;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The SDK's cloud call {@code method} is answered by {@code answer} (given the call's arguments) until restoreCloud(). */
    public static void answerCloud(String method, Consumer<Object[]> answer) throws Exception {
        VTBaseSDKManagerExt ext = VTBaseSDKManagerExt.getInstance();
        Field f = VTBaseSDKManagerExt.class.getDeclaredField("mBaseCloudService");
        f.setAccessible(true);
        // A second call wraps the kept real service, not the first proxy, so only the method named
        // last is answered.
        IBaseCloudService real = realCloud != null ? realCloud : (IBaseCloudService) f.get(ext);
        realCloud = real;
        f.set(ext, Proxy.newProxyInstance(IBaseCloudService.class.getClassLoader(), new Class<?>[]{IBaseCloudService.class},
                (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        answer.accept(args);
                        // A proxied method whose return type is primitive throws
                        // NullPointerException on this null, so only methods returning void or an
                        // object can be answered.
                        return null;
                    }
                    return m.invoke(real, args);
                }));
    }

    public static void restoreCloud() throws Exception {
        if (realCloud != null) {
            Field f = VTBaseSDKManagerExt.class.getDeclaredField("mBaseCloudService");
            f.setAccessible(true);
            f.set(VTBaseSDKManagerExt.getInstance(), realCloud);
            // Cleared, so the next answerCloud reads the field afresh.
            realCloud = null;
        }
    }

    /**
     * The text of the QR code that an image made by the app shows. Read as a clean code: ZXing's finder misses
     * about one code in a hundred of this size, and the texts vary with the cloud's port and the order.
     */
    public static String qrText(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The row stride equals the width, so the pixels fill the array without gaps.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // PURE_BARCODE makes the reader take the image as the code alone and skip the finder
        // search.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(),
                image.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** An NV21 camera frame, white, with a QR code of {@code text} in the middle (none if text is null). */
    public static byte[] nv21(int width, int height, String text) throws Exception {
        // NV21 holds a full Y plane followed by interleaved V and U at half resolution. For
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // A chroma value of 128 means no colour, so the frame is plain white.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            // The code spans three quarters of the shorter side: 360 px for a 480-pixel height.
            int size = Math.min(width, height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (code.get(x, y)) {
                        // Only the Y plane is written; each dark module becomes black.
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
