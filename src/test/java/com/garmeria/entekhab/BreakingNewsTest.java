/*
 * Tests the breaking-news push path end to end. Before each test a mosquitto broker process starts
 * on a free localhost port, and the app is pointed at it through the mqtt.broker system property.
 * NotificationService is started through Robolectric, and a Paho client publishes JSON arrays of
 * news ids and languages to the shared topic. The tests then check the notifications posted, the
 * NotifyModel rows stored per id and language, and how opening a notification routes through
 * SplashActivity and MainActivity. They also cover the breaking list's order and seen tinting, and
 * the connectivity broadcast stopping and starting the service. The broker must be listening
 * before a service starts, and teardown destroys the service before the broker.
 */
package com.garmeria.entekhab;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.fragments.NotifyFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NotifyModel;
import com.garmeria.entekhab.notification.NotificationService;
import com.garmeria.entekhab.util.AppPreferences;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class BreakingNewsTest extends AppTestBase {

    /**
     * The topic the service subscribes to and publish sends to; the first test looks for it in the
     * broker log.
     */
    private static final String TOPIC = "entekhab/news/all";
    private Process broker;
    private File log;
    private String brokerUrl;
    private ServiceController<NotificationService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBroker() throws Exception {
        // Binding port 0 on loopback yields a free port; the socket is closed before the broker
        // launches so the broker can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        log = File.createTempFile("mosquitto", ".log");
        conf.deleteOnExit();
        log.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        // With -v the broker writes connects and subscriptions to the log file, which the first
        // test reads; stderr goes into the same file.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-v", "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        brokerUrl = "tcp://127.0.0.1:" + port;
        // Set before any service starts, so the service reads this broker's URL.
        System.setProperty("mqtt.broker", brokerUrl);
        // Polls until the broker accepts a connection: at most 102 attempts, 50 ms apart, about
        // five seconds, then the last failure is rethrown.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopBroker() throws Exception {
        // The finally block stops the broker and clears the property even if destroying the
        // service throws, so the next test starts without a running broker or a stale URL.
        try {
            if (service != null) service.destroy();
        } finally {
            broker.destroy();
            broker.waitFor();
            System.clearProperty("mqtt.broker");
        }
    }

    private void startService() {
        // create must run before startCommand, which passes flags 0 and start id 1.
        service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
    }

    private void publish(String payload) throws Exception {
        // Each publish opens its own connection as client "publisher" and sends with QoS 1 and no
        // retain flag, so only clients already subscribed get the message.
        MqttClient client = new MqttClient(brokerUrl, "publisher", new MemoryPersistence());
        client.connect();
        client.publish(TOPIC, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification awaitNotification(int id) throws Exception {
        assertTrue(waitUntil(() -> notifications().getNotification(id) != null));
        return notifications().getNotification(id);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static NotifyModel stored(int rid, String lang) {
        return BaseModel.newFindById(NotifyModel.class, rid, lang);
    }

    private static Fragment shown() {
        return MainActivity.fragmentManager.findFragmentById(R.id.main_container);
    }

    private static boolean isService(Intent intent) {
        // getNextStartedService returns null once its queue is empty, hence the null check.
        return intent != null && NotificationService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Runs SplashActivity with the given intent and the MainActivity it opens. */
    private MainActivity launch(Intent intent) throws Exception {
        // Only create runs on SplashActivity; the wait lets it start its next activity, and that
        // intent then builds MainActivity, so anything the splash passes on reaches it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).create().get();
        assertTrue(waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs posted work, such as fragment transactions, before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void mainActivityStartsServiceThatSubscribesWithDeviceIdUnlessNotificationsAreOff() throws Exception {
        launch(new Intent(app, SplashActivity.class));
        Intent started;
        // Other services may have been started first, so the queue is drained until the
        // NotificationService intent turns up.
        do started = shadowOf(app).getNextStartedService();
        while (!isService(started));
        // Building from the captured intent gives the service exactly what MainActivity sent.
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The MQTT client id must equal the stored "unique" profile value; the verbose log shows
        // it after " as " on connect and before QoS 1 and the topic on subscribe.
        String id = AppPreferences.getProfileValue(app, "unique");
        assertTrue(waitUntil(() -> {
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            return out.contains(" as " + id + " ") && out.contains(id + " 1 " + TOPIC);
        }));

        // With notification_state false, a fresh MainActivity starts no NotificationService, yet
        // destroying it still stops the service.
        AppPreferences.getDefaultPreferences(app).edit().putBoolean("notification_state", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(isService(started));
        main.destroy();
        assertTrue(isService(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void breakingMessagesPostSingleOrGroupedNotificationsOfNewItemsOnly() throws Exception {
        startService();
        publish("[{\"news_id\": 101, \"lang\": \"fa\"}]");
        // A single new item is posted under its own news id, 101 here, in the group Breaking_ plus
        // its language, with sound and vibration among its defaults.
        Notification single = awaitNotification(101);
        assertEquals(app.getString(R.string.app_name), single.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("نمایندگان کلیات لایحه بودجه سال آینده را با ۱۸۰ رأی موافق تصویب کردند.", text(single));
        assertEquals("Breaking_fa", single.getGroup());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                single.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertTrue(stored(101, "fa").isNotify());

        // a malformed payload is dropped and the service keeps receiving
        publish("[{\"news_id\": 10");
        // Turning the ringtone off before the next message drops DEFAULT_SOUND from it, leaving
        // only vibration at 355.
        AppPreferences.getDefaultPreferences(app).edit().putBoolean("notification_ringtone", false).commit();
        // Of 101, 102 and 103, only two are new because 101 was stored by the first message. Two
        // new items go into one notification under id 10, and the manager then holds only that
        // one, so the 101 notification is gone.
        publish("[{\"news_id\": 101, \"lang\": \"fa\"}, {\"news_id\": 102, \"lang\": \"fa\"}, {\"news_id\": 103, \"lang\": \"fa\"}]");
        Notification group = awaitNotification(10);
        assertEquals(1, notifications().size());
        assertEquals("2 خبر فوری جدید", text(group));
        assertEquals(2, group.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // Lines are numbered from 1, with " - " after each number.
        assertTrue(group.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString().startsWith("1 - "));
        assertEquals(Notification.DEFAULT_VIBRATE, group.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        // All three rows exist: 101 from the first message, plus 102 and 103.
        assertEquals(3, NotifyModel.listAll(NotifyModel.class).size());

        // an item in the other language keeps its language; without a summary the title is shown
        publish("[{\"news_id\": 202, \"lang\": \"en\"}]");
        // An English item gets its own id and group, and its text falls back to the stored title.
        Notification en = awaitNotification(202);
        assertEquals("Breaking_en", en.getGroup());
        assertEquals(stored(202, "en").getTitle(), text(en));

        // with notifications off the item is stored but nothing is shown
        AppPreferences.getDefaultPreferences(app).edit().putBoolean("notification_state", false).commit();
        publish("[{\"news_id\": 104, \"lang\": \"fa\"}]");
        // Five rows means 101, 102, 103, 202 and 104; the test waits on the count because nothing
        // is posted to wait for.
        assertTrue(waitUntil(() -> NotifyModel.listAll(NotifyModel.class).size() == 5 && stored(104, "fa").isNotify()));
        // No notifications at all remain, so the earlier ones are cleared as well.
        assertEquals(0, notifications().size());
    }

    @Test
    public void openingNotificationsShowsTheItemOrTheBreakingList() throws Exception {
        launch(new Intent(app, SplashActivity.class));
        startService();
        publish("[{\"news_id\": 103, \"lang\": \"fa\"}]");
        // Sending the content intent records the activity it starts, which launch then runs.
        awaitNotification(103).contentIntent.send();
        launch(shadowOf(app).getNextStartedActivity());
        // The single item opens its detail under the breaking title, marks the item seen and
        // leaves one back-stack entry.
        assertTrue(shown() instanceof NewsDetailFragment);
        assertEquals(103, ((NewsDetailFragment) shown()).getNews().getRid());
        assertEquals(app.getString(R.string.nav_breaking), MainActivity.actionBar.getTitle().toString());
        assertTrue(stored(103, "fa").isSeen());
        assertEquals(1, MainActivity.fragmentManager.getBackStackEntryCount());

        publish("[{\"news_id\": 101, \"lang\": \"fa\"}, {\"news_id\": 102, \"lang\": \"fa\"}]");
        // Two new items give the grouped notification, which opens the breaking list instead of an
        // item.
        awaitNotification(10).contentIntent.send();
        launch(shadowOf(app).getNextStartedActivity());
        assertTrue(shown() instanceof NotifyFragment);
    }

    @Test
    public void breakingListShowsStoredItemsNewestFirstAndMarksTappedOnesSeen() throws Exception {
        MainActivity main = launch(new Intent(app, SplashActivity.class));
        // Group 2 of the navigation list opens the breaking list; with nothing stored, its
        // placeholder shows the empty text and hides child 1.
        MainActivity.expandableListView.getExpandableListAdapter()
                .getGroupView(2, false, null, MainActivity.expandableListView).performClick();
        shadowOf(getMainLooper()).idle();
        NotifyFragment list = (NotifyFragment) shown();
        View placeholder = main.findViewById(R.id.news_list_placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertTrue(SplashLaunchTest.hasText(placeholder, app.getString(R.string.news_list_empty_placeholder)));
        assertEquals(View.GONE, ((android.view.ViewGroup) placeholder).getChildAt(1).getVisibility());

        startService();
        // Published as 102, 104, 101, the rows come back as 104, 102, 101, descending by news id
        // here.
        publish("[{\"news_id\": 102, \"lang\": \"fa\"}, {\"news_id\": 104, \"lang\": \"fa\"}, {\"news_id\": 101, \"lang\": \"fa\"}]");
        awaitNotification(10);
        // The open list does not reload by itself, so onRefresh makes it read the new rows.
        list.onRefresh();
        RecyclerView rows = main.findViewById(R.id.news_list);
        assertTrue(waitUntil(() -> rows.findViewHolderForAdapterPosition(2) != null));
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(stored(104, "fa").getTitle(), title(rows, 0));
        assertEquals(stored(101, "fa").getTitle(), title(rows, 2));
        // A ColorDrawable background marks an unseen item, and all three start unseen.
        assertTrue(tinted(rows, 0) && tinted(rows, 1) && tinted(rows, 2));

        // Tapping row 1 opens the gallery at that position and marks 102 seen; after going back,
        // only row 1 is untinted.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof NewsGalleryFragment);
        assertEquals(1, shown().getArguments().getInt("position"));
        assertTrue(stored(102, "fa").isSeen());

        main.onBackPressed();
        // Going back recreates the list view, so it is looked up again.
        RecyclerView again = main.findViewById(R.id.news_list);
        assertTrue(waitUntil(() -> again.findViewHolderForAdapterPosition(2) != null));
        assertTrue(tinted(again, 0) && !tinted(again, 1) && tinted(again, 2));
    }

    private static String title(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.news_list_title)).getText().toString();
    }

    private static boolean tinted(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView.getBackground() instanceof ColorDrawable;
    }

    @Test
    public void connectivityBroadcastStopsServiceOfflineAndStartsItOnline() throws Exception {
        MainActivity main = launch(new Intent(app, SplashActivity.class));
        ShadowApplication shadowApp = shadowOf(app);
        // Clearing drops the services started during launch, so the next started or stopped
        // service comes from the broadcast.
        shadowApp.clearStartedServices();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowActivityManager activities = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        // The shadow reports NotificationService as running, the state in which going offline is
        // expected to stop it.
        activities.setServices(Collections.singletonList(running));

        // A null active network is the offline case: the main_internet banner shows and
        // connectionState becomes 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_internet).getVisibility());
        assertEquals(0, ApiDefaults.connectionState);
        assertTrue(isService(shadowApp.getNextStoppedService()));

        // The running list is emptied before going online; a service start is then expected, along
        // with the banner hidden and connectionState 1.
        activities.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_internet).getVisibility());
        assertEquals(1, ApiDefaults.connectionState);
        assertTrue(isService(shadowApp.getNextStartedService()));
    }
}
