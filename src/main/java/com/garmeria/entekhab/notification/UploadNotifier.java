/*
 * Shows one upload notification under a fixed id and moves it through the stages of an upload. It
 * starts with a cancel action and an empty progress bar, then shows progress updates, then ends in
 * a success or failure state. Every method reuses one builder, so settings from earlier calls
 * carry over unless overwritten. Success and failure clear the actions, which removes the cancel
 * button.
 */
package com.garmeria.entekhab.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.broadcast.UploadBroadcastReceiver;

public class UploadNotifier {

    private NotificationCompat.Builder builder;
    private NotificationManagerCompat manager;

    public UploadNotifier(Context context) {
        builder = new NotificationCompat.Builder(context);
        manager = NotificationManagerCompat.from(context);
    }

    public void showUploadStarted(Context context) {
        Intent broadcastIntent = new Intent(context, UploadBroadcastReceiver.class);
        // Tells the receiver which notification this action belongs to; the id matches the one
        // used by every notify call here.
        broadcastIntent.putExtra("notificationId", 54892);
        // FLAG_CANCEL_CURRENT replaces any earlier broadcast intent with the same request code, so
        // only the latest cancel action fires.
        PendingIntent actionIntent = PendingIntent.getBroadcast(context,
                301, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = builder
                .setSmallIcon(R.drawable.upload_anim)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle("در حال ارسال خبر ...")
                .setOngoing(true)
                .addAction(new NotificationCompat.Action(R.drawable.ic_cross, "لغو عملیات", actionIntent))
                .setProgress(100, 0, false)
                .setContentText("%0")
                .setTicker("ارسال خبر به خبرگزاری ...")
                .build();

        manager.notify(54892, notification);
    }

    public void updateUploadProgress(int progressPercent) {
        // Only the bar and text change; title, icon, ongoing state and the cancel action stay from
        // showUploadStarted.
        Notification notification = builder.setProgress(100, progressPercent, false)
                .setContentText("%" + progressPercent)
                .build();
        manager.notify(54892, notification);
    }

    public void showUploadSuccess() {
        // Without clearing the builder's actions, the cancel button from the start stage would
        // remain on the finished notification.
        builder.mActions.clear();
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
                .setContentTitle("ارسال با موفقیت انجام شد")
                .setProgress(0, 0, false)
                .setContentText("%100")
                .setTicker("ارسال با موفقیت انجام شد")
                .build();
        // The ongoing notification is cancelled and reposted under the same id, so the finished
        // one is dismissable.
        manager.cancel(54892);
        manager.notify(54892, notification);
    }

    public void showUploadFailure(String message) {
        builder.mActions.clear();
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
                .setContentTitle("ارسال خبر ناموفق بود")
                .setContentText(message)
                .setProgress(0, 0, false)
                .setTicker("ارسال خبر ناموفق بود")
                .build();
        manager.cancel(54892);
        manager.notify(54892, notification);

    }
}
