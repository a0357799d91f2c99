/*
 * Installs a recording default handler, initializes CrashHandler twice, then calls whatever
 * default handler is now in place with a crash; the recording handler must receive it exactly
 * once. The original default handler is restored afterwards so other tests keep theirs.
 */
package com.dravaren.basesdk.logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A crash is saved and handed on to the handler that was there before the SDK's. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void aCrashIsHandedOnAfterTheSdkStartedTwice() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication()); // one main screen's start
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication()); // the next one's
            RuntimeException crash = new RuntimeException("crash");
            // Calling the handler directly runs the crash path without throwing on the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
