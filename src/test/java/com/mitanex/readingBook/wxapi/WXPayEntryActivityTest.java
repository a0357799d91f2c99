/*
 * Checks that a WeChat payment answer arriving at WXPayEntryActivity reaches the pay-order screen.
 * The order screen is opened and stopped, then the entry activity is created with a user-cancelled
 * PayResp. Once the order screen is back in front, its result dialog must show the failure with
 * the cancel reason.
 */
package com.mitanex.readingBook.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.activity.PayOrderActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.mitanex.readingBook.activity.PayOrderActivityTest.GOODS_ID;
import static com.mitanex.readingBook.activity.PayOrderActivityTest.resultDialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat app pay: WeChat's answer reaches the pay-order screen through WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** The intent WeChat sends back to the app's .wxapi.WXPayEntryActivity after a payment. */
    private static Intent weChatsAnswer(int errCode) {
        // The answer is built as WeChat sends it: the PayResp fields go into the extras through
        // toBundle, next to the _mmessage extras that carry the sender's package, content and SDK
        // version.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The content, version and sender passed to a.a are the same values put in their own
        // extras, so changing one means changing both places.
        String content = "weixin://sendresp", sender = "com.tencent.mm";
        int sdkVersion = 638058496;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", sender)
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, sender));
    }

    @Test
    public void weChatsAnswerIsHandedOnToThePayOrderScreen() {
        Intent order = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra(PayOrderActivity.INTENT_KEY_GOODSID, GOODS_ID);
        ActivityController<PayOrderActivity> payOrder = Robolectric.buildActivity(PayOrderActivity.class, order).setup();
        payOrder.pause().stop(); // WeChat is in front

        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                weChatsAnswer(PayResp.ErrCode.ERR_USER_CANCEL)).create();
        // The entry activity has already finished by the end of create; the later check shows the
        // answer still reached the stopped order screen.
        assertTrue(entry.get().isFinishing());
        payOrder.restart().resume(); // the pay-order screen is in front again
        entry.destroy();

        assertEquals("支付失败|用户取消", resultDialogText(payOrder.get(), 2000));
    }
}
