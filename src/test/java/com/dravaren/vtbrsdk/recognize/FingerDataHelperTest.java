package com.dravaren.vtbrsdk.recognize;

import android.app.Application;

import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.google.gson.Gson;
import com.mitanex.readingBook.Reading;
import com.mitanex.readingBook.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The page's hot spots in the locator stand-in, which area a fingertip (page coordinates) selects, missing parts passed
 * over, and who hears the SDK's sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerDataHelperTest {
    private VTBRSDKManager sdk;
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh helper.
     */
    private final FingerDataHelper helper = new FingerDataHelper();

    @Before
    public void setUp() throws IOException {
        TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        sdk = new VTBRSDKManager(app);
        sdk.init();
        Reading.beginBehindLicence(sdk, null);
        File finger = new File(PathUtils.getAppFilesDirPath(app), "1001/finger/finger.json");
        finger.getParentFile().mkdirs();
        // Files.copy without options throws if the target already exists.
        Files.copy(new File("stubs/server/data/books/1001/finger/finger.json").toPath(), finger.toPath());
        helper.loadLocalFingerData(app, 1001, 100101); // the cover: areas 1 (left) and 2 (right)
    }

    @After
    public void tearDown() {
        sdk.exit();
        Reading.endBehindLicence();
    }

    private Integer area(float x, float y) {
        BookFingerData.PagesBean.FramesBean[] hit = helper.getHitFrames(x, y, 100101);
        // Only the first frame hit is returned; null means no area was selected.
        return hit == null ? null : hit[0].getFrameId();
    }

    @Test
    public void aFingertipSelectsTheAreaItIsInOrTheNearestWithinTheThreshold() {
        assertEquals(Integer.valueOf(1), area(0.25f, 0.5f));
        assertEquals(Integer.valueOf(2), area(0.75f, 0.5f));
        // The default mode is Near: 0.905 is within the threshold of area 1, while 0.95 is not.
        assertEquals(Integer.valueOf(1), area(0.25f, 0.905f)); // just below area 1: near along the vertical
        assertNull(area(0.25f, 0.95f));
        assertNull(area(0.5f, 0.5f)); // between the areas
        // In Hit mode, only a point inside an area counts.
        helper.setDetectMode(FingerDetectMode.Hit.getCode());
        assertNull(area(0.25f, 0.905f));
        assertEquals(Integer.valueOf(1), area(0.25f, 0.5f));
        helper.setDetectMode(FingerDetectMode.Near.getCode());
        // With a 0.1 threshold, a point between the areas goes to the nearer one: 0.48 to area 1
        // and 0.53 to area 2.
        helper.setThre(0.1f);
        assertEquals(Integer.valueOf(1), area(0.48f, 0.5f));
        assertEquals(Integer.valueOf(2), area(0.53f, 0.5f));
        // An unknown page gives null rather than an error.
        assertNull(helper.getHitFrames(0.25f, 0.5f, 100199)); // a page without areas
    }

    @Test
    public void aTapWithoutAHitResultOrAnOnlinePageWithoutAudiosPlaysNothing() {
        new BookReadingAudioWrapper().playPageReadingAudioOnline(new Gson().fromJson("{\"pageId\":100101,\"type\":1}",
                RecognizeEntity.BrsBean.DataBean.PageBean.class));
        assertFalse(VTAudioCtrl.getInstance().isVoicePlaying());
        // After exit no area is found. init runs again so that tearDown's exit has something to
        // end.
        sdk.exit(); // the screen pauses: the locator is released until it resumes
        assertNull(area(0.25f, 0.5f));
        sdk.init();
    }

    @Test
    public void onlyTheLastAudioStateListenerSetHearsTheSounds() {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        sdk.setAudioStateListener(listener("first", heard));
        // The second listener replaces the first; it is not added beside it.
        sdk.setAudioStateListener(listener("second", heard));
        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl("sys_br_start.mp3").build());
        Reading.await(() -> heard.contains("second"), 3000, "the sound");
        assertFalse(heard.contains("first"));
    }

    private static IAudioStateListener listener(String name, List<String> heard) {
        return new IAudioStateListener() {
            @Override
            public void onAudioStart(int type, int id) {
                heard.add(name);
            }

            @Override
            public void onAudioComplete(int type, int id) {
            }
        };
    }
}
