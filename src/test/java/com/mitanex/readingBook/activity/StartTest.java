/*
 * Tests where SplashActivity leads at start-up with TestHost's default stubs. With no stored
 * licence it opens AdActivateActivity, whose QR code URL comes from the common config. With a
 * stored auth flag and licence it opens the main screen. A refused camera permission shows a
 * warning dialog whose button finishes the splash.
 */
package com.mitanex.readingBook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void splashLeadsToTheActivatePageTheCommonConfigNames() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to 5000 ms for the activate page to be started.
        AdActivateActivity next = TestHost.next(AdActivateActivity.class, 5000);
        assertTrue(next.getIntent().getStringExtra("mini_program_qrcode_url").endsWith("activate_qrcode.png"));
    }

    @Test
    public void splashWithAStoredLicenceGoesToTheMainScreen() {
        // Both values are stored before the splash is built, so it finds them when it starts.
        SharedPrefsUtil.setAppAuthFlag(RuntimeEnvironment.getApplication(), true);
        SharedPrefsUtil.setLicense(RuntimeEnvironment.getApplication(), "stored-licence");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.next(VTBRU3dActivity.class, 5000);
    }

    @Test
    public void refusedPermissionsShowTheWarningWhoseButtonFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calls the result handler directly with a refusal, as the system would after a permission
        // request.
        splash.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请确认权限是否全部打开", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's click handler run before the finishing state is checked.
        TestHost.settle(50);
        assertTrue(splash.isFinishing());
    }
}
