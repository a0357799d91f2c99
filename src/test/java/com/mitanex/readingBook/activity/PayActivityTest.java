/*
 * Tests the QR-code payment page against orders created on the test server. It checks the QR
 * content for each payment kind, the ten-minute countdown and its expiry, and the move back to the
 * main screen once the server marks the order paid. It also covers how pay errors are shown or
 * passed on, and the loading dialog across a screen rotation. The countdown runs on RxJava's
 * computation scheduler, which is replaced by a TestScheduler so that time can be stepped exactly.
 * The goods id and the dialog and wait helpers are shared with PayOrderActivityTest.
 */
package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.mitanex.readingBook.Probe;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.constant.PayConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import cloudstub.CloudServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.mitanex.readingBook.activity.PayOrderActivityTest.GOODS_ID;
import static com.mitanex.readingBook.activity.PayOrderActivityTest.dialog;
import static com.mitanex.readingBook.activity.PayOrderActivityTest.resultDialogText;
import static com.mitanex.readingBook.activity.PayOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR-code payment, and the pay-back branches of BasePayActivity it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** the countdown's clock (RxJava's computation scheduler) */
    private final TestScheduler clock = new TestScheduler();
    private CloudServer server;

    @Before
    public void setUp() {
        server = TestHost.setUp();
        // The handler applies to every later request for the computation scheduler, so it is set
        // before any page is opened.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Passing null restores RxJava's default computation scheduler for the tests that follow.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private PreOrderInfoEntity newOrder() {
        // A one-element array lets the callback store the entity, since a local captured by the
        // anonymous class must be effectively final.
        PreOrderInfoEntity[] order = new PreOrderInfoEntity[1];
        VTBaseSDKManagerExt.getInstance().createOrder(GOODS_ID, new PreOrderCallback() {
            @Override
            public void onPreOrderSuccess(PreOrderInfoEntity entity) {
                order[0] = entity;
            }

            // A failure leaves order[0] null, so the wait below runs until its 5000 ms limit.
            @Override
            public void onPreOrderFailure(int code, String msg) {
            }
        });
        waitFor(() -> order[0] != null, 5000);
        return order[0];
    }

    /** PayActivity as PayOrderActivity starts it: code type 3 = WeChat, 4 = Alipay. */
    private PayActivity open(int codeType, String orderId, double price) {
        // The three extras are order id, price and code type; with price 99.0, tv_money shows
        // "99.0".
        Intent intent = new Intent(app, PayActivity.class).putExtra(PayActivity.INTENT_KEY_CODE_TYPE, codeType)
                .putExtra(PayActivity.INTENT_KEY_CLOUD_ORDER_ID, orderId).putExtra(PayActivity.INTENT_KEY_PRICE, price);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The drawable must already be a BitmapDrawable; callers wait for that before decoding.
        return Probe.qrText(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void theOrdersQrCodeShowsWithTheCountdownAndAPaidOrderReturnsToTheMainScreen() throws Exception {
        PreOrderInfoEntity order = newOrder();
        PayActivity activity = open(3, order.getOrderId(), order.getTotalAmount());
        ImageView code = activity.findViewById(R.id.iv_code);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable, 5000);
        // The WeChat QR content is the order id appended to the bizpayurl prefix.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + order.getOrderId(), decodeQr(code));
        assertEquals("99.0", text(activity, R.id.tv_money));
        assertEquals("请使用微信扫一扫", text(activity, R.id.tv_pay_type));
        // The countdown starts at ten minutes and is written with a full-width colon.
        assertEquals("10：00", text(activity, R.id.tv_time));
        // One step of the clock gives one tick: "10：00" becomes "09：59".
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestHost.settle(50);
        assertEquals("09：59", text(activity, R.id.tv_time));

        // polling: the order stays unpaid
        waitFor(() -> dialog(activity, "LoadingFragment") != null, 5000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(activity.isFinishing());

        // markPaid must find the order for the next poll to see it as paid.
        assertTrue(server.markPaid(order.getOrderId()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(VTBRU3dActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told that payment succeeded through the pay-back extra.
        assertEquals(PayConstants.PAY_BACK_TO_PAY_SUCCESS, main.getIntExtra(BasePayActivity.INTENT_KEY_PAY_BACK, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAlipayCodeShowsTheAlipayQrContent() throws Exception {
        PreOrderInfoEntity order = newOrder();
        PayActivity activity = open(4, order.getOrderId(), order.getTotalAmount());
        ImageView code = activity.findViewById(R.id.iv_code);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable, 5000);
        // The Alipay content carries the amount with two decimals ("99.00"), while the money text
        // shows "99.0".
        assertEquals("cloudstub://alipay/qr?orderId=" + order.getOrderId() + "&amount=99.00", decodeQr(code));
        assertEquals("请使用支付宝扫一扫", text(activity, R.id.tv_pay_type));
    }

    @Test
    public void theCodeExpiresAfterTenMinutesAndTheScreenCloses() {
        PreOrderInfoEntity order = newOrder();
        PayActivity activity = open(3, order.getOrderId(), order.getTotalAmount());
        waitFor(() -> text(activity, R.id.tv_time).equals("10：00"), 5000);
        // Stepping 599 of the 600 seconds leaves one second, so the screen is still open.
        clock.advanceTimeBy(599, TimeUnit.SECONDS);
        TestHost.settle(50);
        assertEquals("00：01", text(activity, R.id.tv_time));
        assertFalse(activity.isFinishing());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestHost.settle(50);
        // At expiry the text switches to a plain "0:00" with an ASCII colon and the screen closes.
        assertEquals("0:00", text(activity, R.id.tv_time));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payErrorsShowTheirMessageOrLogOut() {
        // the cloud's order errors: their Chinese message in the failure dialog, whose OK closes it
        PayActivity activity = open(3, "no-such-order", 99.0);
        // An unknown order id makes the server answer with an order error, shown in the result
        // dialog within 5000 ms.
        assertEquals("支付失败|订单不存在 ", resultDialogText(activity, 5000));
        dialog(activity, "PayResultDialogFragment").getDialog().findViewById(R.id.tv_ok).performClick();
        TestHost.settle(50);
        assertNull(dialog(activity, "PayResultDialogFragment"));

        // an abnormal order is left to the caller; other codes are network errors
        assertFalse(activity.handlePayError(30001, "abnormal"));
        assertNull(dialog(activity, "PayResultDialogFragment"));
        // Code -1 is handled (returns true) and shown as a network error, with no page started.
        assertTrue(activity.handlePayError(-1, "io"));
        assertEquals("支付失败|网络错误", resultDialogText(activity, 1000));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // logged in on another device: back to the main screen, which logs out
        assertTrue(activity.handlePayError(PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN, "other device"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(VTBRU3dActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PayConstants.PAY_BACK_TO_LOGINOUT, main.getIntExtra(BasePayActivity.INTENT_KEY_PAY_BACK, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoadingDialogRestoredAfterTheScreenTurnsIsTheOneThatIsDismissed() {
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class).setup();
        pay.get().showLoading();
        // recreate() destroys the page and builds a new one, as a rotation does; the loading
        // fragment is restored with it.
        PayActivity turned = pay.recreate().get();
        assertNotNull(dialog(turned, "LoadingFragment"));
        // Showing again on the recreated page, then dismissing once, must leave no loading dialog,
        // so the restored fragment is the one that gets dismissed.
        turned.showLoading();
        turned.dismissLoading();
        assertNull(dialog(turned, "LoadingFragment"));

        // Lets the dismissal finish before the second round.
        TestHost.settle(50);
        turned.showLoading();
        // Here the recreation happens after a fresh show, and a single dismiss must still remove
        // the restored dialog.
        turned = pay.recreate().get();
        assertNotNull(dialog(turned, "LoadingFragment"));
        turned.dismissLoading();
        assertNull(dialog(turned, "LoadingFragment"));
    }
}
