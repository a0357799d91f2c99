/*
 * Checks CountDownTask on Robolectric's main looper, where idleFor advances the clock and runs
 * what falls due: after 900 of 1000 ms nothing has run, and the next 100 ms run the task exactly
 * once and mark it finished.
 */
package com.dravaren.basesdk.common;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The countdown runs its task once its time is up, and then counts as finished. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTaskTest {
    @Test
    public void theTaskRunsWhenTheTimeIsUpAndTheCountdownIsThenFinished() {
        CountDownTask task = new CountDownTask(Looper.getMainLooper());
        // Counts the task's runs, so a second run would show.
        AtomicInteger runs = new AtomicInteger();
        task.start(1000, runs::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0, runs.get());
        assertFalse(task.isFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs.get());
        assertTrue(task.isFinished());
    }
}
