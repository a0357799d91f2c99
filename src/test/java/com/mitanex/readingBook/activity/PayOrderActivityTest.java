package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alipay.sdk.app.PayTask;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.fragment.dialog.PayTypeSelectDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay-order screen (order, Alipay app pay, WeChat app pay, scan-code choice). */
@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest {
    /** goods.id in stubs/server/data/config.json */
    public static final long GOODS_ID = 5000000001L;
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    /** the first of this test's requests to the cloud stand-in (it serves the whole run) */
    private int firstRequest;

    @Before
    public void setUp() {
        server = TestHost.setUp();
        firstRequest = server.requests().size();
    }

    private List<String> requests() {
        List<String> all = server.requests();
        return all.subList(firstRequest, all.size());
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 50) {
            TestHost.settle(50);
        }
        assertTrue("not reached in " + millis + " ms", condition.getAsBoolean());
    }

    /** The text of the pay result dialog the activity shows, waiting for it. */
    public static String resultDialogText(BasePayActivity activity, long millis) {
        waitFor(() -> dialog(activity, "PayResultDialogFragment") != null, millis);
        DialogFragment f = dialog(activity, "PayResultDialogFragment");
        return ((TextView) f.getDialog().findViewById(R.id.tv_title)).getText() + "|"
                + ((TextView) f.getDialog().findViewById(R.id.tv_content)).getText();
    }

    public static DialogFragment dialog(BasePayActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private PayOrderActivity open() {
        Intent intent = new Intent(app, PayOrderActivity.class).putExtra(PayOrderActivity.INTENT_KEY_GOODSID, GOODS_ID);
        PayOrderActivity activity = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        TextView money = activity.findViewById(R.id.tv_money);
        waitFor(() -> money.getText().length() > 0, 5000);
        return activity;
    }

    private String lastOrderId(String endpoint) {
        String last = null;
        for (String r : requests()) {
            if (r.contains("payment/" + endpoint + "?orderId=")) {
                last = r.substring(r.indexOf("orderId=") + 8);
            }
        }
        return last;
    }

    @Test
    public void theOrderIsCreatedAndAnAlipayPaymentEndsUnpaidInTheFailureDialog() {
        PayOrderActivity activity = open();
        assertEquals("99.0", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(requests().contains("POST /api-client/payment/createOrder?goodsId=" + GOODS_ID + "&goodsCount=1"));

        activity.findViewById(R.id.rl_alipay).performClick();
        activity.findViewById(R.id.tv_pay).performClick();
        assertEquals("支付失败|用户取消", resultDialogText(activity, 5000));
        assertTrue(activity.findViewById(R.id.tv_pay).isEnabled());
    }

    @Test
    public void weChatPayWithoutWeChatInstalledShowsItsToast() {
        PayOrderActivity activity = open();
        activity.findViewById(R.id.rl_wx).performClick();
        activity.findViewById(R.id.tv_pay).performClick();
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(lastOrderId("wxAppPay"));
    }

    @Test
    public void scanCodeLeadsThroughThePayTypeDialogToTheQrPayScreen() {
        PayOrderActivity activity = open();
        activity.findViewById(R.id.rl_scan_code).performClick();
        waitFor(() -> dialog(activity, PayTypeSelectDialogFragment.class.getSimpleName()) != null, 1000);
        DialogFragment choice = dialog(activity, PayTypeSelectDialogFragment.class.getSimpleName());

        choice.getDialog().findViewById(R.id.rl_alipay).performClick();
        Intent alipay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), alipay.getComponent().getClassName());
        assertEquals(4, alipay.getIntExtra(PayActivity.INTENT_KEY_CODE_TYPE, -1));
        assertEquals(99.0, alipay.getDoubleExtra(PayActivity.INTENT_KEY_PRICE, -1), 0);

        choice.getDialog().findViewById(R.id.rl_wx).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(3, wx.getIntExtra(PayActivity.INTENT_KEY_CODE_TYPE, -1));
        // WeChat's QR code is paid on an order of its own
        assertNotEquals(alipay.getStringExtra(PayActivity.INTENT_KEY_CLOUD_ORDER_ID),
                wx.getStringExtra(PayActivity.INTENT_KEY_CLOUD_ORDER_ID));
    }

    @Test
    public void withoutAGoodsIdNoOrderIsMade() {
        PayOrderActivity activity = Robolectric.buildActivity(PayOrderActivity.class).setup().get();
        assertEquals("支付失败|获取订单失败，请重试", resultDialogText(activity, 1000));
    }

    @Test
    public void aPaidAlipayOrderIsPolledUntilDeliveredAndReturnsToTheMainScreen() {
        PayOrderActivity activity = open();
        PayTask.answerNext("9000");
        activity.findViewById(R.id.rl_alipay).performClick();
        activity.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> lastOrderId("getOrderState") != null && dialog(activity, "LoadingFragment") != null, 5000);
        assertNull(shadowOf(app).peekNextStartedActivity());

        assertTrue(server.markPaid(lastOrderId("getOrderState")));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(VTBRU3dActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PayConstants.PAY_BACK_TO_PAY_SUCCESS, main.getIntExtra(BasePayActivity.INTENT_KEY_PAY_BACK, 0));
        assertTrue(activity.isFinishing());
    }
}
