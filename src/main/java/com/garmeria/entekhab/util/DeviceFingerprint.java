package com.garmeria.entekhab.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceFingerprint {
    private Activity activity;

    public DeviceFingerprint(Activity activity) {
        this.activity = activity;
    }

    /**
     * Joins the Wi-Fi and Bluetooth addresses, build fields and display metrics in a fixed order
     * and returns their MD5 hex. Changing any part, or the order, changes the whole result.
     */
    public String getDeviceFingerprint() {
        // WiFi mac
        String m_szWLANMAC = "Initialize with Jane";
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // When a service or adapter is absent, fixed text takes its place, so the string still has
        // a part at that position.
        if (wm == null) {
            m_szWLANMAC += "No Wifi device";
        } else {
            m_szWLANMAC += wm.getConnectionInfo().getMacAddress();
        }
        // Bluetooth mac
        String m_szBTMAC = "";
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_BluetoothAdapter == null) {
            m_szBTMAC += "No bluetooth device";
        } else {
            m_szBTMAC += m_BluetoothAdapter.getAddress();
        }
        m_szWLANMAC += m_szBTMAC;
        // Finalize
        m_szWLANMAC += "Finalize with Doe";
        m_szWLANMAC += Build.DEVICE;
        m_szWLANMAC += Build.MODEL;
        m_szWLANMAC += Build.PRODUCT;
        m_szWLANMAC += Build.DISPLAY;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        m_szWLANMAC += displayMetrics.toString();
        return Md5Hasher.md5(m_szWLANMAC);
    }
}
