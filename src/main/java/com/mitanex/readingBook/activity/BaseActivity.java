/*
 * Base screen that removes the title bar, runs full screen with the display kept on, adapts
 * density globally again after landscape changes, and swallows orientation requests.
 */
package com.mitanex.readingBook.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mitanex.readingBook.utils.ViewUtil;

import me.jessyan.autosize.AutoSize;

public class BaseActivity extends AppCompatActivity {

    public final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before a content view is set, so this has to run
        // before a subclass sets its layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only a change to landscape triggers the global density conversion; portrait changes
            // keep the current density.
            AutoSize.autoConvertDensityOfGlobal(this);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // orientation requests are ignored
    }

    protected void hideBottomUIMenu() {
        ViewUtil.hideBottomUIMenu(getWindow());
    }

    protected void showTaost(String err){
        Toast.makeText(this, err, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
