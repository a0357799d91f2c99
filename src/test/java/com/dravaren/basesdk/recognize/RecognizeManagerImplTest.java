/*
 * Drives frame recognition through VTBaseSDKManager, with the CloudServer from TestHost answering
 * uploads. setUp starts a VTBRSDKManager behind the licence, registers the test as the recognize
 * callback and calls reRecognize, so each test begins with the book state reset. Each answer
 * appends to results as book/page, no page, or fail with a code; upload, noUpload and uploaded
 * pair a frame with what the server recorded under recognize.
 */
package com.dravaren.basesdk.recognize;

import android.os.Handler;
import android.os.Looper;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.google.gson.Gson;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.mitanex.readingBook.Reading;
import com.mitanex.readingBook.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Frames through the state detector stand-in to the cloud, and what comes back, as the SDK drives them. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeManagerImplTest implements BrsRecognizeCallback {
    private CloudServer server;
    private VTBRSDKManager sdk;
    private final VTBaseSDKManager base = VTBaseSDKManager.getInstance();
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = TestHost.setUp();
        sdk = new VTBRSDKManager(RuntimeEnvironment.getApplication());
        sdk.init();
        Reading.beginBehindLicence(sdk, null);
        base.setBrsRecognizeCallback(this);
        base.reRecognize();
    }

    /**
     * Undoes setUp in reverse: callback removed, SDK exited, licence state ended.
     */
    @After
    public void tearDown() {
        base.setBrsRecognizeCallback(null);
        sdk.exit();
        Reading.endBehindLicence();
    }

    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brs, long total, long rtt) {
        // A success without data or page is recorded as no page, so such an answer still shows.
        results.add(brs.getData() == null || brs.getData().getPage() == null ? "no page"
                : brs.getData().getPage().getBookId() + "/" + brs.getData().getPage().getPageId());
    }

    @Override
    public void onBrsRecognizeFail(int code, String msg) {
        results.add("fail " + code);
    }

    /** Lets {@code millis} pass, hands a frame in, and gives the upload it made, once answered. */
    private Map<String, Object> upload(long millis, byte[] frame) {
        TestHost.settle(millis);
        // The count before sending is the index the new upload gets in the records.
        int before = server.records("recognize").size();
        int answered = results.size();
        base.recognizeFrame(frame);
        Reading.await(() -> results.size() > answered, 3000, "an upload and its answer");
        return server.records("recognize").get(before);
    }

    /** Lets {@code millis} pass, hands a frame in, and checks that it is not uploaded. */
    private void noUpload(long millis, byte[] frame) {
        TestHost.settle(millis);
        int before = server.records("recognize").size();
        base.recognizeFrame(frame);
        // 300 ms is given for an upload to be made before the count is compared.
        TestHost.settle(300);
        assertEquals(before, server.records("recognize").size());
    }

    /** Waits in real time, the main looper kept still, until the cloud has {@code n} uploads. */
    private void uploaded(int n) {
        // At most 300 polls 10 ms apart, about 3 s, before the count is asserted.
        for (int i = 0; i < 300 && server.records("recognize").size() < n; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(n, server.records("recognize").size());
    }

    @Test
    public void framesAreUploadedAtOnceAfterAResetThenOncePerGapWhileTheyChange() {
        int uploads = server.records("recognize").size();
        base.recognizeFrame(Reading.page(1001, 1)); // uploaded at once after the reset
        base.recognizeFrame(Reading.page(1001, 2)); // changed, but within the gap
        Reading.await(() -> !results.isEmpty(), 3000, "the answer");
        // Gives the second frame time to be uploaded if the gap didn't hold it back.
        TestHost.settle(300);
        assertEquals(1, server.records("recognize").size() - uploads);
        Map<String, Object> first = server.records("recognize").get(uploads);
        assertEquals("1", first.get("index"));
        // The frames are 640 x 480; cols and rows arrive as text, imageWidth as a number.
        assertEquals("640", first.get("imageCols"));
        assertEquals("480", first.get("imageRows"));
        assertEquals(640, first.get("imageWidth"));
        assertEquals(Collections.singletonList("1001/100101"), results);
        Map<String, Object> next = upload(800, Reading.page(1001, 2)); // the change, after the gap
        assertEquals("3", next.get("index")); // book and finger: finger reading is on for this book
        // The context of the new upload carries the page the first answer found.
        assertTrue(next.get("algContext").toString().contains("\"bookId\":1001,\"pageId\":100101"));
        // The same page again after the gap isn't uploaded: only changes are.
        noUpload(900, Reading.page(1001, 2)); // nothing changed since
        upload(900, Reading.page(1002, 1));
        // A second page of book 1002, so this upload follows an answer for 1002.
        Map<String, Object> provider = upload(900, Reading.page(1002, 2));
        assertEquals("1", provider.get("index")); // a book without finger reading: book only
        assertEquals("false", provider.get("doLocation"));
    }

    @Test
    public void aStaleAnswerIsDroppedAndAPageMatchingNothingResetsTheBookState() {
        upload(0, Reading.page(1001, 1));
        // 900 ms puts the next frame past the gap, so it is uploaded.
        TestHost.settle(900);
        int sent = server.records("recognize").size();
        results.clear();
        base.recognizeFrame(Reading.page(1001, 2)); // its answer waits on the main looper ...
        uploaded(sent + 1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        base.reRecognize();
        base.recognizeFrame(Reading.noPage()); // ... while a newer upload is made
        uploaded(sent + 2);
        // Both answers are now delivered; only the newer one may be recorded.
        Reading.await(() -> !results.isEmpty(), 3000, "the answers");
        TestHost.settle(300);
        // The older page answer was dropped; the no-page frame's failure is the only entry.
        assertEquals(Collections.singletonList("fail 10007"), results);
        Map<String, Object> next = upload(900, Reading.page(1001, 2));
        // The next upload's context has book and page -1: the no-page answer reset the book state.
        assertTrue(next.get("algContext").toString().contains("\"bookId\":-1,\"pageId\":-1"));
    }

    @Test
    public void deviceParametersWithOneImageEntryAndNoPreviewSizeStillStartRecognition() {
        // The two params are JSON text inside JSON; imageConfigParam has one entry with empty
        // parameters, so no preview size is given.
        DeviceConfig.load(new Gson().fromJson("{\"projectParam\":\"{\\\"cameraId\\\":1,\\\"isFinger\\\":true}\","
                + "\"cloudParam\":\"{\\\"rotate\\\":0}\",\"imageConfigParam\":[{\"id\":2,\"parameters\":\"{}\"}]}",
                DeviceConfigParamsEntity.class));
        base.onInitSuccess(); // as LoginManager once the device parameters are loaded
        base.reRecognize();
        Map<String, Object> first = upload(0, Reading.page(1001, 1));
        assertEquals("640", first.get("imageCols"));
        assertEquals("480", first.get("imageRows"));
    }

    @Test
    public void aSuccessfulAnswerWithoutPageOrTimingsIsToldAsASuccess() throws Exception {
        // getInstance is private, so reflection reaches the service registry and its services map.
        Method instance = VTServiceManager.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> services = (Map<Class<?>, Object>) Reading.get(instance.invoke(null), "services");
        Object cloud = services.get(IBaseCloudService.class);
        // A proxy forwards every method to the real cloud service except recognizeImage, which
        // posts a success on the main looper after it returns, as an asynchronous upload would.
        services.put(IBaseCloudService.class, Proxy.newProxyInstance(IBaseCloudService.class.getClassLoader(),
                new Class<?>[]{IBaseCloudService.class}, (proxy, m, args) -> {
                    if (!m.getName().equals("recognizeImage")) {
                        return m.invoke(cloud, args);
                    }
                    // Code 0 with empty data: neither a page nor timing fields.
                    RecognizeEntity answer = new Gson().fromJson("{\"brs\":{\"code\":0,\"data\":{}}}", RecognizeEntity.class);
                    // The callback is the fifth argument of recognizeImage.
                    new Handler(Looper.getMainLooper()).post(() -> ((RecognizeCallback) args[4])
                            .onRecognizeSuccess(answer, Long.MAX_VALUE, 5)); // answered after the upload
                    return null;
                }));
        try {
            base.recognizeFrame(Reading.page(1001, 1));
            Reading.await(() -> !results.isEmpty(), 3000, "the answer");
        } finally {
            // The real service is put back even if the wait fails, so other tests use it.
            services.put(IBaseCloudService.class, cloud);
        }
        assertEquals(Collections.singletonList("no page"), results);
    }
}
