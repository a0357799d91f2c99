package com.mitanex.readingBook.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.activity.VTBRU3dActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity page in MainFragment's pager, and the face the main screen decides to send to Unity
 * (UnityPlayer.UnitySendMessage is static and the stand-in drops it: the decision is read where changeUI keeps it).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPageTest {
    @After
    public void tearDown() {
        MainScreen.done();
    }

    @Test
    public void afterTheUnitySplashTheDotsLeadToTheUnityPageThatHoldsThePlayer() {
        // Stops before resume, so the Unity splash is still on: the dots and the settings icon
        // stay hidden.
        ActivityController<VTBRU3dActivity> controller = MainScreen.build().create().start().postCreate(null);
        VTBRU3dActivity main = controller.get();
        View dots = main.findViewById(R.id.ll_select_point);
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_setting).getVisibility());

        MainScreen.refused(controller.resume().visible()); // the player's first resume ends its splash
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting).getVisibility());
        ImageView homepage = main.findViewById(R.id.iv_homepage);
        // The homepage icon switches the pager to item 1, the Unity page, and shows select_icon.
        homepage.performClick();
        TestHost.settle(50);
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.select_icon, shadowOf(homepage.getDrawable()).getCreatedFromResId());
        UnityFragment unity = (UnityFragment) ((com.mitanex.readingBook.adapter.VPFragmentAdapter) pager.getAdapter())
                .getItem(1);
        assertTrue(unity.isResumed());
        // The activity's UnityPlayer view is moved into the page's fl_unit as its first child.
        assertSame(main.getUnityPlayer(), ((ViewGroup) unity.getView().findViewById(R.id.fl_unit)).getChildAt(0));
    }

    @Test
    public void theFaceFollowsThePageAndFingerSoundsButNotTheSystemSounds() {
        VTBRU3dActivity main = MainScreen.start().get();
        main.onAudioStart(3, 0); // a finger-read sound starts: the reading face
        // Only the first value changes across these steps; the second stays -2.
        assertEquals(Arrays.asList(3, -2), face(main));
        main.onAudioComplete(3, 0); // and ends: the waiting face
        assertEquals(Arrays.asList(2, -2), face(main));
        main.onAudioStart(1, 0); // a system sound leaves the face as it is
        assertEquals(Arrays.asList(2, -2), face(main));
    }

    /**
     * The pair is read as [mCurAnimIndex, mCurAnimType], where changeUI keeps the face it chose.
     */
    private static List<Object> face(VTBRU3dActivity main) {
        return Arrays.asList(MainScreen.field(main, "mCurAnimIndex"), MainScreen.field(main, "mCurAnimType"));
    }
}
