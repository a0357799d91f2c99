package com.mitanex.readingBook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppActivityMgrTest {
    @Test
    public void finishesOneActivityOrAllThatItHolds() {
        AppActivityMgr mgr = AppActivityMgr.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        mgr.addActivity(first);
        mgr.addActivity(second);
        mgr.addActivity(third);
        // Finishing one activity leaves the others running.
        mgr.finishActivity(second);
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing() || third.isFinishing());
        // finishAll reaches every activity still held, here first and third.
        mgr.finishAllActivity();
        assertTrue(first.isFinishing() && third.isFinishing());
    }
}
