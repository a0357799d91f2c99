/*
 * Drives the ad video page in two ways. In the first, the video plays through and the page hands
 * the QR image URL on to the activate page, then finishes. In the second, there is no QR URL and
 * skip is pressed, which opens the scanner directly and must do so only once. Both cases check
 * that the video page finishes after it leads on.
 */
package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {
    private String base;

    @Before
    public void setUp() {
        // The video and QR paths below are built on this base URL, which already ends in a slash.
        base = TestHost.setUp().baseUrl();
    }

    @Test
    public void theVideoPlaysToItsEndThenTheActivatePageOpensWithTheQrImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdVideoActivity.class)
                .putExtra("video_url", base + "files/ad/promo.mp4")
                .putExtra("mini_program_qrcode_url", base + "files/ad/activate_qrcode.png");
        AdVideoActivity video = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // This is checked straight after setup, before any looper time passes, so nothing may
        // start on creation alone.
        assertNull("nothing opens while the video plays", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Allows up to 2000 ms of settling for playback to end and the activate page to start.
        AdActivateActivity next = TestHost.next(AdActivateActivity.class, 2000);
        assertEquals(base + "files/ad/activate_qrcode.png", next.getIntent().getStringExtra("mini_program_qrcode_url"));
        // The video page finishes itself once it has started the next page.
        assertTrue(video.isFinishing());
    }

    @Test
    public void skipWithoutAQrImageOpensTheScannerOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AdVideoActivity.class).putExtra("video_url", base + "files/ad/promo.mp4");
        AdVideoActivity video = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        video.findViewById(R.id.ll_player_ctrl_skip).performClick();
        // The first click disables skip, so a second tap cannot lead on again.
        assertFalse(video.findViewById(R.id.ll_player_ctrl_skip).isEnabled());
        // Without a QR URL, skip goes to the scanner rather than the activate page, and it does so
        // at once, with no settling.
        assertEquals(QRCodeScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
        // Lets 300 ms pass so that a later start, for example from playback ending, would reach
        // the queue and fail the check below.
        TestHost.settle(300);
        assertNull("the skipped video does not lead on a second time", shadowOf(app).getNextStartedActivity());
    }
}
