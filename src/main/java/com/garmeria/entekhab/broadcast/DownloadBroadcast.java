/*
 * Handles DownloadManager broadcasts for the app's own update download. It looks up that download
 * by ID and reads the status, local file path and failure reason from the first row. It then shows
 * a toast for the status, and on success passes the file path to MainActivity.installApk.
 */
package com.garmeria.entekhab.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.util.UpdateDownloader;

public class DownloadBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ID defaults to -1 when the extra is absent. Only an ID equal to
        // UpdateDownloader.lastDownloadId proceeds; any other download is ignored.
        long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadID == UpdateDownloader.lastDownloadId) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(query);
            cursor.moveToFirst();
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            // Every value is copied into locals before the cursor is closed, so the switch reads
            // no cursor data.
            cursor.close();

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Toast.makeText(context, "توقف بروزرسانی", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_PENDING:
                    Toast.makeText(context, "بروزرسانی در صف انتظار قرار گرفت", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(context, "در حال دریافت نسخه جدید", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_FAILED:
                    String errorMessage = "";
                    // The extra text is added only for insufficient space; any other failure
                    // reason shows the generic message alone.
                    errorMessage += (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE)
                            ? "حافطه کافی وجود ندارد" : "";
                    Toast.makeText(context, "بروزرسانی ناموفق بود " + errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Toast.makeText(context, "دریافت فایل به اتمام رسید", Toast.LENGTH_SHORT).show();
                    MainActivity.installApk(context, localUri);
                    break;
            }
        }
    }
}
