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
import com.garmeria.entekhab.adapters.NewsAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;

/**
 * News list for one category. Its fragment is kept in MainActivity.bundleCache under "category
 * <id>" until detach.
 */
public class NewsListFragment extends BaseNewsListFragment {


    private long categoryId;
    private BaseNewsListFragment selfFragment;

    public static Fragment newInstance(long categoryId) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putLong("CategoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing argument falls back to category 1.
        categoryId = getArguments().getLong("CategoryId", 1);
        selfFragment = this;

        // A cache hit means this category was already shown. The earlier fragment's view is
        // returned instead of inflating a new one; the pager of a replaced screen that still
        // holds it is emptied first.
        Bundle fragmentRestoredBundle = MainActivity.bundleCache.get("category " + categoryId);
        if (fragmentRestoredBundle == null) {
            return super.onCreateView(inflater, container, savedInstanceState);//Fragment is new
        } else {//It's been recreated
            NewsListFragment restoredFragment = (NewsListFragment) fragmentRestoredBundle.getSerializable("fragment");

            assert restoredFragment != null;
            // super.onCreateView is skipped on this path, so base-class view setup does not run
            // for this instance.
            if (restoredFragment.getView().getParent() != null) ((ViewGroup) restoredFragment.getView().getParent()).removeAllViews();
            return restoredFragment.getView();//Just attach the saved fragment to the view instead of recreating it
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first instance per category runs base setup and stores itself. Later instances
        // with the same key do neither.
        if (MainActivity.bundleCache.get("category " + categoryId) == null) {
            super.onViewCreated(view, savedInstanceState);
            Bundle cacheEntry = new Bundle();
            cacheEntry.putSerializable("fragment", this);
            MainActivity.bundleCache.put("category " + categoryId, cacheEntry);//save fragment to bundle in case of recreation
        }
    }

    @Override
    public void loadNews() {

        //connectionState 1: fetch news from the server; otherwise show the news stored in the database.
        if (ApiDefaults.connectionState == 1) {
            // The current item count is passed as position, or 0 before any adapter exists.
            loadPage(recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0);
        } else {

            loadCachedNews();
        }
    }

    public void loadCachedNews() {
        // Reads 20 rows per page, newest RECORDID first. For example, page 3 reads up to 60 rows.
        int maxRecordCount = 20 * page;
        int oldCount = 0;
        //Get oldItemCount if exist
        if (newsList != null && !newsList.isEmpty()) {
            oldCount = newsList.size();
        }

        newsList = BaseModel.find(NewsModel.class, "CATID = ?", new String[]{String.valueOf(categoryId)}, null, "RECORDID DESC", String.valueOf(maxRecordCount));
        if (!newsList.isEmpty()) {
            // Scrolls to the last item of the previous adapter, so the reader stays near the old
            // end. On the first load it scrolls to 0.
            int scrollIndex = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() - 1 : 0;
            adapter = new NewsAdapter(selfFragment, newsList);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(scrollIndex);
            // An unchanged row count means the larger query found nothing new, so paging stops.
            if (newsList.size() == oldCount) {
                adapter.setEndReached(true);
            }
            showContent();
        } else {
            if (isAdded()) {
                showEmpty();
            }
        }
    }

    @Override
    public void loadPage(int position) {
        // The request is sent with the field page. position only reaches the callback.
        ApiClient.createApiInterface().getCategoryAllNews(Language.code, "json", categoryId, page).enqueue(new CategoryNewsCallback(this, position, 0L));
    }

    @Override
    public void onDetach() {
        Picasso.with(getContext()).cancelTag("IMAGELIST");
        // Drops the cache entry so the next creation for this category inflates a fresh view.
        MainActivity.bundleCache.remove("category " + categoryId);
        super.onDetach();
    }

}
