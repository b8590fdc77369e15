/*
 * Shows one list of news from the getMost endpoint: "latest" for type 0 and "visited" for any
 * other type. View creation, pull-to-refresh and the placeholder's retry all call loadNews(0).
 * loadNews shows progress, sends the request and hands a non-empty body to showNews, which builds
 * a new SearchResultAdapter each time. An empty body or a failure ends in a placeholder message
 * and stops the refresh spinner. The adapter is kept on the instance, so a rebuilt view first
 * shows the old results while the new request runs.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.SearchResultAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.view.Placeholder;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleNewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, Placeholder.RetryListener {

    private RecyclerView recyclerView;
    private Placeholder placeholder;
    private ContentLoadingProgressBar progressBar;
    private SearchResultAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 0 requests the latest list and any other value the most visited one. It is set from
     * arguments in onViewCreated, before the first load.
     */
    private int mType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simple_news, container, false);
        recyclerView = rootView.findViewById(R.id.simple_news_list);
        placeholder = rootView.findViewById(R.id.simple_news_placeholder);
        progressBar = rootView.findViewById(R.id.simple_news_loading);
        swipeRefresh = rootView.findViewById(R.id.simple_news_swipe);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same onClick handles the placeholder's retry and reloads the list.
        placeholder.setOnRetryClickListener(this);

        if (getArguments() != null)
            mType = getArguments().getInt("mType");

        // A view rebuilt for a fragment that has already loaded shows the previous results at
        // once; loadNews below still refreshes them.
        if (adapter != null) {
            if (isAdded())
                showContent();

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        swipeRefresh.setOnRefreshListener(this);
        loadNews(0);
    }

    @Override
    public void onClick(View v) {
        loadNews(0);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showPlaceholderResource(int resId) {
        if (isAdded()) {
            String msg = getResources().getString(resId);
            showPlaceholder(msg);
        }
    }

    private void showPlaceholder(String msg) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        placeholder.setMessageText(msg);
        placeholder.setVisibility(View.VISIBLE);
    }

    private void loadNews(final int position) {
        // Each request resets progress and the placeholder; the callbacks stop the swipe spinner.
        progressBar.setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.GONE);

        String type = mType == 0 ? "latest" : "visited";
        ApiClient.createApiInterface().getMost(Language.code, "json", type).enqueue(new Callback<List<NewsModel>>() {
            @Override
            public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {
                // Retrofit leaves the body null for non-2xx responses, so those also show the
                // empty message.
                if (response.body() == null || response.body().isEmpty()) {
                    swipeRefresh.setRefreshing(false);
                    showPlaceholderResource(R.string.news_list_empty_placeholder);
                } else {
                    // showNews checks isAdded itself, and the empty branch relies on the check in
                    // showPlaceholderResource.
                    showNews(response.body(), position);
                }
            }

            @Override
            public void onFailure(Call<List<NewsModel>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                t.printStackTrace();

                // ConnectException gets the network message and any other failure gets the general
                // one.
                if (t instanceof ConnectException) {
                    showPlaceholderResource(R.string.error_network);
                } else {
                    showPlaceholderResource(R.string.error_general);
                }
            }
        });
    }

    private void showNews(List<NewsModel> results, int position) {
        // A response that arrives after detaching is dropped and the views are left as they were.
        if (isAdded()) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            if (results.size() == 0) {
                showPlaceholderResource(R.string.news_list_empty_placeholder);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter on each load replaces the old one, and onViewCreated reuses it
                // if the view is rebuilt.
                adapter = new SearchResultAdapter(results);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(MainActivity.instance, DividerItemDecoration.VERTICAL);
                // One divider for the list, however many loads run.
                if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(itemDecoration);
                // Every caller passes 0, so each load opens at the top.
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * type is stored under "mType" and read in onViewCreated.
     */
    public static Fragment newInstance(int type) {
        SimpleNewsFragment fragment = new SimpleNewsFragment();
        Bundle args = new Bundle();
        args.putInt("mType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the same list from the top, since nothing here pages.
        loadNews(0);
    }
}
