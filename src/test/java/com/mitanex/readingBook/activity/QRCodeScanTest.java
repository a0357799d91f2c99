package com.mitanex.readingBook.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.view.zxing.ZXingView;
import com.mitanex.readingBook.view.zxing.core.QRCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
    private CloudServer server;
    private List<String> sounds;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
        sounds = Probe.recordSounds();
    }

    @After
    public void tearDown() throws Exception {
        Probe.restoreCloud();
        DataSource.reset();
    }

    @Test
    public void aScannedCodeGoesToTheLicenceServerWhoseRefusalShowsTheInvalidDialog() throws Exception {
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        assertEquals(View.GONE, scan.findViewById(R.id.ll_back).getVisibility());
        TestHost.settle(100);
        ZXingView zxing = scan.findViewById(R.id.zxingview);
        Camera camera = Probe.field(zxing, QRCodeView.class, "mCamera");
        assertNotNull("the scanner opened the camera", camera);

        String code = "ACT-20261210-0001"; // this test's own: the scanner reads it in the frame below
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // a dark frame: the flash tip
        assertTrue(zxing.getScanBoxView().getTipText().endsWith("\n环境过暗，请打开闪光灯"));
        shadowOf(camera).invokePreviewCallback(Probe.nv21(640, 480, null)); // light, nothing to read: scanning goes on
        assertFalse(zxing.getScanBoxView().getTipText().contains("环境过暗"));
        shadowOf(camera).invokePreviewCallback(Probe.nv21(640, 480, code));
        AlertDialog dialog = awaitDialog();
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api-client/app/getLicense?QRCodeId=" + code)));
        assertEquals(scan.getString(R.string.license_invalid), text(dialog, R.id.licensedescrib));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnll).getVisibility());
        assertTrue(sounds.contains("sys_startup_qrcode_invalid.mp3"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("the invalid dialog closes by itself", dialog.isShowing());
    }

    @Test
    public void theOtherRefusalsShowTheirDialogsAndSounds() throws Exception {
        int[] answer = new int[1];
        Probe.answerCloud("getLicense", args -> ((QRCodeAuthCallback) args[3]).onQRCodeAuthFail(answer[0], "refused"));
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();

        answer[0] = 70002;
        scan.onScanQRCodeSuccess("CODE-1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(scan.getString(R.string.license_limit), text(dialog, R.id.licensedescrib));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.warn).getVisibility());
        assertTrue(sounds.contains("sys_startup_qrcode_limit.mp3"));
        dialog.findViewById(R.id.rescan).performClick();
        assertFalse(dialog.isShowing());

        answer[0] = 70003;
        scan.onScanQRCodeSuccess("CODE-1"); // the same code again: a refusal lets it be tried again
        assertTrue(dialog.isShowing());
        assertEquals("激活失败\n请检查网络后重新扫描激活码", text(dialog, R.id.licensedescrib));
        assertEquals(View.GONE, dialog.findViewById(R.id.warn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnll).getVisibility());
        assertTrue(sounds.contains("sys_startup_qrcode_false.mp3"));
        dialog.findViewById(R.id.rescan).performClick();

        answer[0] = HttpErrCode.CODE_CONNECT_EXCEPTION;
        scan.onScanQRCodeSuccess("CODE-2");
        scan.onScanQRCodeSuccess("CODE-3");
        TestHost.settle(600);
        assertFalse(dialog.isShowing());
        assertEquals("the network sound plays once in 6 s", 1, sounds.stream().filter("sys_network_notdata.mp3"::equals).count());

        answer[0] = 70002;
        scan.onScanQRCodeSuccess("CODE-4");
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(scan.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anAcceptedCodeStoresTheLicenceAndOpensTheMainScreenButOfflineNothingIsSent() throws Exception {
        List<String> sent = new ArrayList<>();
        Probe.answerCloud("getLicense", args -> {
            sent.add((String) args[0]);
            ((QRCodeAuthCallback) args[3]).onQRCodeAuthSuccess("licence-" + args[0]); // the test begins behind the licence
        });
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scan.onScanQRCodeSuccess("CODE-OFF");
        assertTrue(sent.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        scan.onScanQRCodeSuccess("CODE-OK");
        assertEquals(List.of("CODE-OK"), sent);
        assertTrue(SharedPrefsUtil.getAppAuthFlag(scan));
        assertEquals("licence-CODE-OK", SharedPrefsUtil.getLicense(scan));
        assertEquals(VTBRU3dActivity.class.getName(), shadowOf(scan.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
        assertTrue(sounds.contains("sys_startup_qrcode_succeed.mp3"));
    }

    private static AlertDialog awaitDialog() {
        for (int waited = 0; waited < 5000; waited += 50) {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                return d;
            }
            TestHost.settle(50);
        }
        throw new AssertionError("no dialog");
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
