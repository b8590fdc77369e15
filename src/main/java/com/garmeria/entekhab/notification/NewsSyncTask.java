/*
 * Turns a pushed payload into stored notification records and shows them. The payload is a JSON
 * array of objects with news_id and lang. The constructor parses it, and sync() drops every item
 * that already has a NotifyModel for the same news_id and lang. It then fetches each remaining
 * item's news with a blocking API call and submits the results to MainActivity.scheduler, which
 * saves them and asks NotificationHelper to show whatever is still pending. With nothing new,
 * pending records are shown right away.
 */
package com.garmeria.entekhab.notification;

import android.content.ContextWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.NotifyModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewsSyncTask {

    private ContextWrapper context;
    /**
     * Payload items with no stored record yet; keepNewItems fills it and fetchNewsAndNotify reads
     * it.
     */
    private final JsonArray missingItems = new JsonArray();
    private JsonArray items;

    public NewsSyncTask(ContextWrapper context, String payload) {
        this.context = context;
        items = parseItems(payload);
    }

    private JsonArray parseItems(String payload) {
        // Stays null when parsing fails, which sync() treats as nothing to do.
        JsonArray array = null;
        try {
            JsonElement root = new JsonParser().parse(payload);
            array = root.getAsJsonArray();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void fetchNewsAndNotify() {
        List<NotifyModel> notifyModels = new ArrayList<>();
        if (missingItems.size() != 0) {
            for (int i = 0; i < missingItems.size(); i++) {
                JsonObject object = missingItems.get(i).getAsJsonObject();
                // One blocking request per item, in payload order. An IOException is logged and
                // that item skipped, and a null body (as Retrofit gives for a non-2xx status)
                // skips it too.
                Call<NewsModel> call = ApiClient.createApiInterface().getNews(object.get("lang").getAsString(), "json", object.get("news_id").getAsInt());
                try {
                    Response<NewsModel> response = call.execute();
                    if (response.body() != null) {
                        NotifyModel model = new NotifyModel(response.body());
                        // The language comes from the payload item, so the saved record keeps the
                        // language it was requested in.
                        model.setLang(object.get("lang").getAsString());
                        notifyModels.add(model);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Saving and showing run as one task on the shared scheduler, after every fetch has
            // finished.
            MainActivity.scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    saveNotifications(notifyModels);
                }
            });
        } else {
            // Records left unshown by earlier syncs (NOTIFY still 0) are still displayed.
            NotificationHelper.showPendingNotifications(context);
        }
    }

    public void saveNotifications(List<NotifyModel> notifyModels) {
        for (NotifyModel model : notifyModels) {
            model.save();
        }
        NotificationHelper.showPendingNotifications(context);
    }


    public void sync() {
        // A null array from an unparseable payload makes this a no-op.
        if (items != null) {
            keepNewItems(items);
            fetchNewsAndNotify();
        }
    }

    private void keepNewItems(JsonArray jsonArray) {
        for (JsonElement jsonElement : jsonArray) {
            JsonObject object = jsonElement.getAsJsonObject();
            // Existence is checked per (news_id, lang) pair, so the same id in another language
            // counts as new.
            if (!BaseModel.isExist(NotifyModel.class, object.get("news_id").getAsInt(), object.get("lang").getAsString()))
                missingItems.add(jsonElement);
        }
    }
}
