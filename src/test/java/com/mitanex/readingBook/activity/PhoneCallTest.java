package com.mitanex.readingBook.activity;

import android.telephony.TelephonyManager;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone call during reading, as TelephonyManager reports it to the main screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    @After
    public void tearDown() {
        MainScreen.done();
    }

    @Test
    public void aRingingPhoneStopsTheAudioAndBackToIdleRecognitionStartsAgain() {
        SharedPrefsUtil.setTimeMillis(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        VTBRU3dActivity main = MainScreen.start("sys_br_prologue.mp3").get();
        main.onInitSuccess(); // the welcome plays
        TestHost.settle(50);
        assertTrue(VTAudioCtrl.getInstance().isVoicePlaying());
        TelephonyManager phone = main.getSystemService(TelephonyManager.class);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(VTAudioCtrl.getInstance().isVoicePlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(recognizedAgain());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(recognizedAgain());
    }

    /** VTBRSDKManager.reRecognize: the SDK forgets the current page and recognises afresh. */
    private static boolean recognizedAgain() {
        return ShadowLog.getLogsForTag("VTBRSDKManager").stream().anyMatch(l -> l.msg.contains("recognize again"));
    }
}
