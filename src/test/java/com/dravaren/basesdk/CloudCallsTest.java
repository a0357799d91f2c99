/*
 * Exercises BaseCloudService and VTBaseSDKManagerExt against the CloudServer from TestHost and
 * against throwaway HttpServers on loopback. checkVersion starts a version check and blocks up to
 * 5 s until a callback has written to told, so each test asserts on told after it returns. The
 * first test redirects the vt.server property, and tearDown points it back at the CloudServer.
 */
package com.dravaren.basesdk;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;
import com.mitanex.readingBook.Reading;
import com.mitanex.readingBook.TestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cloudstub.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The SDK's cloud calls as its services make them: what reaches the cloud, and what the caller is told. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {
    private CloudServer server;
    /**
     * Each callback appends one entry: success, or fail with its code.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = TestHost.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, so a changed vt.server never leaks into the next one.
        System.setProperty("vt.server", server.baseUrl());
    }

    private void checkVersion() {
        new BaseCloudService().appVerCheck("1.0.0", new VersionCheckCallback() {
            @Override
            public void onVerCheckSuccess(VersionCheckEntity versionCheck) {
                told.add("success");
            }

            @Override
            public void onVerCheckFail(int code, String message) {
                told.add("fail " + code);
            }
        });
        Reading.await(() -> !told.isEmpty(), 5000, "the answer");
    }

    @Test
    public void aServerErrorOrAnUnreachableServerIsToldAsThatErrorAfterTheRetries() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Records each request's path and answers every one with a server error.
        failing.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Status 500 with length -1: an error answer with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        int port = failing.getAddress().getPort();
        try {
            System.setProperty("vt.server", "http://127.0.0.1:" + port + "/");
            checkVersion();
            assertEquals(Collections.singletonList("fail 126"), told); // HTTP error
            assertEquals(5, asked.size()); // the request and its four retries
        } finally {
            failing.stop(0);
        }
        // Cleared so the second check's answer is the only entry.
        told.clear();
        checkVersion(); // nobody listens on the port now
        assertEquals(Collections.singletonList("fail 121"), told); // connection error
    }

    @Test
    public void severalLogFilesAreUploadedAsFiles() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        File a = new File(dir, "a.log"), b = new File(dir, "b.log");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(b.toPath(), "second".getBytes());
        // Records made before this upload are counted, so the one it makes is found by index.
        int before = server.records("saveLog").size();
        // Both files go in one upload; one callback entry is expected.
        VTBaseSDKManagerExt.getInstance().uploadLog(Arrays.asList(a, b), new UploadLogCallback() {
            @Override
            public void onFailure(int code, String msg) {
                told.add("fail " + code);
            }

            @Override
            public void onSuccess(BaseEntityT<Object> response, long time) {
                told.add("success");
            }
        });
        Reading.await(() -> !told.isEmpty(), 5000, "the answer");
        assertEquals(Collections.singletonList("success"), told);
        // The record maps each part's name to its bytes, and that name plus .filename to the file
        // name sent.
        Map<String, Object> upload = server.records("saveLog").get(before);
        assertEquals("a.log", upload.get("a.log.filename"));
        assertArrayEquals("second".getBytes(), (byte[]) upload.get("b.log"));
    }
}
