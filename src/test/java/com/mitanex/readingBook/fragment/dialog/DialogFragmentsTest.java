/*
 * Shows dialog fragments on a plain FragmentActivity and checks three things. Content set before
 * show must appear in the dialog. A back key press on the advert dialog must call the listener's
 * onDismiss exactly once. A GuideDialogFragment restored after the activity is recreated must
 * report a size of 640 dp. show commits the fragment and runs the main looper until it is idle, so
 * every check finds the dialog already created.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.listener.IDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's dialog fragments on a plain screen: the text they are given, how they close, a re-created one. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own set-up
     * activity.
     */
    private final ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = screen.get();

    private void show(BaseDialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        // Running the looper until idle lets show's fragment transaction complete, so getDialog is
        // not null afterwards.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void theContentGivenBeforeShowingIsShown() {
        BaseUIDialogFragment dialog = new BaseUIDialogFragment();
        // Title and content are set before show, so the dialog must apply them when it builds its
        // views.
        dialog.setTvTitle("阅读记录二维码");
        dialog.setTvContent("扫一扫查看激活码");
        show(dialog, "BaseUIDialogFragment");
        assertEquals("扫一扫查看激活码", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void theBackKeyClosesTheAdvertAsTheCloseButtonDoes() {
        AdvertDialogFragment advert = new AdvertDialogFragment();
        AtomicInteger dismissed = new AtomicInteger();
        advert.setDialogListener(new IDialogListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                dismissed.incrementAndGet();
            }
        });
        show(advert, "AdvertDialogFragment");
        // The down and up events are both sent, making a complete back key press.
        advert.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advert.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(activity.getMainLooper()).idle();
        // Exactly one onDismiss call, so a back press does not also call it a second time.
        assertEquals(1, dismissed.get());
    }

    @Test
    public void aGuideRecreatedByTheSystemSizesToItsScreen() {
        // The guide is first shown with the activity passed in. Recreating the activity then
        // restores it from the fragment manager's saved state.
        show(new GuideDialogFragment(activity), "GuideDialogFragment");
        screen.recreate(); // e.g. a rotation: the guide comes back through its no-argument constructor
        GuideDialogFragment guide = (GuideDialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("GuideDialogFragment");
        assertEquals(640, guide.getSizeInDp(), 0); // as AutoSize asks once the fragment is created (portrait)
    }
}
