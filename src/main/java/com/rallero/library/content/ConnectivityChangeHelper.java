package com.rallero.library.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for connectivity broadcasts while registered and reports the active network as no
 * network, Wi-Fi or mobile.
 */
public class ConnectivityChangeHelper {

    public interface OnConnectivityChangeListener {
        void onNetworkUnAvailable();

        void onWiFiAvailable();

        void onMobileAvailable();
    }

    private final Context mContext;
    private final OnConnectivityChangeListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                mListener.onNetworkUnAvailable();
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                mListener.onWiFiAvailable();
            } else {
                mListener.onMobileAvailable();
            }
        }
    };

    public ConnectivityChangeHelper(Context context, OnConnectivityChangeListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void registerReceiver() {
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }
}
