/*
 * Shows a scan-to-pay page for a cloud order and closes it when payment ends or time runs out.
 * Order matters in onCreate: init reads the price, pay type and order id from the Intent and
 * starts the SDK request for a WeChat or Alipay code, then initView binds the views. When the code
 * string arrives it is encoded to a QR bitmap on a background thread, and order-state polling and
 * a ten-minute countdown start together. The overridden handleIntervalEvent hook and the pay
 * button's completedPay both query the order state, and they share isCompletedPay so that a
 * delivered order skips further queries.
 */
package com.mitanex.readingBook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.AntiShakeUtils;
import com.mitanex.readingBook.view.zxing.QRCodeEncoder;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PayActivity extends BasePayActivity {

    /**
     * Intent extra keys that the launching screen must fill; price and code type fall back to -1
     * when absent.
     */
    public static final String INTENT_KEY_PRICE = "INTENT_KEY_PRICE";
    public static final String INTENT_KEY_CODE_TYPE = "INTENT_KEY_CODE_TYPE";
    public static final String INTENT_KEY_CLOUD_ORDER_ID = "INTENT_KEY_CLOUD_ORDER_ID";
    private double money;
    /**
     * 3 selects the WeChat code and 4 the Alipay code; any other value requests no code, yet the
     * page still shows the WeChat prompt.
     */
    private int payType;
    private String orderId;
    /**
     * Set once the order reports DELIVER; after that, completedPay shows success without calling
     * the SDK.
     */
    private boolean isCompletedPay;

    // 上次请求支付状态的时间
    private long startReqTime;

    private TextView tvMoney;
    private TextView tvPayType;
    private ImageView ivCode;
    private TextView tvPay;

    private TextView tvTime;
    private Disposable countDownDisposable;
    /**
     * Last string encoded into the QR bitmap, compared in setCodeBitmap so the same content is not
     * encoded twice.
     */
    private String codeContent;

    private ImageView ivPay;

    /**
     * Kept so onDestroy can dispose the encoding stream if the page closes mid-encode.
     */
    private Disposable codeBitmapDiaposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {

        if (getIntent() != null) {
            // Missing extras leave money at -1, which setMoney then displays as "-1.0".
            money = getIntent().getDoubleExtra(INTENT_KEY_PRICE, -1);
            payType = getIntent().getIntExtra(INTENT_KEY_CODE_TYPE, -1);
            orderId = getIntent().getStringExtra(INTENT_KEY_CLOUD_ORDER_ID);
        }

        // Runs before initView, so ivCode may still be null when the SDK answers; setCodeBitmap
        // checks for that.
        getPayCodeInfo();
    }

    private void initView() {

        //fitsSystemWindows 撑起空间显示状态栏
        ImmersionBar.with(this).fitsSystemWindows(true).fullScreen(true).statusBarDarkFont(true, 0.5f).statusBarColor("#ffffd800").init();

        tvMoney = findViewById(R.id.tv_money);
        ivCode = findViewById(R.id.iv_code);
        tvPay = findViewById(R.id.tv_pay);
        tvPayType = findViewById(R.id.tv_pay_type);
        ivPay = findViewById(R.id.iv_pay);

        // Only 4 gets the Alipay prompt and icon; every other type, including the -1 default, gets
        // the WeChat ones.
        if (payType == 4) {
            tvPayType.setText("请使用支付宝扫一扫");
            ivPay.setImageResource(R.mipmap.ic_alipay);
        }else {
            tvPayType.setText("请使用微信扫一扫");
            ivPay.setImageResource(R.mipmap.ic_wx);
        }

        tvPay.setOnClickListener(v -> {
            // Clicks that AntiShakeUtils rejects are dropped, so rapid taps do not start parallel
            // order-state queries.
            if (!AntiShakeUtils.isInvalidClick(v)) {
                completedPay();
            }
        });

        tvTime = findViewById(R.id.tv_time);

        setMoney(money);

    }

    private void getPayCodeInfo() {

        // 根据购买类型请求二维码信息
        switch (payType) {
            case 3://微信
                payCodeWx();
                break;
            case 4://支付宝
                payCodeAliPay();
                break;
        }
    }

    private void setMoney(double money) {
        // Appending to an empty string turns the double into text, e.g. 9.9 becomes "9.9" and 10
        // becomes "10.0".
        tvMoney.setText(money + "");
    }

    /**
     * 微信码支付
     */
    private void payCodeWx() {
        // 获取微信支付二维码
        VTBaseSDKManagerExt.getInstance().weChatCodePay(orderId, new PayCodeOrderInfoCallback() {
            @Override
            public void onPayCodeOrderInfoSuccess(PayCodeOrderInfoEntity infoEntity) {
                // Both the entity and its WeChat payload must be present; otherwise no code is
                // drawn and neither polling nor the countdown starts.
                if (null != infoEntity && null != infoEntity.getWeChatPayBack()) {
                    initPayCode(infoEntity.getWeChatPayBack().getCode_url());
                }
            }

            @Override
            public void onPayCodeOrderInfoFail(int i, String s) {
                handlePayError(i, s);
            }
        });
    }


    /**
     * 支付宝码支付
     */
    private void payCodeAliPay() {
        // 获取支付宝码支付信息
        VTBaseSDKManagerExt.getInstance().aliCodePay(orderId, new PreOrderCallback() {
            @Override
            public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity) {
                // Unlike the WeChat path, the Alipay string is passed on even if null;
                // setCodeBitmap then encodes the fallback text "invalid url".
                if (null != preOrderInfoEntity ) {
                    initPayCode(preOrderInfoEntity.getAliPayBack());
                }
            }

            @Override
            public void onPreOrderFailure(int i, String s) {
                handlePayError(i, s);
            }
        });
    }

    /**
     * 初始化支付码
     *
     * @param codeUrl 支付码链接
     */
    private void initPayCode(String codeUrl) {
        setCodeBitmap(codeUrl);
    }

    /**
     * 设置支付二维码
     */
    private void setCodeBitmap(String content) {

        // Without the image view there is nowhere to draw, so the method returns before polling
        // and the countdown are started.
        if (ivCode == null) return;

        codeBitmapDiaposable = Observable.create((ObservableOnSubscribe<String>) emitter -> emitter.onNext(content))
                .subscribeOn(Schedulers.newThread())
                .map(codeContent -> {
                    if (null == codeContent) {
                        codeContent = "invalid url";
                    }
                    // 防止频繁更新
                    if (!codeContent.equals(this.codeContent)) {
                        this.codeContent = codeContent;
                        // The bitmap is sized to the view's current width, read from the worker
                        // thread.
                        return QRCodeEncoder.syncEncodeQRCode(codeContent, ivCode.getWidth());
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // A null bitmap from the encoder produces an invalid-code result, but the
                    // steps below still run.
                    if (null != bitmap) {
                        ivCode.setImageBitmap(bitmap);
                    } else {
                      showResult(false, "无效的二维码");
                    }

                    // 开始轮询查询支付结果
                    startIntervalReq();
                    // 开始倒计时
                    countDown();

                });
    }


    /**
     * 完成支付
     */
    private void completedPay() {

        // Called again from the success callbacks after the flag is set, so a DELIVER result ends
        // here with a success result.
        if (isCompletedPay) {
            showResult(true,null);
        } else {

            if (!TextUtils.isEmpty(orderId)) {
                VTBaseSDKManagerExt.getInstance().getOrderState(orderId, new OrderStateCallback() {
                    @Override
                    public void onGetOrderStateSuccess(PayOrderStatusEntity payOrderStatusEntity) {
                        if (null != payOrderStatusEntity) {
                            String result = payOrderStatusEntity.getResult().toUpperCase();
                            if ("DELIVER".equals(result)) {
                                clearHandlerEvent();
                                dismissLoading();
                                isCompletedPay = true;
                                completedPay();
                            } else if ("NO_SHIPPED".equals(result)) {
                                // NO_SHIPPED from a manual tap only shows loading; the polling
                                // hook keeps checking.
                                showLoading();
                            }else if ("PAYMENT_TIMEOUT".equals(result)){
                                clearHandlerEvent();
                                dismissLoading();
                                showResult(false,null);
                            } else {
                                clearHandlerEvent();
                                dismissLoading();
                                showResult(false,null);
                            }
                        }
                    }

                    @Override
                    public void onGetOrderStateFail(int i, String s) {
                        // handlePayError's return value decides the outcome: false means keep
                        // waiting with the loading indicator, true stops the timed events and
                        // hides it.
                        if (!handlePayError(i,s)) {
                            showLoading();
                        } else {
                            clearHandlerEvent();
                            dismissLoading();
                        }
                    }
                });
            }
        }
    }

    @Override
    void handleIntervalEvent() {

        // 距上次请求超过一分钟时，轮询间隔改为 5 秒
        if (System.currentTimeMillis() - startReqTime > 1000 * 60) {
            setIntervalTime(5000);
        }

        // Updated before the request is sent, so the gap measures time between polls, not response
        // time.
        startReqTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(orderId)) {
            VTBaseSDKManagerExt.getInstance().getOrderState(orderId, new OrderStateCallback() {
                @Override
                public void onGetOrderStateSuccess(PayOrderStatusEntity payOrderStatusEntity) {
                    if (null != payOrderStatusEntity) {
                        String result = payOrderStatusEntity.getResult().toUpperCase();
                        if ("DELIVER".equals(result)) {
                            clearHandlerEvent();
                            dismissLoading();
                            isCompletedPay = true;
                            completedPay();
                        } else if ("NO_SHIPPED".equals(result)) {
                            // Re-queries through completedPay, which shows the loading indicator
                            // while the order is paid but not yet delivered.
                            completedPay();
                        }else if ("PAYMENT_TIMEOUT".equals(result)){
                            clearHandlerEvent();
                            dismissLoading();
                            showResult(false,null);
                        } else {
                            clearHandlerEvent();
                            dismissLoading();
                            showResult(false,null);
                        }
                    }
                }

                @Override
                public void onGetOrderStateFail(int i, String s) {
                    // Failures that handlePayError returns false for are ignored here, and the
                    // next poll tries again.
                    if (handlePayError(i,s)) {
                        clearHandlerEvent();
                        dismissLoading();
                    }
                }
            });
        }
    }

    /**
     * 返回 按钮回调
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /*--------------- 倒计时  start ---------------*/

    /**
     * 支付倒计时，结束后关闭页面
     */
    private void countDown() {

        // Emits 0 through 600 once per second (take 601), mapped to 600 down to 0, so the page
        // counts ten minutes and finishes on completion.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 * 10 + 1)
                .map(time -> 60 * 10 - time)
                .subscribeOn(Schedulers.computation())
                .doOnSubscribe(disposable -> {
                    // The Disposable is captured here because the Observer's own onSubscribe is
                    // left empty; onDestroy uses this field to stop the timer.
                    countDownDisposable = disposable;
                    tvTime.setText(getCountDownTime(60 * 10));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@androidx.annotation.NonNull Long aLong) {

                        // Ticks are skipped while canUpdateUi is false, but the count keeps
                        // running and onComplete still finishes the page.
                        if (null != tvTime && canUpdateUi()) {
                            String countDown = getCountDownTime(aLong);
                            tvTime.setText(countDown);
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (null != tvTime) {
                            tvTime.setText("0:00");
                        }
                        finish();
                    }
                });

    }

    /**
     * Formats seconds as two-digit minutes and two-digit seconds, e.g. 125 gives ti 2 and seco 5,
     * so "02：05", and 600 gives "10：00".
     */
    private String getCountDownTime(long time) {
        String min;
        int ti = (int) (time / 60);
        int seco = (int) (time % 60);
        if (ti < 10) {
            min = 0 + "" + ti;
        } else min = "" + ti;
        if (seco < 10) {
            min += "：0" + seco;
        } else min += "：" + seco;
        return min;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both streams are disposed so no timer tick or encoded bitmap reaches views of a
        // destroyed activity.
        if (null != countDownDisposable && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }

        if (null != codeBitmapDiaposable && !codeBitmapDiaposable.isDisposed()) {
            codeBitmapDiaposable.dispose();
        }
    }

}
