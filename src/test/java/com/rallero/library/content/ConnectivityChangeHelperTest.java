/*
 * Checks that ConnectivityChangeHelper maps connectivity broadcasts to the three listener
 * callbacks and stops hearing them after unregisterReceiver; each call is recorded in calls.
 */
package com.rallero.library.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeHelperTest {

    private final StringBuilder calls = new StringBuilder();

    private void broadcast(Application app, NetworkInfo info) {
        // Sets the active network before sending, so the receiver sees it, then idles the main
        // looper so the receiver runs before the next step. A null info means no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void reportsNoNetworkWifiAndMobileWhileRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityChangeHelper helper = new ConnectivityChangeHelper(app,
                new ConnectivityChangeHelper.OnConnectivityChangeListener() {
                    @Override
                    public void onNetworkUnAvailable() {
                        calls.append("none ");
                    }

                    @Override
                    public void onWiFiAvailable() {
                        calls.append("wifi ");
                    }

                    @Override
                    public void onMobileAvailable() {
                        calls.append("mobile ");
                    }
                });
        helper.registerReceiver();
        broadcast(app, null);
        broadcast(app, connected(ConnectivityManager.TYPE_WIFI));
        broadcast(app, connected(ConnectivityManager.TYPE_MOBILE));
        helper.unregisterReceiver();
        broadcast(app, null);
        // Trace: null gives none, wifi gives wifi and mobile gives mobile; the broadcast after
        // unregistering must add nothing, or a fourth entry would fail this check.
        assertEquals("none wifi mobile ", calls.toString());
    }
}
