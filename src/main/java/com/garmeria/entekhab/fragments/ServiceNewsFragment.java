/*
 * News list for one service, identified by an id argument. The first instance for an id builds its
 * view through the base class and stores itself in MainActivity.bundleCache under "service <id>".
 * While that entry exists, later instances return the cached fragment's view and skip the base
 * setup. loadNews either pages from the network through CategoryNewsCallback or reads up to 20 ×
 * page rows from the local database. onDetach pauses this service's Picasso tag and removes the
 * cache entry.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.API.callbacks.CategoryNewsCallback;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.BasicNewsListAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;

public class ServiceNewsFragment extends BaseNewsListFragment {

    /**
     * Read from arguments in onCreateView and defaults to 1. It keys the cache entry, the Picasso
     * tag and both the network and database queries.
     */
    private long serviceId;
    /**
     * Always this fragment; it is passed to the adapter built from database rows.
     */
    private BaseNewsListFragment host;

    public static Fragment newInstance(long id) {
        Fragment fragment = new ServiceNewsFragment();
        Bundle args = new Bundle();

        args.putLong("ServiceId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        serviceId = getArguments().getLong("ServiceId", 1L);
        host = this;
        // Resumes image loads tagged for this service, which onDetach pauses.
        Picasso.with(getContext()).resumeTag("IMAGELIST " + serviceId);

        // Reuse the view of a fragment already cached for this service. If that view still stands
        // in the pager of a home screen that was replaced, that pager is emptied first.
        Bundle data = MainActivity.bundleCache.get("service " + serviceId);
        if (data == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Reads back the fragment stored in onViewCreated and returns its view. This
            // instance's own view fields stay unbound on this path.
            ServiceNewsFragment fragment = (ServiceNewsFragment) data.getSerializable("fragment");
            assert fragment != null;
            if (fragment.getView().getParent() != null) ((ViewGroup) fragment.getView().getParent()).removeAllViews();
            return fragment.getView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first instance for an id runs the base setup and load and then registers
        // itself. A reused view keeps the cached fragment's listeners and adapter.
        Bundle data = MainActivity.bundleCache.get("service " + serviceId);
        if (data == null) {
            super.onViewCreated(view, savedInstanceState);

            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment", this);
            MainActivity.bundleCache.put("service " + serviceId, bundle);
        }
    }

    @Override
    public void loadNews() {
        if (ApiDefaults.connectionState == 1) {
            // connectionState 1 loads from the network, anything else from the local database.
            int position = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
            loadPage(position);
        } else {
            loadCachedNews();
        }
    }

    public void loadCachedNews() {
        // Each page widens the query rather than offsetting it: page 2 reads up to 40 rows, newest
        // record id first, and replaces newsList.
        int limit = 20 * page;
        // If the widened query returns no more rows than before, for example 40 and then 40, the
        // adapter is marked as at its end.
        final int prevSize = newsList != null && !newsList.isEmpty() ? newsList.size() : 0;

        newsList = BaseModel.find(
                NewsModel.class, "SERVICEID = ? AND LANG=?",
                new String[]{String.valueOf(serviceId), Language.code},
                null, "RECORDID DESC", String.valueOf(limit));

        if (!newsList.isEmpty()) {

            int position = 0;
            // Keeps the view at the last row shown before the new adapter replaces the old one;
            // with 20 rows shown the position is 19.
            if (recyclerView.getAdapter() != null)
                position = recyclerView.getAdapter().getItemCount() - 1;

            adapter = new BasicNewsListAdapter(host, newsList);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(position);

            if (newsList.size() == prevSize)
                adapter.setEndReached(true);
            showContent();

        } else if (isAdded()) {
            // showEmpty may read resources, so it only runs while the fragment is attached.
            showEmpty();
        }
    }

    @Override
    public void loadPage(int position) {
        // page goes to the server as it is. CategoryNewsCallback gets this fragment, the position
        // and the id so it can apply the result.
        ApiClient.createApiInterface().getServiceAllNews(Language.code, "json", serviceId, page)
                .enqueue(new CategoryNewsCallback(this, position, serviceId));
    }

    @Override
    public void onDetach() {
        Picasso.with(getContext()).pauseTag("IMAGELIST " + serviceId);
        // Removing the entry lets the next instance for this id build a fresh view.
        MainActivity.bundleCache.remove("service " + serviceId);
        super.onDetach();
    }
}
