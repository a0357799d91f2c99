package com.mitanex.readingBook.fragment;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.activity.FeedBackActivity;
import com.mitanex.readingBook.activity.HelpCenterActivity;
import com.mitanex.readingBook.activity.ScanActivity;
import com.mitanex.readingBook.activity.VTBRU3dActivity;
import com.mitanex.readingBook.fragment.dialog.ActivationCodeDialogFragment;
import com.mitanex.readingBook.fragment.dialog.CopyrightDialogFragment;
import com.mitanex.readingBook.fragment.dialog.ReadRecordDialogFragment;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.view.VTDrawLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.mitanex.readingBook.MainScreen.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings drawer (SettingFragment in VTDrawLayout's left drawer) and its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        MainScreen.done();
    }

    @Test
    public void theSettingsIconOpensTheDrawer() {
        VTBRU3dActivity main = MainScreen.start().get();
        VTDrawLayout drawer = main.findViewById(R.id.vt_drawer_layout);
        View left = main.findViewById(R.id.drawer_left);
        assertFalse(drawer.isDrawerOpen(left));
        main.findViewById(R.id.iv_setting).performClick();
        // Each poll calls computeScroll, which moves the drawer one step, until it reports open.
        settleUntil(() -> {
            drawer.computeScroll(); // a frame: the drawer slides as it is drawn
            return drawer.isDrawerOpen(left);
        });
        assertTrue(drawer.isDrawerOpen(left));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(left)); // the screen's listener
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG).isVisible());
    }

    @Test
    public void theEyeProtectionSwitchDimsTheIdleScreenUntilSwitchedOff() {
        VTBRU3dActivity main = MainScreen.start().get();
        View eye = main.findViewById(R.id.switch_eye);
        eye.performClick();
        assertTrue(SharedPrefsUtil.getOpenEyeMode(main));
        // Thirty-one idle seconds let the dimming take effect, bringing brightness down to 0.1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.001f);

        // Switching off both clears the stored flag and resets brightness to the system value.
        eye.performClick();
        assertFalse(SharedPrefsUtil.getOpenEyeMode(main));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theEntriesShowTheirQrCodesAndCopyrightAndOpenTheirScreens() throws Exception {
        // The code is stored before the screen starts, so the activation dialog's QR code can
        // carry it.
        SharedPrefsUtil.setActivationCode(app, "ACTIVATION-0042");
        VTBRU3dActivity main = MainScreen.start().get();
        // The entries' dialogs are looked up in SettingFragment's child fragment manager.
        FragmentManager settings = main.getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG)
                .getChildFragmentManager();

        main.findViewById(R.id.ll_activation_code).performClick();
        assertEquals("ACTIVATION-0042", qrText(settings, ActivationCodeDialogFragment.class));
        main.findViewById(R.id.ll_book_report).performClick();
        assertEquals(VTBaseSDKManager.getInstance().getReadRecordQRUrl(), qrText(settings, ReadRecordDialogFragment.class));
        main.findViewById(R.id.ll_copyright).performClick();
        TestHost.settle(50);
        assertTrue(((DialogFragment) settings.findFragmentByTag("CopyrightDialogFragment")).getDialog().isShowing());

        main.findViewById(R.id.ll_help).performClick();
        assertStarted(HelpCenterActivity.class);
        main.findViewById(R.id.ll_can_not_read).performClick();
        assertStarted(ScanActivity.class);
        View version = main.findViewById(R.id.tv_version_name);
        // Four taps on the version must start nothing. peekNextStartedActivity leaves the queue as
        // it is.
        for (int tap = 1; tap <= 4; tap++) {
            version.performClick();
        }
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The fifth tap opens feedback.
        version.performClick();
        assertStarted(FeedBackActivity.class);
    }

    private void assertStarted(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check the
        // started screens in the order they started.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the QR code that the dialog shows, once its image is there. */
    private static String qrText(FragmentManager fm, Class<? extends DialogFragment> type) throws Exception {
        // Dialogs are looked up by their simple class name, which serves as their tag.
        String tag = type.getSimpleName();
        // Waits until the dialog exists and its image has been set to a bitmap. Only then can
        // Probe.qrText decode it.
        settleUntil(() -> image(fm, tag) != null && image(fm, tag).getDrawable() instanceof BitmapDrawable);
        ImageView image = image(fm, tag);
        return Probe.qrText(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static ImageView image(FragmentManager fm, String tag) {
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        // Returns null while the fragment is missing or its dialog is not yet created, which is
        // what keeps qrText polling.
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(R.id.iv_content);
    }
}
