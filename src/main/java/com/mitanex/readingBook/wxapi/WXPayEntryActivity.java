/*
 * Receives the WeChat SDK's payment-result intent: onCreate passes it to IWXAPI.handleIntent,
 * whose response reaches onResp and is stored, and then finishes the activity at once. The stored
 * BaseResp is posted on the default EventBus only in onDestroy, and nothing is posted if no
 * response arrived.
 */
package com.mitanex.readingBook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitanex.readingBook.utils.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页（透明）：取出支付结果后立即关闭，
 * 关闭后（下面的支付页已重新 onStart 注册 EventBus）再把 BaseResp 发给支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private BaseResp mResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayUtils.WX_APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent matching the newest delivery before handling it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        mResp = resp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mResp != null) {
            EventBus.getDefault().post(mResp);
        }
    }
}
