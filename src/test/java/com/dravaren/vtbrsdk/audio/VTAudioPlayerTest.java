/*
 * Plays lists on a VTAudioPlayer named voice, with the test as its listener, and advances
 * Robolectric's main looper and clock by hand through idle. Each callback is recorded as what
 * happened, the item id and the milliseconds since play, so the assertions check order and timing
 * together.
 */
package com.dravaren.vtbrsdk.audio;

import android.os.Looper;
import android.os.SystemClock;

import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.mitanex.readingBook.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One channel: a list played in order at its start times, looping, unplayable items, one completion per list. */
@RunWith(RobolectricTestRunner.class)
public class VTAudioPlayerTest implements IInnerAudioListener {
    private final VTAudioPlayer player = new VTAudioPlayer("voice");
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private long start;

    @Before
    public void setUp() {
        TestHost.setUp(); // every sound plays 100 ms
        player.init(RuntimeEnvironment.getApplication());
        player.setListener(this);
    }

    private static AudioItem file(int id, float startTime, boolean loop) {
        // Source type 2 makes each file play from the given path.
        return new AudioItem.Builder().setUrl("/sdcard/book/" + id + ".mp3").setSrcType(2).setId(id)
                .setPriority(600).setStartTime(startTime).setLoop(loop).build();
    }

    private void play(AudioItem... items) {
        events.clear();
        // Taken just before playAudios, so the times count from the same point as the start times.
        start = SystemClock.uptimeMillis();
        player.playAudios(items);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aListPlaysInOrderAtItsStartTimesAndCompletesOnce() {
        play(file(1, 0, false), file(2, 0.5f, false));
        // 50 ms in, item 1 is playing and its priority is the channel's.
        idle(50);
        assertEquals(600, player.getPriority());
        idle(1000);
        // Item 1 ends at 100, then item 2 waits 400 ms for its 0.5 s start and ends at 600;
        // onComplete comes once, for item 2.
        assertEquals(Arrays.asList("prepared 1 at 0", "prepared 2 at 500", "complete 2 at 600"), events);
        assertEquals(0, player.getPriority());
        assertFalse(player.isPlaying());
    }

    @Test
    public void unplayableItemsAreSkippedLoopsKeepPlayingAndStopReportsNothing() {
        // No file or asset exists under that name, so starting item 7 fails and item 8 starts at
        // once.
        play(new AudioItem.Builder().setUrl("no_such_sound.mp3").setId(7).build(), file(8, 0, false));
        idle(500);
        assertEquals(Arrays.asList("error 7 at 0", "prepared 8 at 0", "complete 8 at 100"), events);
        play(new AudioItem.Builder().setUrl("no_such_sound.mp3").setId(7).build());
        // No idle is needed: a list whose only item fails reports the error and the completion
        // within playAudios.
        assertEquals(Arrays.asList("error 7 at 0", "complete 7 at 0"), events);
        play(file(9, 0, true));
        // A second of idle covers many 100 ms plays, but a looping item never completes.
        idle(1000);
        assertEquals(Collections.singletonList("prepared 9 at 0"), events);
        assertTrue(player.isPlaying());
        player.stopAudio();
        idle(500);
        // stopAudio ends the list without onComplete.
        assertEquals(Collections.singletonList("prepared 9 at 0"), events);
        assertFalse(player.isPlaying());
    }

    private void event(String what, int id) {
        events.add(what + " " + id + " at " + (SystemClock.uptimeMillis() - start));
    }

    @Override
    public void onPrepared(String url, int id) {
        event("prepared", id);
    }

    @Override
    public void onComplete(String url, int id) {
        event("complete", id);
    }

    @Override
    public void onError(String url, int id, int errorCode, String errorMsg) {
        event("error", id);
    }
}
