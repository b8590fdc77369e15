package com.garmeria.entekhab.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmeria.entekhab.notification.UploadService;

/**
 * The upload notification's cancel action: UploadService started with no action cancels the upload.
 */
public class UploadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, UploadService.class));
    }
}
