/*
 * Reads the active network from the system connectivity service and maps it to a small integer
 * type. The constructor registers a connectivity broadcast receiver on the application context. On
 * each broadcast, the receiver recomputes the type and pushes it to every listener.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Answers the device's network state, and tells its listeners the new network type on every
 * connectivity change: -1 none, 0 mobile, 1 wifi, 2 any other connected network.
 */
public class NetworkManager {
    public interface NetworkStatusListener {
        void onChangedStatus(int status);
    }

    private final ConnectivityManager connectivityManager;
    private final Set<NetworkStatusListener> listeners = new CopyOnWriteArraySet<>();

    public NetworkManager(Context context) {
        // The application context is used so the receiver and service are tied to the process, not
        // to whatever activity built this object.
        Context appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = getNetworkType();
                for (NetworkStatusListener listener : listeners) {
                    listener.onChangedStatus(type);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On API 33 and up, the flag registers the receiver as not exported, so other apps cannot
        // send broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public void addNetworkStatusListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    public int getNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A missing active network and one that exists but isn't connected both count as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            // Ethernet, VPN or any other connected type maps to 2.
            default:
                return 2;
        }
    }

    public String getNetworkTypeName() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Gives the system's name for the type, such as "WIFI" or "MOBILE", or "NONE" under the
        // same rule as getNetworkType.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public boolean isConnected() {
        return getNetworkType() != -1;
    }
}
