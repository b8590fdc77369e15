/*
 * Shows stored notifications through the news-list base fragment, with no network access. Creating
 * the fragment flags the matching rows as seen and saves them. Every load or page request rereads
 * all notifications from the database into a NotifyAdapter.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.view.View;

import com.garmeria.entekhab.adapters.NotifyAdapter;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NotifyModel;

import java.util.List;

public class NotifyFragment extends BaseNewsListFragment {


    List<NotifyModel> notifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load unread notifications and mark them as read

        notifications = BaseModel.find(NotifyModel.class, "NOTIFY = ?", "0");
        for (NotifyModel notify : notifications) {
            notify.setSeen(true);
            notify.save();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retry is hidden because a load only rereads local rows.
        placeholder.setRetryVisible(false);
    }

    @Override
    public void loadNews() {
        loadNotifications();
    }

    public void loadNotifications() {
        List<NotifyModel> allNotifications = NotifyModel.getAllNotify();
        // The raw cast lets the notification list sit in the base class's newsList field.
        newsList  = (List) allNotifications;

        if (!newsList.isEmpty()) {
            adapter = new NotifyAdapter(this, allNotifications);
            recyclerView.setAdapter(adapter);
            showContent();
            notifyAdapterChanged();

        } else {
            // The empty state is shown only while the fragment is attached.
            if (isAdded()) {
                showEmpty();
            }
        }
    }

    @Override
    public void loadPage(int position) {
        // No request runs, so both loading indicators are cleared and the list is reread.
        // position is ignored.
        swipeRefresh.setRefreshing(false);
        progressBar.hide();
        loadNotifications();
    }
}
