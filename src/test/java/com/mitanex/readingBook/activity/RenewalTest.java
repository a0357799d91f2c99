/*
 * Robolectric tests of how the main screen handles an expired activation and the pay screen's
 * answers. The first test reports an init failure with code 311 and waits until the stub
 * CloudServer from TestHost.setUp logs a licence or QR info request. It then calls the activity's
 * ExpiredCallback directly and checks the ExpiredDialog's texts and both buttons. The second test
 * sends two pay-back intents through newIntent and checks that only PAY_BACK_TO_LOGINOUT adds the
 * logout dialog fragment, without ending the process.
 */
package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravaren.basesdk.service.paycloud.callback.ExpiredCallback;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.fragment.dialog.ExpiredDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Constructor;

import cloudstub.CloudServer;

import static com.mitanex.readingBook.activity.PayOrderActivityTest.GOODS_ID;
import static com.mitanex.readingBook.activity.PayOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expiry and renewal on the main screen, which begins behind the licence here. */
@RunWith(RobolectricTestRunner.class)
public class RenewalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() {
        // The returned server keeps the request log that licenceInfoRequests reads, so every test
        // uses the server from its own setUp run.
        server = TestHost.setUp();
    }

    private long licenceInfoRequests() {
        // Counts logged requests that name either info path. Callers compare this with a count
        // taken earlier, so requests made while the screen was set up are left out of the
        // comparison.
        return server.requests().stream().filter(r -> r.contains("app/getAppLicenseInfo") || r.contains("app/getQrCodeInfo")).count();
    }

    /** The activity's answer to the activation info (app/getAppLicenseInfo), which the licence server refuses here. */
    private static ExpiredCallback activationInfoCallback(BRMainU3dActivity activity) throws Exception {
        // Tries BRMainU3dActivity$1, $2 and so on in turn, and builds the first class that
        // implements ExpiredCallback. The loop has no upper bound, so if no such class exists,
        // Class.forName throws ClassNotFoundException once n passes the last class.
        for (int n = 1; ; n++) {
            Class<?> c = Class.forName(BRMainU3dActivity.class.getName() + "$" + n);
            if (ExpiredCallback.class.isAssignableFrom(c)) {
                // newInstance receives only the activity, so this works only for a constructor
                // whose single parameter is the enclosing instance.
                Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                return (ExpiredCallback) k.newInstance(activity);
            }
        }
    }

    /**
     * A missing id makes findViewById return null, and the cast then fails with a
     * NullPointerException instead of an assertion error.
     */
    private static String text(ExpiredDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theExpiredDialogShowsTheGoodsAndRenewsOrEndsTheApp() throws Exception {
        VTBRU3dActivity main = Robolectric.buildActivity(VTBRU3dActivity.class).setup().get();
        // The count is taken after setup, so only requests caused by onInitFail can raise it.
        long before = licenceInfoRequests();
        // what the SDK's login answers for an expired activation code; the app asks for the goods and the activation info
        main.onInitFail(311, "activation code expired");
        // Waits up to 5000 ms until at least one new info request is logged.
        waitFor(() -> licenceInfoRequests() > before, 5000);
        TestHost.settle(100);
        // Answers with an expiry date, as if the licence server had replied. The settle that
        // follows lets the dialog appear before ShadowDialog is read.
        activationInfoCallback(main).onExpiredCallback("2020-01-01 00:00:00", 0);
        TestHost.settle(100);

        ExpiredDialog dialog = (ExpiredDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的激活码已经到期了~", text(dialog, R.id.tv_title));
        assertEquals("授权续费一年\n\n续费后可继续使用绘本伴读 365 天。", text(dialog, R.id.tv_content).trim());
        assertEquals("退出App", text(dialog, R.id.tv_cancel));

        // Default -1 makes a missing goods extra fail the equality check rather than match by
        // chance.
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(GOODS_ID, pay.getLongExtra(PayOrderActivity.INTENT_KEY_GOODSID, -1));

        // ShadowProcess only records the kill, so the test can go on to check that the activity is
        // finishing.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyAPayBackToLogoutLogsOutOnTheMainScreen() {
        ActivityController<VTBRU3dActivity> main = Robolectric.buildActivity(VTBRU3dActivity.class).setup();
        // The same Intent is reused. The second putExtra replaces the value under the same key, so
        // the second newIntent carries only PAY_BACK_TO_LOGINOUT.
        Intent payBack = new Intent(app, VTBRU3dActivity.class);
        main.newIntent(payBack.putExtra(BasePayActivity.INTENT_KEY_PAY_BACK, PayConstants.PAY_BACK_TO_PAY_SUCCESS));
        TestHost.settle(100);
        // A successful payment answer must add no logout fragment.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("DeviceLogoutDialogFragment"));

        main.newIntent(payBack.putExtra(BasePayActivity.INTENT_KEY_PAY_BACK, PayConstants.PAY_BACK_TO_LOGINOUT));
        TestHost.settle(100);
        Fragment logout = main.get().getSupportFragmentManager().findFragmentByTag("DeviceLogoutDialogFragment");
        // Checks for null first, so a missing fragment fails this assertion instead of throwing.
        assertTrue(logout != null && logout.isAdded());
        // Logging out leaves the process running, unlike the exit button in the expiry dialog.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
