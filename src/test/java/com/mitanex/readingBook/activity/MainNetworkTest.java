/*
 * Tests the main screen's network signal display and its reaction to losing the network. The
 * network is simulated by setting the active NetworkInfo and broadcasting CONNECTIVITY_ACTION, and
 * round trips are reported through the SDK's RTT listener from a separate thread, as its HTTP
 * client would. The signal view shows the round trip as text, colour and an icon that depend on
 * speed and network kind. A lost network stops recognition and repeats a tip sound until the
 * network returns.
 */
package com.mitanex.readingBook.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.basesdk.network.base.HttpRttHelper;
import com.dravaren.basesdk.network.base.IHttpRttListener;
import com.mitanex.readingBook.MainScreen;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.TestHost;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

import static com.mitanex.readingBook.MainScreen.played;
import static com.mitanex.readingBook.MainScreen.recognizing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen on the network: the signal, a loss and the return. */
@RunWith(RobolectricTestRunner.class)
public class MainNetworkTest {
    /**
     * Robolectric gives each test a fresh application, so this field read at construction belongs
     * to the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VTBRU3dActivity main;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Marking a recent start keeps a first-start path out of these tests.
        SharedPrefsUtil.setTimeMillis(app, System.currentTimeMillis()); // started within the week
    }

    @After
    public void tearDown() {
        MainScreen.done();
    }

    /**
     * With connected false, the active network is null, which the page treats as offline.
     * Otherwise a connected network of the given type and subtype is reported.
     */
    private void network(int type, int subtype, boolean connected) {
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so time must pass before the page reacts.
        TestHost.settle(50);
    }

    /** The SDK's HTTP client reports a round trip, from its own thread. */
    private void roundTrip(long millis) throws InterruptedException {
        // The listener is read at call time, so it must be the one the current main screen
        // registered.
        Thread t = new Thread(() -> HttpRttHelper.getInstance().getRttListener().onRttTime(millis));
        t.start();
        // Joining waits for the report itself; the settle after it runs anything the report posted
        // to the main thread.
        t.join();
        TestHost.settle(50);
    }

    private void assertSignal(String text, int color, int icon) {
        TextView tv = main.findViewById(R.id.tv_signal_transmission_time);
        assertEquals(text, tv.getText().toString());
        // The resource colour is resolved before comparing, because the view holds a colour value,
        // not a resource id.
        assertEquals(main.getColor(color), tv.getCurrentTextColor());
        ImageView iv = main.findViewById(R.id.preview_ic_signal_type);
        // The icon is compared by the resource it was created from, not by pixels.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSignalShowsTheRoundTripInTheColourOfItsSpeedAndTheNetworkKind() throws Exception {
        main = MainScreen.start().get();
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        roundTrip(120);
        // On Wi-Fi, 120 ms counts as fast (green) and 600 ms as medium (yellow).
        assertSignal("120ms", R.color.tv_signal_value_green, R.mipmap.previewfrag_ic_wifi_signal_green);
        roundTrip(600);
        assertSignal("600ms", R.color.tv_signal_value_yellow, R.mipmap.previewfrag_ic_wifi_signal_yellow);
        roundTrip(20000); // beyond the 8 s timeout: shown as the timeout
        assertSignal("8000ms", R.color.tv_signal_value_red, R.mipmap.previewfrag_ic_wifi_signal_red);
        // The same 120 ms on LTE still shows green, but with the mobile icon set instead of the
        // Wi-Fi one.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        roundTrip(120);
        assertSignal("120ms", R.color.tv_signal_value_green, R.mipmap.previewfrag_ic_signal_green);
    }

    @Test
    public void aRoundTripReportedAsTheScreenGoesIsDropped() {
        ActivityController<VTBRU3dActivity> controller = MainScreen.start();
        // The listener is captured before teardown, as a client thread would hold it while a
        // request is in flight.
        IHttpRttListener inFlight = HttpRttHelper.getInstance().getRttListener(); // read by the SDK's client
        controller.pause().stop().destroy();
        // A report after destroy must be dropped. The test has no assertion and passes as long as
        // this call and the settle throw nothing.
        inFlight.onRttTime(120);
        TestHost.settle(50);
    }

    @Test
    public void losingTheNetworkStopsRecognitionAndRepeatsTheNoNetworkTipsUntilItReturnsAndRecognitionGoesOn() {
        main = MainScreen.start().get();
        main.onInitSuccess();
        assertTrue(recognizing(main));

        // Passing false gives a null active network.
        network(0, 0, false);
        assertFalse(recognizing(main));
        assertEquals(1, Collections.frequency(played(), "sys_network_disconnection.mp3"));
        // With no link, the text becomes the no-signal string and the unlink icon is shown.
        assertSignal("无信号", R.color.tv_signal_value_nolink, R.mipmap.previewfrag_ic_unlink);
        // Within 13 s on the looper clock, the tip sound plays once more, for two plays in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(2, Collections.frequency(played(), "sys_network_disconnection.mp3"));

        network(ConnectivityManager.TYPE_WIFI, 0, true);
        // Recognition resumes as soon as the network returns.
        assertTrue(recognizing(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After the return, another 40 s must bring no further tips, so the repeat has been
        // cancelled.
        assertEquals(2, Collections.frequency(played(), "sys_network_disconnection.mp3"));
    }
}
