/*
 * Offers two payment rows in a BaseDialogFragment and forwards a tap on either one to the matching
 * IPaySelectListener method.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.AntiShakeUtils;

public class PayTypeSelectDialogFragment extends BaseDialogFragment {
    private RelativeLayout rlWX;
    private RelativeLayout rlAlipay;
    private IPaySelectListener paySelectListener;

    @Override
    protected View setContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_type, null);
        initView(view);
        return view;
    }

    public void setPaySelectListener(IPaySelectListener paySelectListener) {
        this.paySelectListener = paySelectListener;
    }

    /**
     * 设置支付方式是否可点击
     * @param enable
     */
    public void setEnable(boolean enable){
        // Affects only rows that already exist, that is, after setContentView has run; a call made
        // earlier does nothing. Disabled rows receive no clicks, so disabling blocks both
        // callbacks.
        if (rlWX != null){
            rlWX.setEnabled(enable);
        }
        if (rlAlipay != null){
            rlAlipay.setEnabled(enable);
        }
    }

    private void initView(View view) {
        rlWX = view.findViewById(R.id.rl_wx);
        rlAlipay = view.findViewById(R.id.rl_alipay);
        rlWX.setOnClickListener(v -> {
            // A tap is forwarded only when AntiShakeUtils.isInvalidClick returns false and a
            // listener is set; the dialog is not dismissed here.
            if (!AntiShakeUtils.isInvalidClick(v)) {
                if (paySelectListener != null) {
                    paySelectListener.onPayWXCode();
                }
            }
        });
        rlAlipay.setOnClickListener(v -> {
            if (!AntiShakeUtils.isInvalidClick(v)) {
                if (paySelectListener != null) {
                    paySelectListener.onPayAlipayCode();
                }
            }
        });
    }

    public interface IPaySelectListener {
        void onPayWXCode();

        void onPayAlipayCode();
    }

    @Override
    boolean getCanceledOnTouchOutSide() {
        // Returns true to the base class's getCanceledOnTouchOutSide hook.
        return true;
    }
}
