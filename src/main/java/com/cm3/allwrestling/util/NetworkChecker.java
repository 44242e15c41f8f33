/*
 * Asks the system connectivity service for the active network and reports true only when one
 * exists and is connected.
 */
package com.cm3.allwrestling.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the info is null, which yields false instead of a null
        // dereference.
        return networkInfo != null && networkInfo.isConnected();
    }
}
