/*
 * Tests photo feedback on the feedback page. A camera frame is fed to the preview callback,
 * encoded to JPEG and uploaded to the server's userFeedBack records, and a tip then shows success
 * or failure. A shadow gives YuvImage a working JPEG encoder so that the upload carries a real
 * picture. Camera state lives in CameraUtils's static mCamera, so each test releases it
 * afterwards. The page's static lastSuccessTime is reset before each test because its value
 * carries over from one test to the next.
 */
package com.mitanex.readingBook.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.utils.CameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow here applies it to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedBackTest.JpegYuvImage.class)
public class FeedBackTest {
    /** The phone's JPEG encoder, which Robolectric lacks (its compressToJpeg writes nothing): the frame's grey plane. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * The YuvImage being shadowed, whose NV21 bytes and width give the encoder its data.
         */
        @RealObject
        private YuvImage real;

        /**
         * Writes only the rows and columns inside rect from the luminance plane, which is the
         * first width*height bytes of NV21. For example, with width 640 and rect (0,0,640,480),
         * row 1 copies bytes 640 to 1280. The quality argument is ignored.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < rect.height(); y++) {
                // Copies one row at a time, because the source row stride is the full frame width
                // while the destination row is rect.width() wide.
                image.getRaster().setDataElements(0, y, rect.width(), 1,
                        Arrays.copyOfRange(real.getYuvData(), (rect.top + y) * real.getWidth() + rect.left,
                                (rect.top + y) * real.getWidth() + rect.right));
            }
            // This returns false if no JPEG writer is available, and the page then sees a failed
            // compression.
            return ImageIO.write(image, "jpg", stream);
        }
    }

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
        // The field is static (setLong with a null target), so it persists across tests in the
        // same class loader.
        Field lastSuccess = FeedBackActivity.class.getDeclaredField("lastSuccessTime");
        lastSuccess.setAccessible(true);
        lastSuccess.setLong(null, 0); // an earlier test's upload, on Robolectric's clock, would keep the tip up
    }

    @After
    public void tearDown() {
        CameraUtils.releaseCamera();
    }

    /** Takes a picture of a {@code width} x {@code height} camera frame; the uploaded JPEG picture. */
    private byte[] upload(FeedBackActivity feedback, int width, int height) throws Exception {
        // Only records added after this count matter; the picture returned is the first new one.
        int before = server.records("userFeedBack").size();
        feedback.findViewById(R.id.tv_photo_feedback).performClick();
        // The camera is opened by the click and kept statically in CameraUtils, so it has to be
        // read after the click.
        Camera camera = Probe.field(null, CameraUtils.class, "mCamera");
        shadowOf(camera).invokePreviewCallback(Probe.nv21(width, height, "page"));
        TextView tip = feedback.findViewById(R.id.tv_success_tip);
        // Polls in 50 ms steps for at most 5000 ms until the tip appears; the assertion below then
        // fails if it showed the failure text instead.
        for (int waited = 0; waited < 5000 && tip.getVisibility() != View.VISIBLE; waited += 50) {
            TestHost.settle(50);
        }
        assertEquals(feedback.getString(R.string.feedback_success_tip), tip.getText().toString());
        // Using index before picks the record this upload added, even when earlier uploads are
        // still stored on the server.
        Map<String, Object> upload = server.records("userFeedBack").get(before);
        return (byte[]) upload.get("image");
    }

    @Test
    public void aPictureIsTakenAndUploadedAndTheSuccessTipShows() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        byte[] jpeg = upload(feedback, 640, 480);
        // A JPEG stream starts with the bytes 0xFF 0xD8, so this rejects an empty or non-JPEG
        // upload.
        assertTrue("a JPEG picture is uploaded", jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void withTheCameraAndItsSizeGivenThePictureHasThatSize() throws Exception {
        // Camera id 0 with a 320x240 size, matched below by a 320x240 frame, so the decoded
        // picture must come out at exactly that size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra(FeedBackActivity.INTENT_KEY_CAMERA_ID, 0).putExtra(FeedBackActivity.INTENT_KEY_CAMERA_WIDTH, 320)
                .putExtra(FeedBackActivity.INTENT_KEY_CAMERA_HEIGHT, 240);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(upload(feedback, 320, 240)));
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndTheCameraOpensWhenGranted() throws Exception {
        // The permission is granted by TestHost.setUp and denied here, which makes the page
        // request it on start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(FeedBackActivity.REQUEST_CAMERA, shadowOf(feedback).getLastRequestedPermission().requestCode);
        // Until permission is granted, no camera is opened.
        assertNull(Probe.field(null, CameraUtils.class, "mCamera"));
        // Simulates the user allowing the request. Both permissions are listed as granted, and the
        // camera must then open and start previewing.
        feedback.onRequestPermissionsResult(FeedBackActivity.REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Camera camera = Probe.field(null, CameraUtils.class, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void offlineTheFailureTipShowsAndGoesAndCancelLeavesTheNetworkUnwatched() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = screen.get();
        int before = server.records("userFeedBack").size();
        feedback.findViewById(R.id.tv_photo_feedback).performClick();
        Camera camera = Probe.field(null, CameraUtils.class, "mCamera");
        shadowOf(camera).invokePreviewCallback(Probe.nv21(640, 480, null));
        TextView tip = feedback.findViewById(R.id.tv_success_tip);
        // With no network, the failure tip shows at once, with no settling, and nothing is
        // uploaded.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(feedback.getString(R.string.feedback_failure_tip), tip.getText().toString());
        // After 2000 ms on the looper clock, the tip is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(before, server.records("userFeedBack").size());

        feedback.findViewById(R.id.tv_cancel_feedback).performClick();
        // Cancel does not finish the page immediately; it finishes only after a 200 ms delay.
        assertFalse(feedback.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(feedback.isFinishing());
        screen.pause().stop().destroy(); // the closed screen no longer listens to the network
        // After destroy, no receiver may remain registered with the page's context; for example, a
        // leftover connectivity receiver would fail this.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getContext() == feedback.getBaseContext()));
    }
}
