/*
 * Checks connectivity once per broadcast and tells each registered listener whether the network is
 * available.
 */
package com.belremex.qebase.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the network comes or goes (registered for CONNECTIVITY_ACTION).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Listeners are only ever added here; adding the same one twice makes it called twice per
     * broadcast.
     */
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once before the loop, so all listeners get the same answer for one broadcast.
        boolean connected = Utility.isInternetConnected(context);
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
