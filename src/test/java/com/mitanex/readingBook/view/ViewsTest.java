/*
 * Exercises three of the app's views inside a Robolectric activity, each as a caller would use it.
 * FitHeightTextView must keep the text it is given both before and after layout.
 * AspectRatioFrameView must accept JPEG frames through both drawFrame calls after its surface
 * callbacks have run. ScanBoxView must draw with a null tip and then report an empty one.
 */
package com.mitanex.readingBook.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.mitanex.readingBook.view.ratio.AspectRatioFrameView;
import com.mitanex.readingBook.view.zxing.core.ScanBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's own views, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFitHeightTextViewMadeInCodeTakesNoTextAndTextAfterLayout() {
        FitHeightTextView name = new FitHeightTextView(activity);
        name.setText(null); // as a TextView takes it: no text
        assertEquals("", name.getText().toString());
        name.layout(0, 0, 600, 40);
        name.setText("好饿的毛毛虫"); // fitted to the laid-out height
        assertEquals("好饿的毛毛虫", name.getText().toString());
    }

    @Test
    public void aFrameDrawnAsTheSurfaceGoesIsDropped() {
        AspectRatioFrameView frames = new AspectRatioFrameView(activity, null);
        SurfaceHolder holder = frames.getHolder();
        // surfaceCreated is called on every callback the view registered on its holder, as the
        // system would when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(frames).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the surface is destroyed after the drawing thread's check: the holder gives no canvas
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // No assertion follows: both drawFrame calls returning without an exception is the check.
        frames.drawFrame(jpeg.toByteArray());
        frames.drawFrame(jpeg.toByteArray(), 10, 10);
    }

    @Test
    public void theScanBoxDrawsWithItsTipCleared() {
        ScanBoxView box = new ScanBoxView(activity, null);
        box.layout(0, 0, 480, 640);
        box.setTipText(null);
        box.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
        assertEquals("", box.getTipText());
    }
}
