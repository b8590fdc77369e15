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
        broadcastIntent.putExtra("notificationId", 54892);
        PendingIntent actionIntent = PendingIntent.getBroadcast(context,
                301, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = builder
                .a(R.drawable.upload_anim)
                .b(2)
                .a((CharSequence) "در حال ارسال خبر ...")
                .a(true)
                .a(new NotificationCompat.Action(R.drawable.ic_cross, "لغو عملیات", actionIntent))
                .setProgress(100, 0, false)
                .b((CharSequence) "%0")
                .c("ارسال خبر به خبرگزاری ...")
                .a();

        manager.notify(54892, notification);
    }

    public void updateUploadProgress(int progressPercent) {
        Notification notification = builder.setProgress(100, progressPercent, false)
                .b((CharSequence) ("%" + String.valueOf(progressPercent)))
                .a();
        manager.notify(54892, notification);
    }

    public void showUploadSuccess() {
        builder.b.clear();
        Notification notification = builder
                .a(R.mipmap.ic_launcher)
                .b(2)
                .a(false)
                .a((CharSequence) "ارسال با موفقیت انجام شد")
                .setProgress(0, 0, false)
                .b((CharSequence) "%100")
                .c("ارسال با موفقیت انجام شد")
                .a();
        manager.cancel(54892);
        manager.notify(54892, notification);
    }

    public void showUploadFailure(String message) {
        builder.b.clear();
        Notification notification = builder
                .a(R.mipmap.ic_launcher)
                .b(2)
                .a(false)
                .a((CharSequence) "ارسال خبر ناموفق بود")
                .b((CharSequence) message)
                .setProgress(0, 0, false)
                .c("ارسال خبر ناموفق بود")
                .a();
        manager.cancel(54892);
        manager.notify(54892, notification);

    }
}
