/*
 * Checks the ad activation page against the test server: the QR image URL passed in is loaded into
 * the page, and the go-to-scan button opens the scanner. The scanner receives the same URL extra,
 * and its back button closes it.
 */
package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdActivateTest {

    @Test
    public void showsTheQrImageFromTheCloudAndGoToScanOpensTheScanner() {
        CloudServer server = TestHost.setUp();
        // The path has to be one the server logs, because the request list is checked below.
        String url = server.baseUrl() + "files/ad/activate_qrcode.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivateActivity.class)
                .putExtra("mini_program_qrcode_url", url);
        AdActivateActivity page = Robolectric.buildActivity(AdActivateActivity.class, intent).setup().get();
        ImageView qr = page.findViewById(R.id.iv_mini_program_qrcode);
        // A new target on the same view returns the request Glide already attached to it, so this
        // is the page's own load and not a new one.
        Request load = new DrawableImageViewTarget(qr).getRequest();
        // Polls in 50 ms steps, at most 100 of them (5000 ms), until that load completes.
        for (int waited = 0; waited < 5000 && !load.isComplete(); waited += 50) {
            TestHost.settle(50);
        }
        assertTrue("the QR image is loaded into the page", load.isComplete());
        // The server must have received the image request, not just the view loaded something.
        assertTrue(server.requests().contains("GET /files/ad/activate_qrcode.png"));

        page.findViewById(R.id.ll_goto_qrcode).performClick();
        // The click must start the scanner within 1000 ms; the intent is then built into a live
        // activity.
        QRCodeScanActivity scan = TestHost.next(QRCodeScanActivity.class, 1000);
        assertEquals(url, scan.getIntent().getStringExtra("mini_program_qrcode_url"));
        View back = scan.findViewById(R.id.ll_back);
        // The back button must be visible before it is clicked.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(scan.isFinishing());
    }
}
