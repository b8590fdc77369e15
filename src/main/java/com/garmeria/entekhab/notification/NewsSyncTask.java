package com.garmeria.entekhab.notification;

import android.content.ContextWrapper;

import com.a.b.g;
import com.a.b.j;
import com.a.b.k;
import com.a.b.m;
import com.a.b.o;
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
    private final g missingItems = new g();
    private g items;

    public NewsSyncTask(ContextWrapper context, String payload) {
        this.context = context;
        items = parseItems(payload);
    }

    private g parseItems(String payload) {
        g array = null;
        try {
            j jsonParser = new o().a(payload);
            array = jsonParser.m();
        } catch (k e) {
            e.printStackTrace();
        }
        return array;
    }

    private void fetchNewsAndNotify() {
        List<NotifyModel> notifyModels = new ArrayList<>();
        if (missingItems.a() != 0) {
            for (int i = 0; i < missingItems.a(); i++) {
                m object = missingItems.a(i).l();
                Call<NewsModel> call = ApiClient.createApiInterface().getNews(object.a("lang").c(), "json", object.a("news_id").f());
                try {
                    Response<NewsModel> response = call.execute();
                    if (response.body() != null) {
                        NotifyModel model = new NotifyModel(response.body());
                        notifyModels.add(model);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            MainActivity.scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    saveNotifications(notifyModels);
                }
            });
        } else {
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
        if (items != null) {
            keepNewItems(items);
            fetchNewsAndNotify();
        }
    }

    private void keepNewItems(g jsonArray) {
        for (j jsonElement : jsonArray) {
            m object = jsonElement.l();
            if (!BaseModel.isExist(NotifyModel.class, object.a("news_id").f(), object.a("lang").c()))
                missingItems.a(jsonElement);
        }
    }
}
