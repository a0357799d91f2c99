package com.mitanex.readingBook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.GlideUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Shows a mini program QR code image, whose URL arrives as the mini_program_qrcode_url intent
 * extra, above an underlined tip. Tapping the tip opens QRCodeScanActivity with that same URL. The
 * activity registers itself with AppActivityMgr when created. The image is loaded in onResume
 * through GlideUtils, so it is reloaded each time the screen returns to the foreground, and
 * skipped when no URL was passed. Through CustomAdapt, layout scaling is based on screen height:
 * 360 dp in landscape and 640 dp in portrait.
 */
public class AdActivateActivity extends BaseActivity implements CustomAdapt {

    private static final String TAG = "AdActivateActivity";

    private Context mContext;
    private String mMiniProgramQRCodeUrl;
    private ImageView ivQrcode;
    private LinearLayout llGotoQrCode;
    private TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activate_activity);
        this.mContext = this;
        Intent intent = getIntent();
        this.mMiniProgramQRCodeUrl = intent.getStringExtra("mini_program_qrcode_url");

        AppActivityMgr.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        ivQrcode = findViewById(R.id.iv_mini_program_qrcode);
        tvTips = findViewById(R.id.tv_goto_qrcode_tips);
        String content = getString(R.string.goto_qrcode_tips);
        // Wrapping the text in u tags makes Html.fromHtml render the tip underlined.
        String strUnderLine = "<u>" + content+ "</u>";
        tvTips.setText(Html.fromHtml(strUnderLine));

        llGotoQrCode = findViewById(R.id.ll_goto_qrcode);
        llGotoQrCode.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, QRCodeScanActivity.class);
            // The URL is passed on as received, so it may be null if the launching intent had no
            // extra.
            intent.putExtra("mini_program_qrcode_url", mMiniProgramQRCodeUrl);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMiniProgramQRCodeUrl != null) {
            GlideUtils.getInstance().loadBitmap(this, ivQrcode, mMiniProgramQRCodeUrl);
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes scaling follow screen height, using the value from getSizeInDp.
        return false;
    }

    @Override
    public float getSizeInDp() {
        float ret = 0.0f;
        if (ScreenUtil.isLand(this)) {
            ret= 360.0f;
        } else {
            ret = 640.0f;
        }
        return ret;
    }

}
