/*
 * Drives NetworkMonitor through Robolectric's shadow ConnectivityManager. The helper network sets
 * the active network, or none for offline, and can send the connectivity broadcast, and the
 * callback writes each report into events. The first test checks three things: registering reports
 * a connection that is already there, repeated offline broadcasts give a single loss, and nothing
 * arrives after unregistering. The second test checks the type code getCurrentNetType gives for
 * each kind of network.
 */
package com.mitanex.readingBook.utils;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final NetworkMonitor.INetworkStateCallback callback = new NetworkMonitor.INetworkStateCallback() {
        @Override
        public void onAvailable() {
            events.add("available");
        }

        @Override
        public void onDisconnect() {
            events.add("lost");
        }
    };

    /**
     * The main looper is idled after the broadcast so the monitor's receiver runs before the
     * caller asserts; with broadcast false only the active network changes, which is all
     * getCurrentNetType is given here.
     */
    private void network(int type, int subtype, boolean connected, boolean broadcast) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED) : null);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportsAConnectionOnRegisteringAndThenEachChangeOnce() {
        NetworkMonitor monitor = new NetworkMonitor(app);
        monitor.registerNetMonitor(callback);
        assertEquals(Collections.singletonList("available"), events);
        network(0, 0, false, true);
        // This broadcast repeats the offline state just sent, and the list checked below shows it
        // adds no second lost.
        network(0, 0, false, true);
        network(ConnectivityManager.TYPE_WIFI, 0, true, true);
        assertEquals(Arrays.asList("available", "lost", "available"), events);
        monitor.unregisterNetMonitor();
        network(0, 0, false, true);
        assertEquals(3, events.size());

        new NetworkMonitor(app).registerNetMonitor(callback); // offline: nothing to report yet
        assertEquals(3, events.size());
    }

    @Test
    public void tellsWifiAndTheMobileGenerationsApart() {
        NetworkMonitor monitor = new NetworkMonitor(app);
        // Each row is connection type, mobile subtype and expected code: 1 for wifi, 2, 3 and 4
        // for the EDGE, HSPA and LTE subtypes, and 0 for ethernet.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4},
                {ConnectivityManager.TYPE_ETHERNET, 0, 0}};
        for (int[] c : cases) {
            network(c[0], c[1], true, false);
            assertEquals(c[2], monitor.getCurrentNetType());
        }
        network(0, 0, false, false);
        assertEquals(0, monitor.getCurrentNetType());
    }
}
