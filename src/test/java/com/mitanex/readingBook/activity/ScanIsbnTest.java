/*
 * Tests ScanActivity's reporting of scanned codes to the stub server's user/book/saveReason
 * endpoint and the result dialog that follows. awaitResult polls for the ScanResultDialogFragment
 * and returns its text. The tests then check the server's records, that the screen closes two
 * seconds after a thanks, that no close is left pending after the screen is destroyed, and that a
 * camera frame built here is decoded in portrait.
 */
package com.mitanex.readingBook.activity;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.view.zxing.core.QRCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanIsbnTest {
    private CloudServer server;

    @Before
    public void setUp() {
        server = TestHost.setUp();
    }

    @Test
    public void aScannedIsbnIsReportedThenTheThanksShowAndTheScreenCloses() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Makes the ISBN different on each run so the record filter below matches only this run's
        // report. For example, a remainder of 123456789 gives 9780123456789, still 13 digits.
        String isbn = String.valueOf(9780000000000L + System.nanoTime() % 1000000000L);
        scan.onScanQRCodeSuccess(isbn);
        scan.onScanQRCodeSuccess(isbn); // the same code seen again is not sent twice
        assertEquals(scan.getString(R.string.thanks_feedback), awaitResult(scan));
        // Exactly one matching record shows that the repeated scan was not sent a second time.
        assertEquals(1, server.records("user/book/saveReason").stream()
                .filter(r -> String.valueOf(r.get("body")).contains("\"isbn\":\"" + isbn + "\"")).count());
        // Moves the main looper's clock forward 2000 ms, the delay after which the result closes
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aRefusedReportShowsTheFailureAndBackLeavesWithNothingLeftToRun() throws Exception {
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = screen.get();
        // The server refuses this report, so the failure text is expected instead of the thanks.
        scan.onScanQRCodeSuccess("not-an-isbn");
        assertEquals(scan.getString(R.string.feedback_failure), awaitResult(scan));
        assertFalse(scan.isFinishing());
        scan.findViewById(R.id.iv_back).performClick();
        assertTrue(scan.isFinishing());
        screen.pause().stop().destroy(); // within the result's two seconds: its closing is not left pending
        // Reads the private delayHandler by reflection. A queued message with what 1 would mean
        // the close was still pending after destroy.
        assertFalse(Probe.<Handler>field(scan, ScanActivity.class, "delayHandler").hasMessages(1));
    }

    @Test
    @Config(qualifiers = "port")
    public void theScannerReadsAnIsbnBarcodeHeldUprightInPortrait() throws Exception {
        String isbn = "9780306406157";
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TestHost.settle(100);
        // Gets QRCodeView's private camera so that its shadow can feed a preview frame into the
        // scanner.
        Camera camera = Probe.field(scan.findViewById(R.id.zxingview), QRCodeView.class, "mCamera");
        // the camera's frame is landscape: upright on the portrait screen, the bars lie across the frame
        BitMatrix code = new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 360, 120);
        // In a 640 by 480 NV21 frame the first 640*480 bytes are luminance, one per pixel, so
        // index row*640+column addresses a pixel.
        byte[] frame = Probe.nv21(640, 480, null);
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 120; x++) {
                // The 120 by 360 block is centred: (640-120)/2 = 260 and (480-360)/2 = 60. Dark
                // modules become 0 and light ones 255.
                frame[(60 + y) * 640 + 260 + x] = (byte) (code.get(y, 119 - x) ? 0 : 255);
            }
        }
        // Counts existing records for this fixed ISBN before the frame is sent, so only the report
        // this frame causes is measured.
        long before = server.records("user/book/saveReason").stream().filter(r -> String.valueOf(r.get("body")).contains(isbn)).count();
        shadowOf(camera).invokePreviewCallback(frame);
        awaitResult(scan);
        assertEquals(before + 1, server.records("user/book/saveReason").stream().filter(r -> String.valueOf(r.get("body")).contains(isbn)).count());
    }

    /**
     * Polls up to 100 times, settling 50 ms each time, and returns the result text as soon as the
     * dialog is showing. If the dialog never shows, it throws an AssertionError.
     */
    private static String awaitResult(ScanActivity scan) {
        for (int waited = 0; waited < 5000; waited += 50) {
            DialogFragment d = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("ScanResultDialogFragment");
            if (d != null && d.getDialog() != null && d.getDialog().isShowing()) {
                return ((TextView) d.getDialog().findViewById(R.id.tv_result)).getText().toString();
            }
            TestHost.settle(50);
        }
        throw new AssertionError("no result dialog");
    }
}
