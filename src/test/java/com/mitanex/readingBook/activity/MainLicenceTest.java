/*
 * Exercises the licence flow on the main screen through the MainScreen helpers. It covers a stored
 * licence that the server keeps refusing, what the first and a repeat start show once the licence
 * passes, and the logout dialog for a device logged in elsewhere. That dialog is reached both from
 * a recognition failure and from a pay screen that sends the user back. Login attempts are counted
 * by the server's logged requests, so each test measures only the requests it added.
 */
package com.mitanex.readingBook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.fragment.dialog.DeviceLogoutDialogFragment;
import com.mitanex.readingBook.fragment.dialog.GuideDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cloudstub.CloudServer;

import static com.mitanex.readingBook.MainScreen.played;
import static com.mitanex.readingBook.MainScreen.recognizing;
import static com.mitanex.readingBook.MainScreen.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's licence, what lies behind it, and the device logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MainLicenceTest {
    private CloudServer server;

    @Before
    public void setUp() {
        server = TestHost.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, whichever way the test ended.
        MainScreen.done();
    }

    /**
     * Selects only the licence-login requests from everything the server has logged, in the order
     * they were sent.
     */
    private List<String> logins() {
        return server.requests().stream().filter(r -> r.contains("/login/license?")).collect(Collectors.toList());
    }

    @Test
    public void theStoredLicenceIsRefusedRetriedThriceThenTheLicenceFalseSoundPlaysAndItRetriesLater() {
        // Earlier tests may already have sent logins, so counts are taken relative to this one.
        int before = logins().size();
        MainScreen.build().setup();
        // Four requests means the first attempt plus three retries, all refused, before the
        // licence-false sound is played.
        settleUntil(() -> logins().size() >= before + 4 && played().contains("sys_startup_license_false.mp3"));
        List<String> sent = logins().subList(before, logins().size());
        assertEquals(4, sent.size());
        assertTrue(sent.stream().allMatch(r -> r.contains("license=stored-licence")));
        assertTrue(played().contains("sys_startup_license_false.mp3"));

        // Moving the helper's timer clock 15 s on triggers the next round. That round sends
        // another four logins and plays the sound a second time, giving before + 8 in total.
        MainScreen.timers.advanceTimeBy(15, TimeUnit.SECONDS);
        settleUntil(() -> Collections.frequency(played(), "sys_startup_license_false.mp3") == 2);
        assertEquals(before + 8, logins().size());
    }

    @Test
    public void behindTheLicenceAFirstStartShowsTheGuideAndTheWelcomeLeadsToRecognition() {
        // The first start shows the guide once init succeeds.
        ActivityController<VTBRU3dActivity> first = MainScreen.start();
        first.get().onInitSuccess();
        TestHost.settle(50);
        GuideDialogFragment guide = (GuideDialogFragment) first.get().getSupportFragmentManager()
                .findFragmentByTag("GuideDialogFragment");
        assertTrue(guide.getDialog().isShowing());
        // Recognition must not yet have started while the guide is up.
        assertFalse(recognizing(first.get())); // the copyright notice plays first
        settleUntil(() -> recognizing(first.get()));
        assertTrue(recognizing(first.get()));
        List<String> sounds = played();
        // indexOf returns -1 if sys_br_banquantixing.mp3 never played, and subList would then
        // throw, so this also proves that sound played and that sys_br_start.mp3 came after it.
        assertTrue(sounds.subList(sounds.indexOf("sys_br_banquantixing.mp3"), sounds.size()).contains("sys_br_start.mp3"));
        // The first screen is torn down before the second start, so the second start's state comes
        // only from what the first one stored.
        first.pause().stop().destroy();

        // a second start within the week: no guide, the welcome and recognition at once
        VTBRU3dActivity second = MainScreen.start().get();
        second.onInitSuccess();
        TestHost.settle(50);
        // The guide is not shown on a repeat start, and recognition is already running after 50
        // ms.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("GuideDialogFragment"));
        assertTrue(recognizing(second));
        assertTrue(played().containsAll(Arrays.asList("bgm_sys_start.mp3", "sys_br_prologue.mp3")));
    }

    @Test
    public void aDeviceLoggedInElsewhereShowsTheLogoutDialogWhoseContinueReinitialisesTheLicence() {
        VTBRU3dActivity main = MainScreen.start().get();
        main.onInitSuccess();
        int before = logins().size();
        // This failure code is the one that signals a login on another device.
        main.onRecognizeFail(PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN, "device logged in elsewhere");
        TestHost.settle(50);
        DeviceLogoutDialogFragment dialog = (DeviceLogoutDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("DeviceLogoutDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(recognizing(main));
        assertTrue(played().contains("sys_logout_tips.mp3"));

        dialog.getDialog().findViewById(R.id.btn_continue_read).performClick();
        // Continue sends a fresh licence login; the wait is for at least one login beyond the
        // count taken before the failure.
        settleUntil(() -> logins().size() > before);
        TestHost.settle(500); // the refusal comes back (no more retries are left: it is told, then retried later)
        // The dialog must be removed from the fragment manager, not just hidden.
        assertFalse(dialog.isAdded());
        // The first login after continue uses the stored licence.
        assertTrue(logins().get(before).contains("license=stored-licence"));
    }

    @Test
    public void aPayScreenAnsweringLoggedOutBringsBackTheLogoutDialogWhoseExitEndsTheApp() {
        ActivityController<VTBRU3dActivity> main = MainScreen.start();
        // Only create() is run, which is enough for handlePayError to start the main screen.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).create().get();
        pay.handlePayError(PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN, "device logged in elsewhere");
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VTBRU3dActivity.class.getName(), back.getComponent().getClassName());
        // The running main screen receives the intent through onNewIntent rather than through a
        // new instance.
        main.newIntent(back); // singleTask: the running main screen gets it
        TestHost.settle(50);
        Dialog dialog = ((DeviceLogoutDialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("DeviceLogoutDialogFragment")).getDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_exit_app).performClick();
        assertTrue(main.get().isFinishing());
        // Exit both finishes the screen and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
