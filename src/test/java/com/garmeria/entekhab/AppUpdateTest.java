/*
 * Tests MainActivity's update flow against the test portal. When the installed versionName differs
 * from the version the portal offers, an update dialog appears. Confirming it asks for storage
 * permission, enqueues a DownloadManager request into ApkFiles.apkFile for that version, or
 * installs an archive already saved there. Download-complete broadcasts are checked for one toast
 * per status and for an install intent on success. installApk is checked for refusing archives
 * whose package name or signer set does not match. The signed, archive and finish helpers set
 * package-manager and DownloadManager state through Robolectric shadows, so each must run before
 * the app code that reads that state.
 */
package com.garmeria.entekhab;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.util.ApkFiles;
import com.garmeria.entekhab.util.UpdateDownloader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records enqueued requests; the tests read them by count and by
     * the id held in UpdateDownloader.lastDownloadId.
     */
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    @Test
    public void newerVersionAsksForStorageThenDownloadsPortalApk() throws Exception {
        MainActivity activity = startMain();
        SweetAlertDialog dialog = updateDialog(null);
        assertTrue(dialog.findViewById(R.id.cancel_button).isShown());
        dialog.findViewById(R.id.confirm_button).performClick();
        // Without the permission, confirming only requests it, with request code 1002, and
        // enqueues nothing.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered straight to the activity, after which a new update
        // dialog is expected; that is why updateDialog is told to skip the first one.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        updateDialog(dialog).findViewById(R.id.confirm_button).performClick();

        DownloadManager.Request request = shadowOf(downloads).getRequest(UpdateDownloader.lastDownloadId);
        assertEquals(portal.baseUrl() + "/download/app.apk", shadowOf(request).getUri().toString());
        // The destination is the per-version file for 1.1, the same path the second test uses for
        // a saved archive.
        assertEquals(ApkFiles.apkFile("1.1").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("در حال دریافت نسخه جدید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionShowsNothingAndSavedApkIsInstalledNotDownloaded() throws Exception {
        // The mutable package info lets the test change the installed versionName before
        // MainActivity reads it: at 1.1 no dialog appears, at 1.0 one does.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "1.1";
        startMain();
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after a second has passed, so this gives the app about a
        // second in which a dialog could appear; the result is not asserted because the wait is
        // meant to run out.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());

        installed.versionName = "1.0";
        File saved = ApkFiles.apkFile("1.1");
        // The file exists and its archive info carries this package and the installed signer, so
        // confirming installs it: the started activity's data is the file's Uri and no request is
        // enqueued.
        assertTrue(saved.createNewFile());
        archive(saved, app.getPackageName(), signed());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        updateDialog(null).findViewById(R.id.confirm_button).performClick();
        assertEquals(Uri.fromFile(saved), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void finishedDownloadShowsToastAndInstallsTheFile() {
        // Starting the download directly, without an activity, sets lastDownloadId for finish to
        // use.
        new UpdateDownloader(app, portal.baseUrl() + "/download/app.apk", "1.1").startDownload();
        File apk = ApkFiles.apkFile("1.1");
        // The archive info is set after enqueueing but before the broadcast, because only the
        // success handling reads it.
        archive(apk, app.getPackageName(), signed());
        finish(UpdateDownloader.lastDownloadId, DownloadManager.STATUS_SUCCESSFUL);

        assertEquals("دریافت فایل به اتمام رسید", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void eachDownloadStatusShowsItsToastAndOtherDownloadsAreIgnored() {
        new UpdateDownloader(app, portal.baseUrl() + "/download/app.apk", "1.1").startDownload();
        long id = UpdateDownloader.lastDownloadId;
        finish(id, DownloadManager.STATUS_PENDING);
        assertEquals("بروزرسانی در صف انتظار قرار گرفت", ShadowToast.getTextOfLatestToast());
        finish(id, DownloadManager.STATUS_RUNNING);
        assertEquals("در حال دریافت نسخه جدید", ShadowToast.getTextOfLatestToast());
        finish(id, DownloadManager.STATUS_PAUSED);
        assertEquals("توقف بروزرسانی", ShadowToast.getTextOfLatestToast());
        finish(id, DownloadManager.STATUS_FAILED);
        assertEquals("بروزرسانی ناموفق بود ", ShadowToast.getTextOfLatestToast());

        // This second download replaces lastDownloadId, so finish marks the new request successful
        // while broadcasting the old id; the toast count staying at 4 shows that broadcast
        // produced no toast.
        new UpdateDownloader(app, portal.baseUrl() + "/download/app.apk", "1.1").startDownload();
        finish(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void installApkNeedsThisPackageSignedByTheSameSigners() throws Exception {
        File apk = ApkFiles.apkFile("1.1");
        // Four archives are refused in turn: another package, a foreign signer, no signers, and
        // the installed signer plus a foreign one. A single null check at 125 covers all four,
        // since none of them may start an activity.
        archive(apk, "com.example.other", signed());
        MainActivity.installApk(app, apk.getPath());
        archive(apk, app.getPackageName(), new Signature("0102"));
        MainActivity.installApk(app, apk.getPath());
        archive(apk, app.getPackageName());
        MainActivity.installApk(app, apk.getPath());
        archive(apk, app.getPackageName(), signed()[0], new Signature("0102"));
        MainActivity.installApk(app, apk.getPath());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two copies of the installed signer are accepted, while 123 shows that adding a foreign
        // signer is not, so one matching signer alone does not decide.
        archive(apk, app.getPackageName(), signed()[0], signed()[0]);
        MainActivity.installApk(app, apk.getPath());
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
    }

    private static MainActivity startMain() {
        // One service and one category are stored only when no services exist, so a second call in
        // the same test keeps the first data.
        if (BaseModel.newListAll(ServiceModel.class).isEmpty())
            storeServicesAndCategories("[{record_id:1,title:'سیاسی'}]", "[{record_id:11,service_id:1,title:'مجلس'}]");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The latest dialog once it is a shown update dialog other than the given one. */
    private static SweetAlertDialog updateDialog(Dialog previous) throws Exception {
        // The comparison with previous skips a dialog already handled; isShowing rules out one
        // that still exists but was dismissed.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The installed app's signers, as the device knows them. */
    private Signature[] signed() {
        Signature[] signers = {new Signature("0a0b")};
        // Writing the signers into the installed package info makes them what the app compares
        // archive signers against; the same array is returned so archives can reuse it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signers;
        return signers;
    }

    /** What the device's package parser reads from the archive at file. */
    private void archive(File file, String packageName, Signature... signers) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signers;
        // The info is keyed by path, so writing it again for the same file replaces what the next
        // installApk call reads.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
    }

    /** DownloadManager's broadcast for the download id, having reached the given status. */
    private void finish(long id, int status) {
        // The status goes onto the latest request whatever id is passed; the id only fills the
        // broadcast extra. Idling the main looper runs the receiver, so its toasts and started
        // activities can be asserted right away.
        shadowOf(shadowOf(downloads).getRequest(UpdateDownloader.lastDownloadId)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(getMainLooper()).idle();
    }
}
