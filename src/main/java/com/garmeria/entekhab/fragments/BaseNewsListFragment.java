/*
 * Base class for paged news lists. onCreateView inflates the shared list layout and binds the
 * progress bar, swipe layout, list and placeholder. onViewCreated then calls the subclass's
 * loadNews and only afterwards attaches the adapter, the layout manager and the listeners. A
 * subclass fills adapter and newsList and settles the view through showContent, showLoadError or
 * showEmpty. Pull-to-refresh and the placeholder's retry both end in loadPage(0), and page is the
 * counter that subclasses read when they build a request.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.PagedNewsListAdapter;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.view.Placeholder;

import java.io.Serializable;
import java.util.List;

public abstract class BaseNewsListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, Placeholder.RetryListener, Serializable {

    /**
     * One-based page counter that onRefresh resets to 1. ServiceNewsFragment sends it to the
     * server and multiplies it by 20 to get its local query limit.
     */
    protected int page = 1;

    protected RecyclerView recyclerView;
    protected PagedNewsListAdapter adapter;
    protected Placeholder placeholder;
    protected ContentLoadingProgressBar progressBar;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Items from the last load by a subclass; null until a load assigns it.
     */
    protected List<NewsModel> newsList;

    public PagedNewsListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagedNewsListAdapter adapter) {
        this.adapter = adapter;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<NewsModel> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsModel> newsList) {
        this.newsList = newsList;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefresh = swipeRefreshLayout;
    }

    /**
     * Only binds views. Every view field stays null until this runs, so onViewCreated and the show
     * methods depend on it having run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        progressBar = rootView
                .findViewById(R.id.news_list_progress);

        swipeRefresh = rootView
                .findViewById(R.id.swipe);

        recyclerView = rootView
                .findViewById(R.id.news_list);

        placeholder = rootView
                .findViewById(R.id.news_list_placeholder);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadNews runs before the adapter field is attached below. A load that finishes at once,
        // such as ServiceNewsFragment's database path, has already set the field by then, so the
        // same adapter is attached again. If the field is still null, a null adapter is set.
        loadNews();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh.setOnRefreshListener(this);
        placeholder.setOnRetryClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from the first page and asks loadPage to scroll to position
        // 0.
        page = 1;
        loadPage(0);
    }

    public abstract void loadNews();

    public void showContent() {
        swipeRefresh.setRefreshing(false);
        progressBar.hide();
        placeholder.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoadError() {
        swipeRefresh.setRefreshing(false);
        progressBar.hide();

        // The placeholder only appears while no adapter is attached. When a list is already shown,
        // a failed load just stops both spinners and leaves the list as it was.
        if (recyclerView.getAdapter() == null) {
            placeholder.setVisibility(View.VISIBLE);
            placeholder.setMessageText(getResources().getString(R.string.news_list_loadfaild_placeholder));
            placeholder.setRetryVisible(true);
        }
    }

    public void showEmpty() {
        swipeRefresh.setRefreshing(false);
        progressBar.hide();

        // With an adapter attached, an empty result marks it as at its end instead of showing the
        // placeholder.
        if (recyclerView.getAdapter() == null) {
            placeholder.setVisibility(View.VISIBLE);
            placeholder.setMessageText(getResources().getString(R.string.news_list_empty_placeholder));
        } else {
            notifyAdapterChanged();
        }
    }

    /**
     * Requires an attached adapter of type PagedNewsListAdapter. A null adapter or any other type
     * throws here.
     */
    public void notifyAdapterChanged() {
        ((PagedNewsListAdapter) recyclerView.getAdapter()).setEndReached(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Retry keeps page as it is, unlike onRefresh, and shows the progress bar before loading.
        progressBar.show();
        loadPage(0);
    }

    /**
     * position is the list index to scroll to once the page arrives; both callers in this class
     * pass 0.
     */
    public abstract void loadPage(int position);
}
