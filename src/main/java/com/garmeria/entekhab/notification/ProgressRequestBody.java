/*
 * OkHttp request body that streams a file in 1 KB chunks and reports upload progress as a whole
 * percentage to a listener on the main thread. The declared length is the file size, and the media
 * type is parsed from the given string.
 */
package com.garmeria.entekhab.notification;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;
    private final String contentType;

    public ProgressRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.contentType = contentType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        long percent = 0;
        try {
            int read;
            // Progress is posted to the main looper, so the listener can touch UI even though
            // writeTo runs on the HTTP thread.
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // For a 10,000-byte file, the first chunk gives 1024*100/10000 = 10, which is at
                // least 0+3, so it is reported and percent becomes 10; the next chunk gives 20 and
                // is reported too.
                int newPercent = (int) (uploaded * 100 / fileLength);
                // report progress on the main thread every 3 percent, and at the end
                if (newPercent >= percent + 3 || (newPercent == 100 && percent < 100)) {
                    percent = newPercent;
                    // The updater captures this chunk's counts, so a later read cannot change the
                    // value it reports.
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the call fails instead of sending a cut body
            throw e;
        } finally {
            // The stream is closed on every path, including when the exception is rethrown.
            in.close();
        }
    }

    @Override
    public long contentLength() throws IOException {
        // Matches the bytes writeTo sends, so the Content-Length header agrees with the body.
        return file.length();
    }

    private class ProgressUpdater implements Runnable {
        long transferred;
        long total;

        public ProgressUpdater(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        @Override
        public void run() {
            // Recomputes the same percentage from the captured counts on the main thread.
            listener.onProgress((int) (transferred * 100 / total));
        }
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }
}
