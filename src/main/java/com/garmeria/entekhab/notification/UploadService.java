/*
 * Service that uploads a news report as a multipart request and tracks it in an upload
 * notification. An intent with action UploadService.Upload carries a params map and a session id;
 * any other action, or none, cancels the running call. Parts are built from params, with the file
 * sent as a ProgressRequestBody that reports progress back through onProgress. On success the
 * report is saved locally as a ReportModel. Every outcome clears currentCall and stops the
 * service.
 */
package com.garmeria.entekhab.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.SendResponse;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.model.ReportModel;
import com.garmeria.entekhab.util.TextBodyFactory;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class UploadService extends Service implements ProgressRequestBody.ProgressListener {

    /**
     * Static, so a later start intent can cancel the call made by an earlier one; null when no
     * upload is running.
     */
    public static Call<SendResponse> currentCall;

    private UploadNotifier notifier;
    private Map<String, String> params;
    private String session;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null action maps to "" and takes the cancel branch.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            case "UploadService.Upload":
                handleUpload(intent);
                break;
            default:
                cancelUpload();
                break;
        }
        // Not sticky: if Android kills the service, the upload is not restarted.
        return START_NOT_STICKY;
    }

    private void cancelUpload() {
        if (currentCall != null) {
            currentCall.cancel();
            // A new notifier posts under the same fixed id, so this message replaces the progress
            // notification.
            new UploadNotifier(this).showUploadFailure("عملیات ارسال خبر لغو شد");
        }
        // Runs even when nothing was uploading, so a cancel intent always ends the service.
        stopSelf();
    }

    private void handleUpload(Intent intent) {
        // The params extra must hold a Map<String, String>, or this cast throws
        // ClassCastException.
        params = (Map<String, String>) intent.getExtras().get("params");
        session = intent.getExtras().getString("session");
        uploadReport(buildParts(params), session);
    }

    private void uploadReport(Map<String, RequestBody> partMap, String session) {
        notifier = new UploadNotifier(this);
        notifier.showUploadStarted(this);
        currentCall = ApiClient.createLongTimeoutApi()
                .sendReport(partMap, "client_visitor_view_type=original; PHPSESSID=" + session);
        currentCall.enqueue(new Callback<SendResponse>() {
            @Override
            public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {
                SendResponse sendResponse = response.body();
                // An HTTP error status gives no body; it ends as a failed upload.
                if (sendResponse == null) {
                    // HttpException wraps the error response and falls through to the general
                    // error message in onFailure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (sendResponse.isSuccess()) {
                    notifier.showUploadSuccess();
                    // The saved report copies the sent fields and stores the current time in epoch
                    // milliseconds as a string.
                    new ReportModel(params.get("title"), params.get("body"), params.get("fname"),
                            params.get("lname"), params.get("email"), params.get("mobile"),
                            params.get("path"), String.valueOf(Calendar.getInstance().getTimeInMillis()),
                            params.get("ext"), params.get("type"))
                            .save();
                } else {
                    notifier.showUploadFailure(sendResponse.getMessage());
                }
                currentCall = null;
                stopSelf();
            }

            @Override
            public void onFailure(Call<SendResponse> call, Throwable throwable) {
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    notifier.showUploadFailure(getResources().getString(R.string.error_network));
                } else if (throwable instanceof SocketException && call.isCanceled()) {
                    notifier.showUploadFailure("عملیات ارسال خبر لغو شد");
                } else if (throwable instanceof SocketTimeoutException) {
                    notifier.showUploadFailure("عدم موفقیت در ارسال خبر بعلت زمان سپری شده");
                } else {
                    notifier.showUploadFailure(getResources().getString(R.string.error_general));
                }
                currentCall = null;
                stopSelf();
            }
        });
    }

    private Map<String, RequestBody> buildParts(Map<String, String> params) {
        File file = null;
        // A file exists only when a path was given; it is read only if a type is also present
        // below.
        if (params.get("path") != null) {
            file = new File(params.get("path"));
        }
        Map<String, RequestBody> partMap = new HashMap<>();
        if (params != null) {
            // String.valueOf turns a missing title, body or sec_code into the text "null", while
            // the optional name and contact fields fall back to "".
            partMap.put("title", TextBodyFactory.createPlainTextBody(String.valueOf(params.get("title"))));
            partMap.put("body", TextBodyFactory.createPlainTextBody(String.valueOf(params.get("body"))));
            partMap.put("fname", TextBodyFactory.createPlainTextBody(params.get("fname") != null ? params.get("fname") : ""));
            partMap.put("lname", TextBodyFactory.createPlainTextBody(params.get("lname") != null ? params.get("lname") : ""));
            partMap.put("email", TextBodyFactory.createPlainTextBody(params.get("email") != null ? params.get("email") : ""));
            partMap.put("mobile", TextBodyFactory.createPlainTextBody(params.get("mobile") != null ? params.get("mobile") : ""));
            partMap.put("_send_free_news_submit", TextBodyFactory.createPlainTextBody("yes"));
            partMap.put("sec_code", TextBodyFactory.createPlainTextBody(String.valueOf(params.get("sec_code"))));
            // the part key also carries the file name for the multipart header
            if (params.get("type") != null) {
                String type = params.get("type");
                String extension = String.valueOf(params.get("ext"));
                // Type "image/jpeg" with ext "jpg" gives the key image[]"; filename="image.jpg;
                // any type without "image" goes to media[] with a video file name.
                if (type.contains("image"))// img
                    partMap.put("image[]\"; filename=\"image." + extension, new ProgressRequestBody(file, type, this));
                else// video
                    partMap.put("media[]\"; filename=\"video." + extension, new ProgressRequestBody(file, type, this));
            } else {
                // With no type, an empty image part with an empty file name is still sent.
                partMap.put("image[]\"; filename=\"", TextBodyFactory.createPlainTextBody(""));
            }
        }
        return partMap;
    }

    @Override
    public void onProgress(int percent) {
        // Called on the main thread by ProgressRequestBody; notifier is set in uploadReport before
        // the call starts, so it is non-null here.
        notifier.updateUploadProgress(percent);
    }
}
