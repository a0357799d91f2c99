/*
 * Shows the stored activation code as a QR image inside the shared titled dialog layout. Each
 * onStart loads the bitmap, hides the bottom text and sets the title. The image is built on an I/O
 * thread, either read from a saved PNG in the app's files or encoded from the code kept in shared
 * preferences, and handed to the image view on the main thread. The finished bitmap is cached in a
 * field, so later starts reuse it, while onStop cancels any load still running.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.view.zxing.QRCodeEncoder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ActivationCodeDialogFragment extends BaseUIDialogFragment {

    private static final String TAG = ActivationCodeDialogFragment.class.getSimpleName();
    /**
     * Held so onStop can cancel an unfinished load; the next onStart simply starts a new one
     * because the cached bitmap is still null.
     */
    private Disposable mLoadDisposable;
    private Bitmap mActivationCodeBitmap;
    private String mInputContent;

    public void show(FragmentManager fm, String tag, String content) {
        super.show(fm, tag);
        mInputContent = content;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadQrCode();
        showOrHideBottomText(false);
        setTvTitle("我的激活码");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
    }

    private void loadQrCode() {
        if (mActivationCodeBitmap != null) {
            setIvContent(mActivationCodeBitmap);
            return;
        }
        String activationQrCodeStr = SharedPrefsUtil.getActivationCode(getContext());
        // Prefer a stored QR image; otherwise encode the activation code
        Observable.just(activationQrCodeStr).map(content -> {
            if (getContext() != null) {
                // A saved file wins over encoding, so the image stays whatever that file holds
                // even if the stored code later changes.
                File file = new File(getContext().getFilesDir(), "qr_code.png");
                if (file.exists()) {
                    return FileUtils.readFile2Bitmap(file.getPath());
                } else {
                    // The requested side is 400 dp converted to pixels for this screen.
                    return QRCodeEncoder.syncEncodeQRCode(activationQrCodeStr, ScreenUtil.dip2px(getContext(), 400));
                }
            }
            return null;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mLoadDisposable = d;
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Failures in reading or encoding go to onError, which only logs, so the
                        // image view keeps whatever it showed before.
                        if (bitmap != null) {
                            mActivationCodeBitmap = bitmap;
                            setIvContent(mActivationCodeBitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
