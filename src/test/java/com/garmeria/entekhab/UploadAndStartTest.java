/*
 * Starts UploadService with upload intents and follows each report through three places: the
 * notification under id 54892, the multipart fields the test portal records, and the ReportModel
 * rows, which are saved only on success. The last two tests check what MyApplication sets up at
 * start and on a configuration change. Tests that point the system property portal.url at a closed
 * or silent socket restore it to portal.baseUrl() in a finally block, because later uploads reach
 * the portal through that property. UploadService.currentCall becoming null is taken as the end of
 * an upload attempt.
 */
package com.garmeria.entekhab;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;

import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.ReportModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.notification.UploadService;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadAndStartTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportWithImageIsPostedWithSessionNotifiedAndStored() throws Exception {
        File image = file("photo.jpg", 3000);
        upload(params("خبر", "متن", image.getPath(), "image/jpeg", "jpg"));
        // Before any progress, the notification is ongoing, offers the cancel action first and
        // shows %0.
        Notification started = notification();
        assertTrue((started.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("لغو عملیات", started.actions[0].title);
        assertEquals("%0", shadowOf(started).getContentText());

        // Success is read from the notification title; only after it appears is the newest portal
        // report taken as this one.
        assertTrue(waitUntil(() -> "ارسال با موفقیت انجام شد".equals(shadowOf(notification()).getContentTitle())));
        Map<String, String> sent = portal.reports().get(portal.reports().size() - 1);
        assertEquals("خبر", sent.get("title"));
        assertEquals("متن", sent.get("body"));
        assertEquals("علی", sent.get("fname"));
        assertEquals("رضایی", sent.get("lname"));
        assertEquals("a@b.example", sent.get("email"));
        assertEquals("0912", sent.get("mobile"));
        assertEquals("4821", sent.get("sec_code"));
        assertEquals("image[]", sent.get("file_part"));
        // The portal records the file name as sent, so the photo must go up as image.jpg and not
        // under its local name photo.jpg.
        assertEquals("image.jpg", sent.get("file_name"));
        // The portal measures the received part, so 3000, the length file() gave the photo, shows
        // the whole file was sent.
        assertEquals("3000", sent.get("file_size"));
        // The session extra s123 must reach the portal as the PHPSESSID cookie.
        assertTrue(sent.get("Cookie").contains("PHPSESSID=s123"));
        // Exactly one saved row with this report's title, sender, local path and type.
        assertEquals(1, ReportModel.count(ReportModel.class, "TITLE=? AND FNAME=? AND PATH=? AND TYPE=?",
                new String[]{"خبر", "علی", image.getPath(), "image/jpeg"}));
    }

    @Test
    public void failedUploadShowsPortalMessageOrNetworkErrorAndStoresNothing() throws Exception {
        // The portal keeps reports from earlier uploads, so the count taken before is compared
        // rather than zero.
        int reports = portal.reports().size();
        // A title of one space is blank to the portal, whose own refusal message must appear as
        // the notification text.
        upload(params(" ", "متن", null, null, null));
        assertTrue(waitUntil(() -> UploadService.currentCall == null));
        assertEquals("ارسال خبر ناموفق بود", shadowOf(notification()).getContentTitle());
        assertEquals("عنوان و متن خبر را بنویسید.", shadowOf(notification()).getContentText());
        assertEquals(reports, portal.reports().size());

        // Binding port 0 picks a free port, and closing it leaves nothing listening there, so the
        // upload fails to connect and the service shows its network error.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            upload(params("خبر", "متن", null, null, null));
            assertTrue(waitUntil(() -> UploadService.currentCall == null));
        } finally {
            System.setProperty("portal.url", portal.baseUrl());
        }
        assertEquals(app.getString(R.string.error_network), shadowOf(notification()).getContentText());

        // an HTTP error status
        withHeldPortal(new CountDownLatch(0), () -> {
            upload(params("خبر", "متن", null, null, null));
            assertTrue(waitUntil(() -> UploadService.currentCall == null));
        });
        // An error status gives the general message, not the network one, and none of the three
        // failures saves a report.
        assertEquals(app.getString(R.string.error_general), shadowOf(notification()).getContentText());
        assertEquals(0, ReportModel.count(ReportModel.class));
    }

    @Test
    public void largeVideoProgressReachesTheEndAndCancelActionStopsTheUpload() throws Exception {
        // This server takes one connection and reads the request to its end without ever
        // answering, so the whole body can be sent and progress can reach %100 while the call
        // stays open until cancelled.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = silent.accept()) {
                s.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (Exception ignored) {
            }
        }).start();
        System.setProperty("portal.url", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            upload(params("خبر", "متن", file("clip.mp4", 30_000_000).getPath(), "video/mp4", "mp4"));
            assertTrue(waitUntil(() -> "%100".equals(shadowOf(notification()).getContentText())));

            // Sending the cancel action's PendingIntent only records a service start on the
            // application; that intent is then delivered by hand to a new UploadService with start
            // id 2.
            notification().actions[0].actionIntent.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent cancel = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UploadService.class, cancel).create().startCommand(0, 2);
            assertTrue(waitUntil(() -> UploadService.currentCall == null));
        } finally {
            silent.close();
            System.setProperty("portal.url", portal.baseUrl());
        }
        // Cancelling shows its own text and saves no report.
        assertEquals("عملیات ارسال خبر لغو شد", shadowOf(notification()).getContentText());
        assertEquals(0, ReportModel.count(ReportModel.class));
    }

    @Test
    public void applicationStartReadiesOrmFontPersianAndSilentAcra() {
        // A working query on an empty table shows the ORM is ready at start; the serif typeface
        // must be the bzar font, and the locale Persian with right-to-left layout.
        assertTrue(BaseModel.newListAll(ServiceModel.class).isEmpty());
        assertEquals("fonts/bzar.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, app.getResources().getConfiguration().getLayoutDirection());

        // ACRA must use the formUri from MyApplication's ReportsCrashes annotation, and a silent
        // report must not start any service here.
        assertTrue(ACRA.isInitialised());
        assertEquals(MyApplication.class.getAnnotation(org.acra.annotation.ReportsCrashes.class).formUri(),
                ACRA.getConfig().formUri());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void chosenEnglishAppliesOnConfigurationChange() {
        // commit() writes synchronously, so the choice is stored before onConfigurationChanged
        // reads it; the value 2 must select English, as the Cancel string and left-to-right layout
        // confirm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language_select", "2").commit();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("Cancel", app.getString(R.string.cancel_button));
        assertEquals(View.LAYOUT_DIRECTION_LTR, app.getResources().getConfiguration().getLayoutDirection());
    }

    /**
     * Fixed sender fields plus the given title and body; path, type and ext are null for a report
     * without a file.
     */
    private Map<String, String> params(String title, String body, String path, String type, String ext) {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("body", body);
        params.put("fname", "علی");
        params.put("lname", "رضایی");
        params.put("email", "a@b.example");
        params.put("mobile", "0912");
        params.put("sec_code", "4821");
        params.put("path", path);
        params.put("type", type);
        params.put("ext", ext);
        return params;
    }

    private void upload(Map<String, String> params) {
        // params is cast to HashMap because putExtra needs a Serializable, and params() always
        // returns a HashMap.
        Intent intent = new Intent(app, UploadService.class).setAction("UploadService.Upload")
                .putExtra("params", (HashMap<String, String>) params).putExtra("session", "s123");
        // Called as the system calls it: the controller's startCommand would also run the main
        // looper, where a small file's progress may already be waiting.
        Robolectric.buildService(UploadService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    private Notification notification() {
        // Returns the notification most recently posted under this id, so each call sees the
        // current state.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(54892);
    }

    private File file(String name, long length) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing its bytes, which keeps the 30,000,000-byte
            // video cheap; an existing file of the same name is resized.
            out.setLength(length);
        }
        return file;
    }
}
