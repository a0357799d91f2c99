/*
 * Checks which screen SplashActivity starts, based on the common config the cloud returns. setUp
 * replaces the getCommonConfig answer with one that reads the config field: null makes it fail
 * with code 121, and any other value is parsed by Gson into a CommonConfigEntity. splashWith sets
 * that field, builds a splash, runs the looper for one second and returns the next started intent.
 * tearDown puts the usual cloud answer back.
 */
package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.google.gson.Gson;
import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String config;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // The answer reads config each time it is called, not when it is registered, so every
        // splashWith call sees its own JSON.
        Probe.answerCloud("getCommonConfig", args -> {
            CommonConfigCallback callback = (CommonConfigCallback) args[0];
            if (config == null) {
                callback.onGetCommonConfigFail(121, "connect failed");
            } else {
                callback.onGetCommonConfigSuccess(new Gson().fromJson(config, CommonConfigEntity.class));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        Probe.restoreCloud();
    }

    @Test
    public void splashChoosesTheVideoTheScannerOrNothingByTheConfig() {
        // Gson.fromJson parses leniently, so single quotes and unquoted names are accepted.
        Intent next = splashWith("{imageURL:'http://a/qr.png', videoURL:'http://a/ad.mp4'}");
        assertEquals(AdVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://a/ad.mp4", next.getStringExtra("video_url"));
        assertEquals("http://a/qr.png", next.getStringExtra("mini_program_qrcode_url"));

        // With an empty image URL the video still plays, but the QR code extra is left off
        // entirely.
        next = splashWith("{imageURL:'', videoURL:'http://a/ad.mp4'}");
        assertEquals(AdVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!next.hasExtra("mini_program_qrcode_url"));

        // Both URLs empty and a failed config request both lead to the scanner.
        assertEquals(QRCodeScanActivity.class.getName(), splashWith("{imageURL:'', videoURL:''}").getComponent().getClassName());
        assertEquals(QRCodeScanActivity.class.getName(), splashWith(null).getComponent().getClassName());

        // A splash started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes during setup. Two idle
        // seconds then show that nothing was started later either.
        Intent relaunch = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("an icon relaunch starts nothing", shadowOf(app).getNextStartedActivity());
    }

    private Intent splashWith(String json) {
        config = json;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // One second of looper time is enough for the splash to act on the config answer before
        // the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(app).getNextStartedActivity();
    }
}
