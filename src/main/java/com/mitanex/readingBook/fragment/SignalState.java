/*
 * Turns a network round-trip time into a signal icon, text colour and label on the two views given
 * to the constructor. showSignalState asks NetworkMonitor whether the network is available and
 * which type it is. It then picks the wifi or mobile icon set and grades the time as green, yellow
 * or red. The result is applied through showSignalStateView in one call. With no network, or with
 * type 0, the unlinked icon and the no-signal text stay in place.
 */
package com.mitanex.readingBook.fragment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;

/*
* 显示信号状态
* */

public class SignalState {
    private static final String TAG = SignalState.class.getSimpleName();
    /**
     * Created from the constructor's context and queried on every showSignalState call.
     */
    private NetworkMonitor mNetworkMonitor;
    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;

    public SignalState(Context context, ImageView signalIv, TextView signalTv) {
        mContext = context;
        mImageView = signalIv;
        mTextView = signalTv;
        mNetworkMonitor = new NetworkMonitor(context);
    }

    private void showSignalStateView(int imgId, int color, String signalStr) {
        // If either view is missing, the whole update is skipped, so icon, colour and text always
        // change together.
        if (mImageView == null || mTextView == null) {
            return;
        }
        mImageView.setImageResource(imgId);
        mTextView.setTextColor(mContext.getResources().getColor(color));
        mTextView.setText(signalStr);
    }

    public void showSignalState(long transmissionTime, long defaultTime) {
        // A time of 0 counts as no measurement and is replaced by defaultTime; every other value,
        // negative ones included, is used as given.
        if (transmissionTime == 0) {
            transmissionTime = defaultTime;
        }

        // These defaults stand for the no-connection case and are kept unless a network type below
        // replaces them.
        int imgId = R.mipmap.previewfrag_ic_unlink;
        int color = R.color.tv_signal_value_nolink;
        String transmissionText = "无信号";

        if (mNetworkMonitor.checkNetworkAvailable()) {
            //当前网络类型（wifi、2；3；4G）
            int currentNetType = mNetworkMonitor.getCurrentNetType();
            // Type 1 is logged as wifi and types 2 to 4 as mobile generations. Both use the same
            // thresholds: up to 300 ms is green, up to 1000 ms is yellow, and anything above is
            // red. Example: 450 ms on type 3 fails the first test and passes the second, so it
            // keeps the yellow colour and takes the yellow mobile icon.
            switch (currentNetType) {
                case 1:
                    color = R.color.tv_signal_value_yellow;
                    if (transmissionTime <= 300) {
                        color = R.color.tv_signal_value_green;
                        imgId = R.mipmap.previewfrag_ic_wifi_signal_green;
                    } else if (transmissionTime <= 1000) {
                        imgId = R.mipmap.previewfrag_ic_wifi_signal_yellow;
                    } else {
                        color = R.color.tv_signal_value_red;
                        imgId = R.mipmap.previewfrag_ic_wifi_signal_red;
                    }

                    // The label shows the possibly substituted time in milliseconds through the
                    // string resource's format.
                    transmissionText = String.format(mContext.getResources().getString(R.string.network_signal_time_ms), transmissionTime);
                    LogUtils.d(TAG, "network type : wifi , transmissionTime:" + transmissionText);
                    break;
                case 2:
                case 3:
                case 4:
                    color = R.color.tv_signal_value_yellow;
                    if (transmissionTime <= 300) {
                        color = R.color.tv_signal_value_green;
                        imgId = R.mipmap.previewfrag_ic_signal_green;
                    } else if (transmissionTime <= 1000) {
                        imgId = R.mipmap.previewfrag_ic_signal_yellow;
                    } else {
                        color = R.color.tv_signal_value_red;
                        imgId = R.mipmap.previewfrag_ic_signal_red;
                    }

                    transmissionText = String.format(mContext.getResources().getString(R.string.network_signal_time_ms), transmissionTime);
                    LogUtils.d(TAG, "network type : " + currentNetType + "G , transmissionTime:" + transmissionText);
                    break;

                // Type 0 only logs, so the no-signal defaults are shown.
                case 0:
                    LogUtils.d(TAG, "network type : unknow");
                    break;

                default:
                    // Any other type blanks the label and passes resource id 0, which names no
                    // drawable.
                    transmissionText = "";
                    color = R.color.tv_signal_value_nolink;
                    imgId = 0;
                    break;

            }
        } else {
            LogUtils.d(TAG, "network not available");
        }

        showSignalStateView(imgId, color, transmissionText);
    }
}
