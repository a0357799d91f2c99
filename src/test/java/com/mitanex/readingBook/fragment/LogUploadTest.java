/*
 * Tests the hidden five-tap log upload on the main screen against the stub server's saveLog
 * endpoint. Each test first waits until the log directory holds a non-empty file. The first test
 * checks that four taps send nothing, and that the fifth sends a zip with a .log entry, shows the
 * success toast and empties both the log and zip directories. The second test destroys the screen
 * before the answer arrives and expects the same toast and cleanup. tearDown calls MainScreen.done
 * after each test.
 */
package com.mitanex.readingBook.fragment;

import android.view.View;

import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.activity.VTBRU3dActivity;
import com.mitanex.readingBook.utils.LogUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cloudstub.CloudServer;

import static com.mitanex.readingBook.MainScreen.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Five quick taps on MainFragment's hidden corner upload the app's logs. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @After
    public void tearDown() {
        MainScreen.done();
    }

    @Test
    public void fiveTapsZipAndUploadTheLogsThenDeleteThem() throws Exception {
        CloudServer server = TestHost.setUp();
        VTBRU3dActivity main = MainScreen.start().get();
        File logs = new File(LogUtils.getLogPath(), "log");
        // Waits until the first log file has content, so the upload has something to zip.
        settleUntil(() -> logs.listFiles() != null && logs.listFiles().length > 0 && logs.listFiles()[0].length() > 0);
        // Later, this count is also the index of the record the upload adds.
        int before = server.records("saveLog").size();
        View corner = main.findViewById(R.id.tv_savelog);
        // Four taps are one short of the trigger. After 200 ms the record count must be unchanged.
        for (int tap = 1; tap <= 4; tap++) {
            corner.performClick();
        }
        TestHost.settle(200);
        assertEquals(before, server.records("saveLog").size());

        corner.performClick();
        settleUntil(() -> "反馈成功，请通知客服人员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("反馈成功，请通知客服人员", ShadowToast.getTextOfLatestToast());
        // Index before selects the first record added by the fifth tap.
        Map<String, Object> upload = server.records("saveLog").get(before);
        assertTrue(((String) upload.get("file.filename")).endsWith(".zip"));
        // The uploaded bytes must open as a zip whose first entry is a .log file.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) upload.get("file")))) {
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry.getName().endsWith(".log"));
        }
        // After a successful upload, both the log and the zip directories are empty.
        assertEquals(0, logs.listFiles().length);
        assertEquals(0, new File(LogUtils.getLogPath(), "zip").listFiles().length);
    }

    @Test
    public void anUploadThatEndsAfterTheScreenIsLeftIsStillToldAndClearsTheLogs() {
        ActivityController<VTBRU3dActivity> controller = MainScreen.start();
        File logs = new File(LogUtils.getLogPath(), "log");
        settleUntil(() -> logs.listFiles() != null && logs.listFiles().length > 0 && logs.listFiles()[0].length() > 0);
        View corner = controller.get().findViewById(R.id.tv_savelog);
        for (int tap = 1; tap <= 5; tap++) {
            corner.performClick();
        }
        // The screen is destroyed right after the fifth tap.
        controller.pause().stop().destroy(); // before the cloud's answer reaches the main thread
        settleUntil(() -> "反馈成功，请通知客服人员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("反馈成功，请通知客服人员", ShadowToast.getTextOfLatestToast());
        // The log files are still deleted even though the screen is gone.
        assertEquals(0, logs.listFiles().length);
    }
}
