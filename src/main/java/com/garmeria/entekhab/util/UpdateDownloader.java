/*
 * Queues an APK download from a URL through the system DownloadManager and saves it to the file
 * ApkFiles.apkFile gives for the version. Construct it, then call startDownload. The enqueued id
 * goes into the static lastDownloadId, which all instances share, so only the latest request is
 * tracked.
 */
package com.garmeria.entekhab.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class UpdateDownloader {

    private final String version;
    public DownloadManager downloadManager;
    /**
     * Stays 0 until the first startDownload, and each later call overwrites it.
     */
    public static long lastDownloadId = 0L;
    private String url;

    public UpdateDownloader(Context context, String url, String version) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.url = url;
        this.version = version;
    }

    public void startDownload() {
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is set before enqueue because the request is handed to the system at
        // that point.
        applyDestination(request);
        lastDownloadId = downloadManager.enqueue(request);
    }

    public DownloadManager.Request applyDestination(DownloadManager.Request request) {
        return request.setDestinationUri(Uri.fromFile(ApkFiles.apkFile(version)));
    }
}
