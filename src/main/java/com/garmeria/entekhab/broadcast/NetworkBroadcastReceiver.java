/*
 * Keeps network-dependent state in step with the device. On a connectivity change, Wi-Fi state
 * change or boot, any non-OFFLINE connection counts as online. Online, it starts
 * NotificationService if notifications are enabled and the service is not running, sets
 * ApiDefaults.connectionState to 1 and hides MainActivity's internet banner. Offline, it stops the
 * service if running, sets the state to 0 and shows the banner.
 */
package com.garmeria.entekhab.broadcast;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.util.AppPreferences;
import com.garmeria.entekhab.util.NetworkUtils;
import com.garmeria.entekhab.notification.NotificationService;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action matches no case and does nothing.
        switch (intent.getAction()){
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
            case Intent.ACTION_BOOT_COMPLETED:
                if (NetworkUtils.getConnectionType(context)!= NetworkUtils.OFFLINE){
                    if (AppPreferences.isNotificationEnabled(context) && !isServiceRunning(NotificationService.class, context)) {
                        context.startService(new Intent(context, NotificationService.class));
                    }
                    ApiDefaults.connectionState = 1;
                    MainActivity.setInternetBannerVisible(false);
                }else {
                    if (isServiceRunning(NotificationService.class, context)) {
                        context.stopService(new Intent(context, NotificationService.class));
                    }
                    ApiDefaults.connectionState = 0;
                    MainActivity.setInternetBannerVisible(true);
                }
                break;
        }
    }

    /**
     * Scans every running service, with Integer.MAX_VALUE as the limit, and matches by fully
     * qualified class name. This keeps start and stop requests to the cases where they change
     * something.
     */
    private boolean isServiceRunning(Class<? extends Service> service, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
