/*
 * Builds one identifier for the device by joining fixed marker text, the WiFi and Bluetooth
 * hardware addresses, several Build fields and the display metrics text. It returns the MD5 hex
 * digest of that string.
 */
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

    public String getDeviceFingerprint() {
        // WiFi mac
        String fingerprint = "Initialize with Jane";
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // A missing service or adapter adds fixed placeholder text instead, so the string is still
        // built and hashed.
        if (wifiManager == null) {
            fingerprint += "No Wifi device";
        } else {
            fingerprint += wifiManager.getConnectionInfo().getMacAddress();
        }
        // Bluetooth mac
        String bluetoothMac = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothMac += "No bluetooth device";
        } else {
            bluetoothMac += bluetoothAdapter.getAddress();
        }
        fingerprint += bluetoothMac;
        // Finalize
        fingerprint += "Finalize with Doe";
        fingerprint += Build.DEVICE;
        fingerprint += Build.MODEL;
        fingerprint += Build.PRODUCT;
        fingerprint += Build.DISPLAY;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The same inputs give the same 32-digit hash, and a change in any part, such as the
        // screen metrics, gives a different one.
        fingerprint += displayMetrics.toString();
        return Md5Hasher.md5(fingerprint);
    }
}
