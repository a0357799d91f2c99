/*
 * Runs a checkout screen that reads a goods id from the launching intent, creates an order for it
 * through the SDK and shows the order total. The user either picks WeChat or Alipay app payment,
 * which shows the pay button, or opens a QR-code dialog whose callbacks start PayActivity with an
 * order id and price. App payment asks the SDK for payment parameters for the stored order and
 * hands them to PayUtils. Alipay reports back through a listener, and WeChat outcomes are handled
 * when a BaseResp event is received. After a successful payment, the inherited interval mechanism
 * polls the order state through handleIntervalEvent until it reaches a final status. The pay
 * button is disabled on click and re-enabled by the payment callbacks and by onResume.
 */
package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.entity.PayResult;
import com.mitanex.readingBook.fragment.dialog.PayTypeSelectDialogFragment;
import com.mitanex.readingBook.utils.AntiShakeUtils;
import com.mitanex.readingBook.utils.AppInstalledUtils;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.PayUtils;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayOrderActivity extends BasePayActivity
        implements View.OnClickListener, PayTypeSelectDialogFragment.IPaySelectListener {
    /**
     * Intent extra holding the goods id. If it is absent, goodsId becomes -1, and no order is
     * created from it.
     */
    public static final String INTENT_KEY_GOODSID = "INTENT_KEY_GOODSID";
    public static final String TAG = PayOrderActivity.class.getSimpleName();
    public final static String MONEY_UNIT = "¥";
    /**
     * mPreOrderInfoEntity comes from addOrderInfo and serves app payment, the Alipay QR code and
     * status polling. mWxPreOrderInfoEntity is a separate order created each time the WeChat QR
     * option is chosen.
     */
    private PreOrderInfoEntity mPreOrderInfoEntity, mWxPreOrderInfoEntity;
    private ImageView ivBack, ivScancodeBg, ivWxBg,
            ivAlipayBg;
    private PayTypeSelectDialogFragment mPayTypeSelectDialogFragment;
    private TextView tvTip, tvMoney,
              tvPay;
    private RelativeLayout rlAlipay, rlWX, rlScanCode;
    private long goodsId;
    // 1 = WeChat app pay, 2 = Alipay app pay
    private int payType;
    /**
     * Time of the latest status request, or of the payment success that started polling.
     * handleIntervalEvent measures the gap from it.
     */
    private long startReqTime;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means BaseResp events reach onMessageEvent
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // init must run before addOrderInfo because it fills in the goodsId that addOrderInfo
        // checks.
        init();
        addOrderInfo();
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.5f).statusBarColor("#ffffd800").init();

        ivBack = findViewById(R.id.iv_back);
        tvTip = findViewById(R.id.tv_tip);
        tvMoney = findViewById(R.id.tv_money);
        rlAlipay = findViewById(R.id.rl_alipay);
        rlWX = findViewById(R.id.rl_wx);
        rlScanCode = findViewById(R.id.rl_scan_code);
        ivWxBg = findViewById(R.id.iv_wx_bg);
        ivAlipayBg = findViewById(R.id.iv_alipay_bg);
        ivScancodeBg = findViewById(R.id.iv_scan_code_bg);
        tvPay = findViewById(R.id.tv_pay);

        // Starts with no method selected and the pay button hidden, so nothing can be paid until a
        // method is tapped.
        ivWxBg.setImageResource(R.mipmap.ic_pay_normal);
        ivAlipayBg.setImageResource(R.mipmap.ic_pay_normal);
        rlScanCode.setSelected(false);
        tvPay.setVisibility(View.GONE);

        rlAlipay.setOnClickListener(this);
        rlWX.setOnClickListener(this);
        rlScanCode.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void init() {
        ImmersionBar.with(this).init();
        if (getIntent() != null) {
            goodsId = getIntent().getLongExtra(INTENT_KEY_GOODSID, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the pay button, which is disabled on click, when the user comes back from a
        // payment app.
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseResp event) {
        if (event != null) {
            LogUtils.e(TAG, event.errCode + "\t" + event.errStr);
            // errCode 0 means success and starts status polling; any other code goes to
            // payFailure.
            if (event.errCode == 0) {
                paySuccess();
            } else {
                payFailure(event.errCode);
            }
        }
    }

    private void paySuccess() {
        showLoading();
        // Sets the baseline for the first gap check in handleIntervalEvent.
        startReqTime = System.currentTimeMillis();
        if (mPreOrderInfoEntity != null) {
            // Polls every 2 seconds, but only when an order exists. Without one, the loading
            // indicator is shown and no polling starts.
            setIntervalTime(2000);
            startIntervalReq();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPayTypeSelectDialogFragment != null) mPayTypeSelectDialogFragment.dismiss();
    }

    private void payFailure(int errCode) {
        // -2 is shown as a user cancel with its own message; every other code shows the default
        // failure.
        if (errCode == -2) {
            showResult(false, "用户取消");
        } else {
            showResult(false, null);
        }
    }

    private void payResultSuccess() {
        showResult(true, null);
    }

    private void addOrderInfo() {
        // With the default id -1, no request is made and the failure result is shown at once.
        if (goodsId != -1) {
            VTBaseSDKManagerExt.getInstance().createOrder(goodsId, new PreOrderCallback() {
                @Override
                public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity) {
                    if (preOrderInfoEntity != null) {
                        mPreOrderInfoEntity = preOrderInfoEntity;
                        setMoney(mPreOrderInfoEntity.getTotalAmount());
                    }
                }

                @Override
                public void onPreOrderFailure(int errCode, String errMsg) {
                    handlePayError(errCode, errMsg);
                }
            });
        } else {
            showResult(false, "获取订单失败，请重试");
        }
    }

    private void setMoney(double price) {
        // Concatenation uses Java's double formatting, so 12.5 shows "12.5" and 10 shows "10.0".
        // MONEY_UNIT is not added here.
        tvMoney.setText(price + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_alipay:
                // AntiShakeUtils.isInvalidClick filters out repeated taps, so each branch acts
                // only on accepted clicks.
                if (!AntiShakeUtils.isInvalidClick(v)) {
                    payModeAllNormal();
                    ivAlipayBg.setImageResource(R.mipmap.ic_select);
                    payType = 2;
                    tvPay.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_scan_code:
                if (!AntiShakeUtils.isInvalidClick(v)) {
                    payModeAllNormal();
                    // The QR route has no pay button; payment continues through the dialog's
                    // onPayWXCode and onPayAlipayCode callbacks.
                    tvPay.setVisibility(View.GONE);
                    toScanCode();
                }
                break;
            case R.id.rl_wx:
                if (!AntiShakeUtils.isInvalidClick(v)) {
                    payModeAllNormal();
                    ivWxBg.setImageResource(R.mipmap.ic_select);
                    payType = 1;
                    tvPay.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_pay:
                if (!AntiShakeUtils.isInvalidClick(v)) {
                    // Disabling prevents a second submit while a request is in flight.
                    tvPay.setEnabled(false);
                    pay();
                }
                break;
        }
    }

    /**
     * Resets both method icons so that only the newly tapped one shows as selected.
     */
    private void payModeAllNormal() {
        if (ivWxBg != null)
            ivWxBg.setImageResource(R.mipmap.ic_pay_normal);
        if (ivAlipayBg != null)
            ivAlipayBg.setImageResource(R.mipmap.ic_pay_normal);
    }

    private void toScanCode() {
        // Reuses the cached dialog. Otherwise it tries the fragment manager by tag, and only a
        // newly constructed dialog gets this activity set as its listener.
        if (mPayTypeSelectDialogFragment == null) {
            mPayTypeSelectDialogFragment = (PayTypeSelectDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("PayResultDialogFragment");
            if (mPayTypeSelectDialogFragment == null) {
                mPayTypeSelectDialogFragment = new PayTypeSelectDialogFragment();
                mPayTypeSelectDialogFragment.setPaySelectListener(this);
            }
        }
        // Skipping show when the dialog is already added avoids adding the same fragment twice.
        if (!mPayTypeSelectDialogFragment.isAdded()) {
            mPayTypeSelectDialogFragment.show(getSupportFragmentManager(),
                    PayTypeSelectDialogFragment.class.getSimpleName());
        }
    }

    private void pay() {
        AutoSize.cancelAdapt(this);
        // If no method is selected or no order exists, nothing is requested.
        if (payType == 2) {
            if (mPreOrderInfoEntity != null)
                aliPay(mPreOrderInfoEntity.getOrderId());
        } else if (payType == 1) {
            if (mPreOrderInfoEntity != null)
                wxPay(mPreOrderInfoEntity.getOrderId());
        }
    }

    private void aliPay(String orderId) {
        // The SDK returns an entity carrying the Alipay payload, which PayUtils uses to launch the
        // payment.
        VTBaseSDKManagerExt.getInstance().aliAppPay(orderId, new PreOrderCallback() {
            @Override
            public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity) {
                if (preOrderInfoEntity != null) {
                    PayUtils.getInstance().payAliPay(preOrderInfoEntity.getAliPayBack(), PayOrderActivity.this, new PayUtils.IPayListener() {
                        @Override
                        public void paySuccess(PayResult payResult) {
                            LogUtils.e(TAG, payResult.getMemo());
                            // Qualified with PayOrderActivity.this because the listener's own
                            // paySuccess method shadows the activity's.
                            PayOrderActivity.this.paySuccess();
                            tvPay.setEnabled(true);
                        }

                        @Override
                        public void payFailure(PayResult payResult) {
                            if (payResult != null)
                                showResult(false, payResult.getMemo());
                            else
                                showResult(false, null);
                            tvPay.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onPreOrderFailure(int errCode, String errMsg) {
                handlePayError(errCode, errMsg);
                tvPay.setEnabled(true);
            }
        });
    }

    private void wxPay(String orderId) {
        // Without WeChat installed, no request is sent; a toast is shown and the button is
        // re-enabled.
        if (AppInstalledUtils.isWeixinAvilible(PayOrderActivity.this)) {
            VTBaseSDKManagerExt.getInstance().weChatAppPay(orderId, new PreOrderCallback() {
                @Override
                public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity) {
                    // Only the launch happens here; the outcome is handled later in
                    // onMessageEvent.
                    if (preOrderInfoEntity != null && preOrderInfoEntity.getWeChatPayBack() != null)
                        PayUtils.getInstance().wxPay(PayOrderActivity.this, preOrderInfoEntity.getWeChatPayBack());
                    tvPay.setEnabled(true);
                }

                @Override
                public void onPreOrderFailure(int errCode, String errMsg) {
                    handlePayError(errCode, errMsg);
                    tvPay.setEnabled(true);
                }
            });
        } else {
            Toast.makeText(PayOrderActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
            tvPay.setEnabled(true);
        }
    }

    @Override
    public void onPayWXCode() {
        // Disables the dialog's options while a fresh order is being created, and every branch
        // below re-enables them.
        setPayEnable(false);
        if (goodsId != -1) {
            // Creates a new order for the WeChat QR code and keeps the main order in
            // mPreOrderInfoEntity untouched.
            VTBaseSDKManagerExt.getInstance().createOrder(goodsId, new PreOrderCallback() {
                @Override
                public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity) {
                    if (preOrderInfoEntity != null) {
                        mWxPreOrderInfoEntity = preOrderInfoEntity;
                        onPayCode(3);
                    }
                    setPayEnable(true);
                }

                @Override
                public void onPreOrderFailure(int errCode, String errMsg) {
                    handlePayError(errCode, errMsg);
                    setPayEnable(true);
                }
            });
        } else {
            showResult(false, "获取订单失败，请重试");
            setPayEnable(true);
        }
    }

    @Override
    public void onPayAlipayCode() {
        setPayEnable(false);
        // The Alipay QR code reuses the order created in addOrderInfo, so no new request is made.
        onPayCode(4);
    }

    public void setPayEnable(boolean state) {
        if (mPayTypeSelectDialogFragment != null) {
            mPayTypeSelectDialogFragment.setEnable(state);
        }
    }

    // codeType: 3 = WeChat QR code, 4 = Alipay QR code
    private void onPayCode(int codeType) {
        // Each code type uses its own order. If that order is null, nothing is started, but the
        // dialog is still re-enabled.
        if (mPreOrderInfoEntity != null && codeType == 4) {
            startActivity(new Intent(PayOrderActivity.this, PayActivity.class)
                    .putExtra("INTENT_KEY_CODE_TYPE", codeType)
                    .putExtra("INTENT_KEY_CLOUD_ORDER_ID", mPreOrderInfoEntity.getOrderId())
                    .putExtra("INTENT_KEY_PRICE", mPreOrderInfoEntity.getTotalAmount()));
        }
        if (mWxPreOrderInfoEntity != null && codeType == 3) {
            startActivity(new Intent(PayOrderActivity.this, PayActivity.class)
                    .putExtra("INTENT_KEY_CODE_TYPE", codeType)
                    .putExtra("INTENT_KEY_CLOUD_ORDER_ID", mWxPreOrderInfoEntity.getOrderId())
                    .putExtra("INTENT_KEY_PRICE", mWxPreOrderInfoEntity.getTotalAmount()));
        }
        setPayEnable(true);
    }

    @Override
    void handleIntervalEvent() {
        LogUtils.d(TAG, "");
        // poll less often once the previous request is more than a minute old
        if (System.currentTimeMillis() - startReqTime > 60 * 1000)
            setIntervalTime(5000);
        // startReqTime is reset on every tick, so the 5-second period is chosen only when two
        // ticks are more than 60000 ms apart. Ticks 2000 ms apart keep the 2-second period.
        startReqTime = System.currentTimeMillis();
        if (mPreOrderInfoEntity != null)
            VTBaseSDKManagerExt.getInstance().getOrderState(mPreOrderInfoEntity.getOrderId(), new OrderStateCallback() {
                @Override
                public void onGetOrderStateSuccess(PayOrderStatusEntity payOrderStatusEntity) {
                    if (payOrderStatusEntity != null) {
                        String result = payOrderStatusEntity.getResult();
                        // Upper-casing makes the status comparison case-insensitive, so "deliver"
                        // also matches.
                        result = result.toUpperCase();
                        // DELIVER stops polling and shows success. NO_SHIPPED keeps polling with
                        // the loader shown. PAYMENT_TIMEOUT and any other value stop polling and
                        // show failure.
                        if ("DELIVER".equals(result)) {
                            clearHandlerEvent();
                            dismissLoading();
                            payResultSuccess();
                        } else if ("NO_SHIPPED".equals(result)) {
                            showLoading();
                        } else if ("PAYMENT_TIMEOUT".equals(result)) {
                            clearHandlerEvent();
                            dismissLoading();
                            showResult(false, null);
                        } else {
                            clearHandlerEvent();
                            dismissLoading();
                            showResult(false, null);
                        }
                    }
                }

                @Override
                public void onGetOrderStateFail(int errCode, String errMsg) {
                    // Polling stops only when handlePayError returns true; otherwise the next tick
                    // queries again.
                    if (handlePayError(errCode, errMsg)) {
                        dismissLoading();
                        clearHandlerEvent();
                    }
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
