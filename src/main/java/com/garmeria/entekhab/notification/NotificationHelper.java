/*
 * Builds and posts the app's news notifications. showPendingNotifications loads the records not
 * yet notified. One record gets a single notification keyed by its rid that opens SplashActivity
 * on that item. Several get one inbox-style summary under id 10 that lists them all. Building
 * either kind marks the records as notified and saves them. Every post first cancels the app's
 * other notifications and applies flags and sound or vibration from AppPreferences, and nothing is
 * posted when notifications are disabled. On Android O and later the builders use a channel that
 * is created on first use.
 */
package com.garmeria.entekhab.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.NotifyModel;
import com.garmeria.entekhab.util.AppPreferences;

import java.util.List;

public class NotificationHelper {

    public static void showNewsNotification(Context context, NotifyModel notifyModel) {
        Notification notification = buildSingleNotification(context, notifyModel);
        notification.contentIntent = createSinglePendingIntent(context, SplashActivity.class, notifyModel);
        // Cancelling everything first leaves this as the only visible notification, replacing an
        // earlier single or grouped one.
        getNotificationManager(context).cancelAll();
        postNotification(context, notifyModel.getRid(), notification);
    }

    private static void showGroupedNotification(ContextWrapper context, List<NotifyModel> pending) {
        Notification summary = buildGroupNotification(context, pending);
        NotificationManager manager = getNotificationManager(context);
        manager.cancelAll();
        // The tap target uses the first record's language for the whole group; pending is never
        // empty here, because showPendingNotifications only calls this with more than one record.
        summary.contentIntent = createGroupPendingIntent(context, SplashActivity.class, pending.get(0).getLang());
        // A fixed id, so each new summary replaces the previous one rather than stacking.
        postNotificationWithManager(context, 10, summary, manager);
    }

    public static void postNotification(Context context, int itemId, Notification notification) {
        applyDefaults(context, notification);
        // Defaults are applied either way, but notify is skipped when the user disabled
        // notifications; the record was already marked as notified during building.
        if (AppPreferences.isNotificationEnabled(context))
            NotificationHelper.getNotificationManager(context).notify(itemId, notification);
    }

    public static void postNotificationWithManager(Context context, int id, Notification notification, NotificationManager manager) {
        applyDefaults(context, notification);
        if (AppPreferences.isNotificationEnabled(context))
            manager.notify(id, notification);
    }

    public static void applyDefaults(Context context, Notification notification) {
        // Auto-cancel removes the notification when tapped; lights are always on, while vibration
        // and sound are OR-ed in only when their preferences are enabled.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        if (AppPreferences.isNotificationVibrationEnabled(context))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (AppPreferences.isNotificationRingtoneEnabled(context))
            notification.defaults |= Notification.DEFAULT_SOUND;
    }


    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification buildSingleNotification(Context context, NotifyModel newsModel) {
        // Marking and saving happen while building, before the enabled check in postNotification,
        // so a record counts as shown even if nothing is posted.
        newsModel.setNotify(true);
        newsModel.save();
        String text = getNotificationText(newsModel);
        return newBuilder(context)
                .setContentText(text)
                .setTicker(text)
                .setGroup(newsModel.getLang().equals("fa") ? "Breaking_fa" : "Breaking_en")
                .build();
    }


    /**
     * Each record becomes one inbox line numbered from 1, for example "1 - headline", and is
     * marked notified in the same pass.
     */
    public static Notification buildGroupNotification(Context context, List<NotifyModel> notifyModels) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (int i = 0; i < notifyModels.size(); i++) {
            NotifyModel model = notifyModels.get(i);
            String text = getNotificationText(model);
            style.addLine((i + 1) + " - " + text);
            model.setNotify(true);
            model.save();
        }
        style.setBigContentTitle(context.getString(R.string.app_name));
        style.setSummaryText(notifyModels.size() + " خبر جدید");
        return newBuilder(context)
                .setStyle(style)
                .setContentText(notifyModels.size() + " خبر فوری جدید")
                .setGroup(notifyModels.get(0).getLang().equals("fa") ? "Breaking_fa" : "Breaking_en")
                .setGroupSummary(true)
                .setTicker("اخبار فوری")
                .build();
    }

    private static String getNotificationText(NewsModel newsModel) {
        // Falls back to the title when snews is null or empty.
        return (newsModel.getSnews() == null || newsModel.getSnews().equals("")) ?
                newsModel.getTitle() : newsModel.getSnews();
    }

    public static NotificationCompat.Builder newBuilder(Context context) {
        NotificationCompat.Builder builder;
        // Android O and later reject notifications without a channel, so the channel id is passed
        // there; older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getOrCreateChannel(context);
            builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel getOrCreateChannel(Context context) {
        String CHANNEL_ID = "Entekhab1234";
        // Reuses a channel that already exists; Android keeps a created channel's importance, so
        // changing IMPORTANCE_DEFAULT below has no effect on installs where it already exists.
        NotificationChannel channel = getNotificationManager(context).getNotificationChannel(CHANNEL_ID);
        if (channel != null)
            return channel;
        channel = new NotificationChannel(CHANNEL_ID, "newsfeed", NotificationManager.IMPORTANCE_DEFAULT);
        getNotificationManager(context).createNotificationChannel(channel);
        return channel;
    }

    private static PendingIntent createSinglePendingIntent(Context context, Class<?> cls, NewsModel notifyModel) {
        Intent resultIntent = new Intent(context, cls);
        resultIntent.putExtra("Breaking", "single");
        resultIntent.putExtra("itemId", notifyModel.getRid());
        resultIntent.putExtra("lang", notifyModel.getLang());
        // With CLEAR_TOP and SINGLE_TOP, a running SplashActivity on top receives the new extras
        // instead of a second instance starting.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = createStackBuilder(context, resultIntent);
        // Single and group intents share request code 0 and the same component, so they match as
        // one PendingIntent; FLAG_UPDATE_CURRENT overwrites its extras with the latest item or
        // language.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static TaskStackBuilder createStackBuilder(Context context, Intent resultIntent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the manifest parents of SplashActivity, so Back from the opened screen follows the
        // declared hierarchy.
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder;
    }

    private static PendingIntent createGroupPendingIntent(Context context, Class<?> cls, String lang) {
        Intent resultIntent = new Intent(context, cls);
        resultIntent.putExtra("Breaking", "group");
        resultIntent.putExtra("lang", lang);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = createStackBuilder(context, resultIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showPendingNotifications(ContextWrapper context) {
        // NOTIFY is "0" for records that were never passed through setNotify(true); an empty
        // result posts nothing.
        List<NotifyModel> list = BaseModel.find(NotifyModel.class, "NOTIFY = ?", "0");
        if (list.size() == 1) {
            showNewsNotification(context, list.get(0));
        } else if (list.size() > 1) {
            showGroupedNotification(context, list);
        }
    }

}
