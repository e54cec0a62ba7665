/*
 * Wraps a NetworkManager created by initialize and turns its status changes into "network"
 * observer messages. Until initialize runs, the getters log an error and return -1, null or false.
 * On each change the listener logs whether the network is connected and publishes the status code
 * together with a name for it.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

final class NetworkStatusManager {
    private NetworkManager networkManager;

    /**
     * Forwards changes to onNetworkStatusChanged; it is registered in initialize.
     */
    NetworkManager.NetworkStatusListener networkListener = new NetworkManager.NetworkStatusListener() {
        @Override
        public void onChangedStatus(int status) {
            onNetworkStatusChanged(status);
        }
    };
    
    private NetworkStatusManager() {
    }

    public static NetworkStatusManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final NetworkStatusManager instance = new NetworkStatusManager();
    }

    public void initialize(Context context) {
        networkManager = new NetworkManager(context);
        networkManager.addNetworkStatusListener(networkListener);
    }

    public int getNetworkType() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return -1;
        }
        return networkManager.getNetworkType();
    }

    public String getNetworkName() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }
        return networkManager.getNetworkTypeName();
    }

    public boolean isNetworkConnected() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }
        return networkManager.isConnected();
    }

    private void onNetworkStatusChanged(int status) {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + status + ")");
        // The connection state is queried again here rather than taken from the status value.
        if (isNetworkConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }
        ObserverData data = new ObserverData.Builder("network")
                .code(status)
                .message(networkTypeName(status))
                .build();
        ObserverManager.getInstance().publish(data);
    }

    /**
     * Example: status 1 gives "wifi", and any value outside 0, 1 and 2, such as -1, gives
     * "undefined".
     */
    private String networkTypeName(int type) {
        String name;
        switch (type) {
            case 2:
                name = "any";
                break;
            case 0:
                name = "mobile";
                break;
            case 1:
                name = "wifi";
                break;
            default:
                name = "undefined";
                break;
        }
        return name;
    }
}
