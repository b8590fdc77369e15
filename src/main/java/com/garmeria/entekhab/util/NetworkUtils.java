package com.garmeria.entekhab.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static final int OFFLINE = -1;

    /**
     * @return the active connection's type (ConnectivityManager.TYPE_*), or OFFLINE when none is connected.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : OFFLINE;
    }
}
